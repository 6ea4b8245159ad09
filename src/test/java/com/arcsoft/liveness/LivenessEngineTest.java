/*
 * Checks the liveness engine's return codes and per-face verdicts. detect() wraps each rectangle
 * as a FaceInfo at AL_OC_0 and runs detection on a W x H frame. Verdicts are appended to the
 * shared out list. The state checks rely on calls made in the wrong order answering 5.
 */
package com.arcsoft.liveness;

import static com.arcsoft.liveness.LivenessInfo.*;
import static com.example.arclibrary.Frames.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// 本地库只能载入一个 Robolectric 沙箱：LivenessEngine 只在这个类里用，且用默认配置
@RunWith(RobolectricTestRunner.class)
public class LivenessEngineTest {
    private static final int W = 64, H = 48, NV21 = LivenessEngine.CP_PAF_NV21;
    private static final long IMAGE = LivenessEngine.AL_DETECT_MODE_IMAGE;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final LivenessEngine engine = new LivenessEngine();
    /**
     * Never cleared by detect(): results are appended, so a test that prefills one entry finds the
     * new verdict at index 1.
     */
    private final List<LivenessInfo> out = new ArrayList<>();

    private long detect(byte[] frame, int format, Rect... rects) {
        List<FaceInfo> faces = new ArrayList<>();
        for (Rect r : rects) {
            faces.add(new FaceInfo(r, FaceInfo.AL_OC_0));
        }
        return engine.startLivenessDetect(frame, W, H, format, faces, out).getCode();
    }

    @Test
    public void initDetectAndUninit() {
        // Activation with these credentials fails, yet the init on the next line still returns 0.
        assertNotEquals(0, engine.activeEngine(ctx, "app", "key").getCode());
        assertEquals(0, engine.initEngine(ctx, LivenessEngine.AL_DETECT_MODE_VIDEO).getCode());
        assertEquals(0, detect(face(W, H, 8, 8, 40, 40, 1), NV21, new Rect(8, 8, 40, 40)));
        assertEquals(LIVE, out.get(0).getLiveness());
        VersionInfo version = new VersionInfo();
        assertEquals(0, engine.getVersion(version).getCode());
        assertNotNull(version.getVersion());
        assertEquals(0, engine.unInitEngine().getCode());
    }

    @Test
    public void livenessRulesAndStates() {
        // A null app id is rejected with 2, and before any init both version and detection answer
        // 5.
        assertEquals(2, engine.activeEngine(ctx, null, "key").getCode());
        assertEquals(5, engine.getVersion(new VersionInfo()).getCode());
        assertEquals(5, detect(empty(W, H), NV21, new Rect(0, 0, 8, 8)));
        assertEquals(0, engine.initEngine(ctx, IMAGE).getCode());
        // A second init without an uninit in between also answers 5.
        assertEquals(5, engine.initEngine(ctx, IMAGE).getCode());

        // An empty frame with a face rectangle is judged NOT_LIVE, and the verdict is added after
        // this placeholder.
        out.add(new LivenessInfo());
        assertEquals(0, detect(empty(W, H), NV21, new Rect(8, 8, 40, 40)));
        assertEquals(2, out.size());
        assertEquals(NOT_LIVE, out.get(1).getLiveness());
        out.clear();
        // Two distinct faces (seeds 1 and 2) make every verdict MORE_THAN_ONE_FACE.
        byte[] two = faces(W, H, 1, new int[]{2, 2, 20, 20}, new int[]{30, 4, 60, 44});
        assertEquals(0, detect(two, NV21, new Rect(2, 2, 20, 20), new Rect(30, 4, 60, 44)));
        assertEquals(2, out.size());
        for (LivenessInfo info : out) {
            assertEquals(MORE_THAN_ONE_FACE, info.getLiveness());
        }
        assertEquals(90126, detect(two, 0x11, new Rect(2, 2, 20, 20)));

        assertEquals(0, engine.unInitEngine().getCode());
        // A second uninit answers 5, and init works again afterwards.
        assertEquals(5, engine.unInitEngine().getCode());
        assertEquals(0, engine.initEngine(ctx, IMAGE).getCode());
        engine.unInitEngine();
    }
}
