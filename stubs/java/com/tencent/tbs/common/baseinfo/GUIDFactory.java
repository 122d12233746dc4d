// Stand-in for the GUID service: a random 16-byte GUID, made once and kept in the app's files.
package com.tencent.tbs.common.baseinfo;

import com.tencent.common.utils.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;

public class GUIDFactory {
    private static GUIDFactory instance;
    private final byte[] guid;

    private GUIDFactory(File file) {
        byte[] stored = null;
        try {
            stored = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        }
        catch (IOException e) {
        }
        if (stored == null || stored.length != 16) {
            stored = new byte[16];
            new SecureRandom().nextBytes(stored);
            try {
                Files.write(file.toPath(), stored);
            }
            catch (IOException e) {
            }
        }
        guid = stored;
    }

    public static synchronized GUIDFactory getInstance() {
        if (instance == null) {
            instance = new GUIDFactory(new File(TbsBaseModuleShell.getContext().getFilesDir(), "guid"));
        }
        return instance;
    }

    public byte[] getByteGuid() {
        return guid;
    }

    public String getStrGuid() {
        return ByteUtils.byteToHexString(getByteGuid());
    }

    // The constructor always leaves 16 bytes, so only all zeros is invalid.
    public boolean isGuidValidate() {
        for (byte b : guid) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }
}
