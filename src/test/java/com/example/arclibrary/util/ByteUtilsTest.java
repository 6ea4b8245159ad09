/*
 * Checks that ByteUtils hex encoding round-trips feature bytes, and how decoding treats odd and
 * short strings.
 */
package com.example.arclibrary.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 特征值与服务器之间以十六进制串往返
 */
public class ByteUtilsTest {

    @Test
    public void hexRoundTripPadsSmallBytesAndDropsOddTail() {
        byte[] feature = {0x0A, (byte) 0xFF, 0, 127, -128};
        String hex = ByteUtils.bytesToHexString(feature);
        // Two upper-case digits per byte: 0 becomes 00 and -128 becomes 80.
        assertEquals("0AFF007F80", hex);
        assertArrayEquals(feature, ByteUtils.toBytes(hex));
        // A trailing odd digit is dropped, and a one-character string decodes to nothing.
        assertArrayEquals(new byte[]{(byte) 0xAB}, ByteUtils.toBytes("ABC"));
        assertEquals(0, ByteUtils.toBytes(" ").length);
    }
}
