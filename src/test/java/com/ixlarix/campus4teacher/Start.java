/*
 * Runs one activity of the app under Robolectric against a local CampusServer, then prints the
 * texts on screen and saves a PNG of it. The server starts first, and its address is published as
 * the system property campus.baseUrl before any activity exists. An Intent is built from the
 * start.* properties and the activity is set up. The main looper is then drained many times, after
 * which print walks the decor view tree. The tree is rendered at 720x1280 and written out, and the
 * server is stopped only after the render.
 */
package com.ixlarix.campus4teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import campusserver.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * 启动器（不是测试）：在 Robolectric 中启动一个页面，打印屏幕上的文字并写出 PNG。
 * mvn -q test -Dtest=Start -Dstart.activity=类名 -Dstart.extras=键=值,... [-Dstart.data=链接]
 * 纯数字的值按 int 传入，其余按字符串。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the address is known only from baseUrl()
        // after start.
        CampusServer server = CampusServer.start(0);
        System.setProperty("campus.baseUrl", server.baseUrl());
        // Granted on the application before the activity is built, so permission checks made
        // during setup already see these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // For example, -Dstart.extras=id=12,k=abc gives int extra id=12 and String extra k="abc".
        // The split limit of 2 keeps later '=' in the value, so "u=a=b" gives "a=b". A pair with
        // no '=' is skipped, including the single empty pair when the property is unset.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // "-7" becomes an int, but "07x" stays a String; a digit string beyond int range
                // such as "99999999999" matches and makes parseInt throw NumberFormatException.
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // The cast is unchecked, so a class that is not an Activity gets past this line and fails
        // only when Robolectric builds it.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 100 rounds of 20 ms give other threads about two seconds to post work, and each idle
        // runs what has reached the main looper by then.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // " (finished)" marks an activity that called finish during setup or the waits above.
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        // The decor view is measured and laid out at exactly the bitmap's 720x1280 before draw, so
        // the picture matches the bitmap size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With no start.png property the file is target/<simple class name>.png, for example
        // target/MainActivity.png.
        String png = System.getProperty("start.png", "target/" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== PNG: " + png);
        server.stop();
    }

    /**
     * Depth-first, parent before children; a view that is INVISIBLE or GONE hides its whole
     * subtree. Empty TextViews print nothing, and a WebView prints the last URL Robolectric
     * recorded as loaded, or null if none.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("[WebView] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
