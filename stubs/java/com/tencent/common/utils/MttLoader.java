// Stand-in for the browser loader: reads the installed browser app from the PackageManager.
package com.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MttLoader {
    private static final String BROWSER_PACKAGE = "com.tencent.mtt";

    public static class BrowserInfo {
        public int ver;
        public String versionName;
        public String quahead;
    }

    public static BrowserInfo getBrowserInfo(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(BROWSER_PACKAGE, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        BrowserInfo info = new BrowserInfo();
        info.ver = packageInfo.versionCode;
        info.versionName = packageInfo.versionName;
        info.quahead = "QB/" + packageInfo.versionName;
        return info;
    }
}
