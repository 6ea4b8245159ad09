/*
 * Image helpers for face work: compressImage writes a bitmap to a JPEG in the app cache, and
 * getNV21 converts a bitmap to the NV21 byte layout the face engines are called with.
 * compressImage needs a context supplied through ArcFaceManager.init.
 */
package com.example.arclibrary.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.arclibrary.manager.ArcFaceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 把图片压缩成 JPEG 文件，保存在应用缓存目录，返回该文件
     */
    public static File compressImage(Bitmap bitmap) {
        // File names use a millisecond timestamp, so two calls in the same millisecond write the
        // same file.
        File file = new File(ArcFaceManager.getInstance().getContext().getCacheDir(),
                "face_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // The error is logged and the File is still returned, whether or not it holds a
            // complete image.
            Log.e("lytest", "compressImage: ", e);
        }
        return file;
    }

    /**
     * 把图片转换为 NV21 数据（Y 平面后接交错的 VU）
     */
    public static byte[] getNV21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // A Y plane of width*height bytes, followed by half as many VU bytes; for 640 by 480 that
        // is 307200 plus 153600, 460800 in total.
        byte[] nv21 = new byte[width * height * 3 / 2];
        int yIndex = 0;
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Alpha is dropped; only the red, green and blue bytes are used.
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 studio-range luma: pure white (255,255,255) gives
                // ((220*255+128)>>8)+16 = 219+16 = 235, and black gives 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[yIndex++] = (byte) Math.max(0, Math.min(255, y));
                // 每 2x2 个像素取一组 VU
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < nv21.length) {
                    // Chroma comes from the top-left pixel of each 2x2 block. The bound check
                    // stops writing once fewer than two bytes remain, which happens only for an
                    // odd width or height. For any gray pixel both U and V come out as 128.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return nv21;
    }
}
