// Stand-in for the base module's info helpers: values from the installed core-info fetcher.
package com.tencent.tbs.common.utils;

import com.tencent.tbs.common.baseinfo.ICoreInfoFetcher;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

public class TbsInfoUtils {

    public static String getLCID() {
        return TbsBaseModuleShell.getCoreInfoFetcher().getQbLCID();
    }

    public static String getQUA() {
        return TbsBaseModuleShell.getCoreInfoFetcher().getQua1FromQbUi();
    }

    public static String getLC() {
        ICoreInfoFetcher fetcher = TbsBaseModuleShell.getCoreInfoFetcher();
        return fetcher.getQbPB() + fetcher.getQbVE() + fetcher.getQbLCID();
    }
}
