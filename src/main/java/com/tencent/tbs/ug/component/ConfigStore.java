package com.tencent.tbs.ug.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The component's settings, kept in memory. The host hands its settings in here; the licence
 * classes keep the token under "tk" and read the licence server's address from LICENSE_SERVER.
 */
public class ConfigStore {
    public static final String LICENSE_SERVER = "license_server";

    private static final ConfigStore instance = new ConfigStore();
    /**
     * One shared instance per process. ConcurrentHashMap lets threads read and write without
     * locking, but it rejects null, so putString with a null key or value throws.
     */
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public static ConfigStore getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
