// Stand-in for the host reader's codec helpers.
package com.tencent.mtt.external.reader.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CodecUtils {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
