// Stand-in for the host reader's screen helpers.
package com.tencent.mtt.external.reader.utils;

import android.content.Context;

public class ScreenUtils {

    // 1 for a large screen (smallest width of 600dp or more), else 0
    public static int getScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }
}
