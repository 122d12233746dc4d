// Stand-in for the host reader's byte array helpers.
package com.tencent.mtt.external.reader.utils;

import java.util.Arrays;

public class ByteArrayUtils {

    public static byte[] subBytes(byte[] data, int offset, int len) {
        if (offset < 0 || len < 0 || len > data.length - offset) {
            throw new ArrayIndexOutOfBoundsException("range " + offset + "+" + len + " of " + data.length);
        }
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    public static int toInt(byte[] data) {
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }
}
