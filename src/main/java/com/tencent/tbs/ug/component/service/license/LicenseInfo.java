/*
 * Reads a decrypted licence from its JSON form; all six keys are required, so a missing key or a
 * wrong type makes the constructor throw JSONException. expire_time is compared with
 * System.currentTimeMillis, so it is epoch milliseconds.
 */
package com.tencent.tbs.ug.component.service.license;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseInfo {
    private final String validateType;
    private final String licenseKey;
    private final String packageName;
    private final int screen;
    private final long expireTime;
    private final long updateTime;

    public LicenseInfo(JSONObject json) throws JSONException {
        validateType = json.getString("validate_type");
        licenseKey = json.getString("license_key");
        packageName = json.getString("package_name");
        screen = json.getInt("screen");
        expireTime = json.getLong("expire_time");
        updateTime = json.getLong("update_time");
    }

    public String getValidateType() {
        return validateType;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getScreen() {
        return screen;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Only a clock strictly later than expireTime counts as expired, so at exactly expireTime the
     * licence is still valid.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }
}
