// Stand-in for the host's configuration: switches kept in the app's SharedPreferences.
package com.tencent.tbs.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuration {
    private static Configuration instance;
    private final SharedPreferences preferences;

    private Configuration(Context context) {
        preferences = context.getSharedPreferences("tbs_config", Context.MODE_PRIVATE);
    }

    public static synchronized Configuration getInstance(Context context) {
        if (instance == null) {
            instance = new Configuration(context);
        }
        return instance;
    }

    public boolean isDebugMiniQB() {
        return preferences.getBoolean("debug_mini_qb", false);
    }

    public boolean isFileReaderMenuEnabled(int menuID) {
        return preferences.getBoolean("file_reader_menu_" + menuID, true);
    }
}
