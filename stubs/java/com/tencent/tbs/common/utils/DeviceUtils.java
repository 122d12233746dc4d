// Stand-in for the device helpers; getQIMEI stands in for a device-id service.
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.provider.Settings;

import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    public static String getAndroidId() {
        Context context = TbsBaseModuleShell.getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getQIMEI() {
        String seed = getAndroidId() + "/" + TbsBaseModuleShell.getContext().getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
