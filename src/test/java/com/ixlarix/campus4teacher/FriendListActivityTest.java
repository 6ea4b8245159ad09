package com.ixlarix.campus4teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campusserver.CampusServer;

import com.example.arclibrary.util.SPUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    private CampusServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and the app reads the base URL from the
        // campus.baseUrl property.
        server = CampusServer.start(0);
        System.setProperty("campus.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 空转主线程直到网络应答到达 */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 s; the last idle runs anything posted after the
        // condition turned true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 按链接启动其在清单中对应的页面 */
    private static Activity open(Intent link) throws Exception {
        // resolveActivity returns null when no manifest entry matches the link, which fails the
        // test here.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), link).setup().get();
    }

    @Test
    public void classesFillSpinnerChosenClassListsItsParentsAndTapOpensChat() throws Exception {
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        MaterialSpinner spinner = activity.findViewById(R.id.spinner);
        await(() -> spinner.getItems() != null);
        // With no teacherId set, the server returns these three classes and the first is shown as
        // chosen.
        assertEquals(Arrays.asList("一年级一班", "一年级二班", "一年级三班"), spinner.getItems());
        assertEquals("一年级一班", spinner.getText().toString());

        // 下拉列表不含已选中的一项，第一行即第二个班
        ListView dropdown = spinner.getListView();
        dropdown.performItemClick(null, 0, 0);
        RecyclerView rvList = activity.findViewById(R.id.rv_list);
        // Choosing the second class loads two parents.
        await(() -> rvList.getChildCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rvList.getChildCount(); i++) {
            names.add(((TextView) rvList.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(Arrays.asList("刘洋家长", "陈静家长"), names);

        // Tapping the second parent starts a VIEW intent whose targetId names that parent.
        rvList.getChildAt(1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The query is cleared so that only the scheme, host and path are compared.
        assertEquals("rong://com.ixlarix.campus4teacher/conversation/private", chat.getData().buildUpon().clearQuery().toString());
        assertEquals("P5", chat.getData().getQueryParameter("targetId"));
        // Following the link opens the conversation page, titled with the parent's name.
        Activity conversation = open(chat);
        assertEquals("陈静家长", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void teacherIdSettingChoosesTheClasses() throws Exception {
        // Stored as a long; teacher 885 has a single class.
        SPUtils.put(RuntimeEnvironment.getApplication(), "teacherId", 885L);
        MaterialSpinner spinner = Robolectric.buildActivity(FriendListActivity.class).setup().get().findViewById(R.id.spinner);
        await(() -> spinner.getItems() != null);
        assertEquals(Arrays.asList("二年级一班"), spinner.getItems());
    }

    @Test
    public void classWithoutParentsKeepsTheListShown() throws Exception {
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        MaterialSpinner spinner = activity.findViewById(R.id.spinner);
        RecyclerView rvList = activity.findViewById(R.id.rv_list);
        await(() -> spinner.getItems() != null);
        spinner.getListView().performItemClick(null, 0, 0);
        await(() -> rvList.getChildCount() == 2);
        // 选中二班后下拉列表为一班、三班；三班没有家长
        spinner.getListView().performItemClick(null, 1, 0);
        // No view change signals the reply for a class without parents, so the looper is pumped
        // for a fixed second.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("一年级三班", spinner.getText().toString());
        // The spinner shows the third class while the list still holds the previous class's
        // parents.
        assertEquals("刘洋家长", ((TextView) rvList.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void conversationListLinkButtonOpensFriendList() throws Exception {
        // The conversation-list link resolves to a page whose button starts FriendListActivity.
        Activity list = open(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.ixlarix.campus4teacher/conversationlist")));
        list.findViewById(R.id.btn_friend_list).performClick();
        assertEquals(FriendListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conversationLinkTitlesThePage() throws Exception {
        Activity conversation = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.ixlarix.campus4teacher/conversation/private?targetId=P7&title=%E5%BC%A0%E4%BC%9F%20%26%20%E5%AE%B6%E9%95%BF")));
        assertEquals(ConversationActivity.class, conversation.getClass());
        assertEquals("张伟 & 家长", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
    }
}
