// Stand-in for the base module's shell: keeps what the component installs in it.
package com.tencent.tbs.common.baseinfo;

import android.content.Context;

public class TbsBaseModuleShell {
    private static Context callerContext;
    private static Context context;
    private static ICoreInfoFetcher coreInfoFetcher;
    private static String tesVersionName;
    private static int tesVersionCode;

    public static void setCallerContext(Context ctx) {
        callerContext = ctx;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setCoreInfoFetcher(ICoreInfoFetcher fetcher) {
        coreInfoFetcher = fetcher;
    }

    public static ICoreInfoFetcher getCoreInfoFetcher() {
        return coreInfoFetcher;
    }

    public static void setTesVersionName(String name) {
        tesVersionName = name;
    }

    public static String getTesVersionName() {
        return tesVersionName;
    }

    public static void setTesVersionCode(int code) {
        tesVersionCode = code;
    }

    public static int getTesVersionCode() {
        return tesVersionCode;
    }
}
