/*
 * Converts between Java ints or shorts and big-endian byte arrays, most significant byte first.
 * Masks stop a signed byte from spreading its sign bits into the higher bits.
 */
package com.mironor.yuedu.codec;

public class ByteUtils {

    private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value & 0xFF000000) >> 24);
        src[1] = (byte) ((value & 0x00FF0000) >> 16);
        src[2] = (byte) ((value & 0x0000FF00) >> 8);
        src[3] = (byte) (value & 0x000000FF);
        return src;
    }

    /**
     * Each shifted byte is masked so that a negative byte such as 0xFF cannot fill the bits above
     * it. For example, {0x12, 0x34, 0x56, 0x78} gives 0x12345678. Only src[0..3] are read.
     */
    public static int bytesToInt(byte[] src) {
        return (src[0] << 24) & 0xFF000000 |
                (src[1] << 16) & 0x00FF0000 |
                (src[2] << 8) & 0x0000FF00 |
                src[3] & 0x000000FF;
    }

    /**
     * {0x01, (byte) 0xFF} gives 0x01FF = 511. Without the 0xFF mask, src[1] would widen to -1 and
     * set every bit of the result.
     */
    public static int twoBytesToInt(byte[] src) {
        return (src[0] << 8) & 0xFF00 | src[1] & 0xFF;
    }

    public static byte[] shortToBytes(short value) {
        byte[] src = new byte[2];
        src[0] = (byte) ((value & 0xFF00) >> 8);
        src[1] = (byte) (value & 0x00FF);
        return src;
    }

}
