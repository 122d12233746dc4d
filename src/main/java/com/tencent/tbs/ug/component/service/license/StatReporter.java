/*
 * Singleton that reports a stat ID by logging its number at info level under the LicenseStat tag,
 * which the tests read to see whether anything was reported.
 */
package com.tencent.tbs.ug.component.service.license;

import android.content.Context;
import android.util.Log;

public class StatReporter {
    public static final String TAG = "LicenseStat";

    private static final StatReporter instance = new StatReporter();
    private Context context;

    public static StatReporter getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public void report(int statID) {
        Log.i(TAG, String.valueOf(statID));
    }
}
