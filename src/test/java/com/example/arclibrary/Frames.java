/*
 * Builds NV21 test frames. empty() fills luma with 16 and chroma with 128. faces() paints each
 * rectangle as an 8x8 grid of hashed luma values from seed + index, and face() is the
 * single-rectangle case.
 */
package com.example.arclibrary;

/**
 * 测试用 NV21 帧：暗底（亮度 16，色度 128）上画亮的"人脸"块。
 * 人脸是 8x8 格的纹理，每格一个亮度（100..255，由 seed 决定）：同一 seed 是同一张脸，不同 seed 是不同的脸。
 */
public final class Frames {

    private Frames() {
    }

    /** 一张脸，rect 为 [left,right) x [top,bottom) */
    public static byte[] face(int w, int h, int left, int top, int right, int bottom, int seed) {
        return faces(w, h, seed, new int[]{left, top, right, bottom});
    }

    /** 多张脸，第 i 个 rect {l,t,r,b} 用 seed + i */
    public static byte[] faces(int w, int h, int seed, int[]... rects) {
        byte[] frame = empty(w, h);
        for (int n = 0; n < rects.length; n++) {
            int[] r = rects[n];
            // A zero-height or zero-width rectangle draws nothing, so the division below never
            // sees zero.
            for (int y = r[1]; y < r[3]; y++) {
                for (int x = r[0]; x < r[2]; x++) {
                    // Cell is row*8+col of the grid: for a rectangle from 8 to 40 both ways, pixel
                    // (30,20) gives row 12*8/32=3, col 22*8/32=5, cell 29.
                    int cell = (y - r[1]) * 8 / (r[3] - r[1]) * 8 + (x - r[0]) * 8 / (r[2] - r[0]);
                    int v = (seed + n) * 0x9E3779B1 + cell * 0x85EBCA6B;
                    v ^= v >>> 15;
                    v *= 0x2C1B3C6D;
                    v ^= v >>> 13;
                    // floorMod keeps a negative hash within 0..155, so face luma is always
                    // 100..255.
                    frame[y * w + x] = (byte) (100 + Math.floorMod(v, 156));
                }
            }
        }
        return frame;
    }

    /** 没有人脸的帧 */
    public static byte[] empty(int w, int h) {
        // NV21 is a w*h luma plane plus w*h/2 interleaved chroma bytes: 64x48 gives 4608 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, 0, w * h, (byte) 16);
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }
}
