/*
 * Tests the state of the IdCardVerifyManager singleton. inputIdCardData stores an ID-card face,
 * onPreviewData pairs a preview face with it, and compareFeature scores the pair against a
 * threshold and clears it. In these tests the four ints given to face come back as the reported
 * face rectangle. Frames with equal last arguments match at 0.8, while frames with 1 and 2 do not.
 */
package com.arcsoft.idcardveri;

import static com.arcsoft.idcardveri.IdCardVerifyError.*;
import static com.example.arclibrary.Frames.*;
import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;

public class IdCardVerifyManagerTest {
    private static final int W = 64, H = 48;
    /**
     * getInstance returns one shared object, so state left by one test would reach the next
     * without reset.
     */
    private final IdCardVerifyManager m = IdCardVerifyManager.getInstance();

    @Before
    public void reset() {
        m.compareFeature(0); // 任何比对都会重置状态
    }

    @Test
    public void cardThenPreviewComparesFaces() {
        // Expects init to return a non-zero code for these values and ERR_NULL_PARAMETER for an
        // empty app id; the comparisons below work without a successful init.
        assertNotEquals(0, m.init("app", "key"));
        assertEquals(ERR_NULL_PARAMETER, m.init("", "key"));
        byte[] card = face(W, H, 8, 8, 32, 40, 1);
        assertEquals(OK, m.inputIdCardData(card, W, H).getErrCode());
        assertEquals(OK, m.onPreviewData(face(W, H, 20, 4, 60, 44, 1), W, H, true).getErrCode());
        CompareResult same = m.compareFeature(0.8);
        assertEquals(OK, same.getErrCode());
        assertTrue(same.isSuccess());

        // The card must be given again because the previous compareFeature consumed it. A
        // different face then fails the 0.8 threshold while the error code stays OK.
        assertEquals(OK, m.inputIdCardData(card, W, H).getErrCode());
        assertEquals(OK, m.onPreviewData(face(W, H, 8, 8, 32, 40, 2), W, H, false).getErrCode());
        CompareResult other = m.compareFeature(0.8);
        assertEquals(OK, other.getErrCode());
        assertFalse(other.isSuccess());
        m.unInit();
    }

    @Test
    public void badPreviewFramesKeepPendingCard() {
        assertEquals(OK, m.inputIdCardData(face(W, H, 8, 8, 32, 40, 3), W, H).getErrCode());
        // A 10-byte frame is too short for 64 by 48 and is rejected without replacing the stored
        // card.
        assertEquals(ERR_INVALID_DATA, m.inputIdCardData(new byte[10], W, H).getErrCode());
        assertEquals(ERR_NULL_PARAMETER, m.onPreviewData(null, W, H, true).getErrCode());
        assertEquals(ERR_INVALID_DATA, m.onPreviewData(new byte[10], W, H, false).getErrCode());
        // Null, short and faceless previews each return an error and leave the stored card in
        // place for the good frame below.
        assertEquals(ERR_NO_FACE, m.onPreviewData(empty(W, H), W, H, true).getErrCode());
        assertEquals(ERR_NO_FACE, m.onPreviewData(empty(W, H), W, H, false).getErrCode());
        assertEquals(OK, m.onPreviewData(face(W, H, 30, 0, 64, 48, 3), W, H, false).getErrCode());
        assertTrue(m.compareFeature(0.8).isSuccess());
    }

    @Test
    public void cardRulesAndLargestFace() {
        assertEquals(ERR_NULL_PARAMETER, m.inputIdCardData(null, W, H).getErrCode());
        assertEquals(ERR_NO_FACE, m.inputIdCardData(empty(W, H), W, H).getErrCode());
        // Of the two faces, the larger one wins: 30 by 40 = 1200 pixels against 18 by 18 = 324.
        DetectFaceResult card = m.inputIdCardData(faces(W, H, 4, new int[]{2, 2, 20, 20}, new int[]{30, 4, 60, 44}), W, H);
        assertEquals(new Rect(30, 4, 60, 44), card.getFaceRect());
        assertEquals(OK, m.onPreviewData(face(W, H, 4, 4, 40, 44, 5), W, H, true).getErrCode());
        assertTrue(m.compareFeature(0.8).isSuccess());
    }

    @Test
    public void eachCompareNeedsNewCard() {
        byte[] f = face(W, H, 8, 8, 32, 40, 6);
        // Without a card, the preview face is still detected and its rectangle returned, but the
        // code is ERR_COMPARE_NOT_READY. Comparing with nothing stored gives
        // ERR_NO_PICORVIDEO_DATA.
        DetectFaceResult early = m.onPreviewData(f, W, H, true);
        assertEquals(ERR_COMPARE_NOT_READY, early.getErrCode());
        assertEquals(new Rect(8, 8, 32, 40), early.getFaceRect());
        assertEquals(ERR_NO_PICORVIDEO_DATA, m.compareFeature(0.8).getErrCode());

        m.inputIdCardData(f, W, H);
        assertEquals(OK, m.onPreviewData(f, W, H, true).getErrCode());
        // Once a preview face has been paired with the card, a further frame reports not ready
        // until compareFeature runs. After that the card is gone, so the pair must be rebuilt
        // starting with inputIdCardData.
        assertEquals(ERR_COMPARE_NOT_READY, m.onPreviewData(f, W, H, false).getErrCode());
        assertEquals(OK, m.compareFeature(0.8).getErrCode());
        assertEquals(ERR_COMPARE_NOT_READY, m.onPreviewData(f, W, H, false).getErrCode());
        assertEquals(ERR_NO_PICORVIDEO_DATA, m.compareFeature(0.8).getErrCode());
    }
}
