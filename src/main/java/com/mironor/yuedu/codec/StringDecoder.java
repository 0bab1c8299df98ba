package com.mironor.yuedu.codec;

/**
 * Hands back exactly what it is given, so null in gives null out.
 */
public class StringDecoder {
    /**
     * Hands the text back as given.
     */
    public static String decode(String s) {
        return s;
    }
}
