// Stand-in for the common byte helpers.
package com.tencent.common.utils;

public class ByteUtils {

    public static String byteToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
