// Stand-in for the base module's QUA builder: the QUA2 string from the shell's values.
package com.tencent.tbs.common.baseinfo;

import android.os.Build;

public class QUAUtils {

    public static String getQUA2_V3() {
        ICoreInfoFetcher fetcher = TbsBaseModuleShell.getCoreInfoFetcher();
        return "PN=" + TbsBaseModuleShell.getContext().getPackageName()
                + "&TESVN=" + TbsBaseModuleShell.getTesVersionName()
                + "&TESVC=" + TbsBaseModuleShell.getTesVersionCode()
                + "&CT=" + fetcher.getCoreType()
                + "&CV=" + fetcher.getCoreVersion()
                + "&PB=" + fetcher.getQbPB()
                + "&VE=" + fetcher.getQbVE()
                + "&CHID=" + fetcher.getQbCHID()
                + "&LCID=" + fetcher.getQbLCID()
                + "&PPVN=" + fetcher.getQbPPVN()
                + "&DE=" + (fetcher.getIsPad() ? "PAD" : "PHONE")
                + "&MO=" + Build.MODEL
                + "&OS=" + Build.VERSION.RELEASE;
    }
}
