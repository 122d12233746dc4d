// Stand-in for the app helpers: the component's folder in the app's private storage.
package com.tencent.tbs.common.utils;

import android.content.Context;

import java.io.File;

public class AppUtil {

    public static File getTbsFolderDir(Context context) {
        return context.getDir("tbs", Context.MODE_PRIVATE);
    }
}
