// Stand-in for the host's app-info lookup, answered by the provider the component installs.
package com.tencent.mtt;

public class AppInfoHolder {

    public enum AppInfoID {
        APP_INFO_BUILD_NO,
        APP_INFO_LC,
        APP_INFO_LCID,
        APP_INFO_QUA,
        APP_INFO_QUA2_3,
        APP_INFO_QIMEI,
        APP_INFO_GUID,
        APP_INFO_ACTIVE_CHANNEL_ID,
        APP_INFO_CURRENT_CHANNEL_ID
    }

    public interface IAppInfoProvider {
        String getAppInfoById(AppInfoID id);
    }

    private static IAppInfoProvider provider;

    public static void setAppInfoProvider(IAppInfoProvider appInfoProvider) {
        provider = appInfoProvider;
    }

    public static String getAppInfo(AppInfoID id) {
        return provider == null ? "" : provider.getAppInfoById(id);
    }
}
