// Stand-in for the host reader's file helpers.
package com.tencent.mtt.external.reader.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean createDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("no stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
