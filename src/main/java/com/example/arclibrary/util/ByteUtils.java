/*
 * Converts between hexadecimal text and byte arrays in both directions, two characters per byte,
 * producing upper-case digits when encoding.
 */
package com.example.arclibrary.util;

public class ByteUtils {

    public static byte[] toBytes(String str) {
        if(str == null || str.trim().equals("")) {
            return new byte[0];
        }

        // Each pair of characters becomes one byte, so an odd trailing character is dropped;
        // "0aFF" gives {10, -1}, because the parsed 255 is narrowed to -1.
        byte[] bytes = new byte[str.length() / 2];
        for(int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }


    public static final String bytesToHexString(byte[] bArr){
        StringBuffer sb = new StringBuffer(bArr.length);
        String sTmp;
        for(int i=0;i<bArr.length;i++){
            // Masking with 0xFF maps a negative byte into 0–255 before formatting, and a single
            // digit gets a leading zero, so -1 becomes "FF" and 5 becomes "05".
            sTmp = Integer.toHexString(0xFF & bArr[i]);
            if(sTmp.length()<2)
                sb.append(0);
            sb.append(sTmp.toUpperCase());
        }
        return sb.toString();
    }
}
