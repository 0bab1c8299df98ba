/*
 * Encodes text by adding each of its bytes to the key byte at the same index modulo the key
 * length. The decimal sums are joined with no separator, so a text byte of 65 with a key byte of 3
 * appends "68".
 */
package com.mironor.yuedu.codec;

import java.util.regex.Pattern;

public class TextEncoder {
    private static final String key =  StringDecoder.decode("");
    private static final Pattern pattern = Pattern.compile("");

    public static String encode(String text) {
        byte[] buf = text.getBytes();
        byte[] keyBytes = key.getBytes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            int mm = buf[i] + keyBytes[i % keyBytes.length];
            sb.append("" + mm);
        }
        return sb.toString();
    }
}
