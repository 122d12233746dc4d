// Stand-in for the host's context holder: the application context installed in the shell.
package com.tencent.mtt;

import android.content.Context;

import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

public class ContextHolder {

    public static Context getAppContext() {
        return TbsBaseModuleShell.getContext().getApplicationContext();
    }
}
