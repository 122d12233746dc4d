/*
 * Supplies device, identity and version details to the reader service by mapping the ITbsBasicInfo
 * interface onto shared TBS utilities. The constructor has to run before anything relies on the
 * module shell. It registers the caller context and a core-info fetcher that reads this class's
 * public static fields at call time. It also registers the version name and code and an app-info
 * provider, then caches the GUID factory. Because the fetcher reads the statics lazily, changing
 * those fields after construction changes what later callers see. Most interface methods forward
 * to one utility call, and the nested provider answers AppInfoID lookups from the same sources.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.MttLoader;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.ICoreInfoFetcher;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.config.Configuration;
import com.tencent.tbs.common.utils.AppUtil;
import com.tencent.tbs.common.utils.DeviceUtils;
import com.tencent.tbs.common.utils.QBUrlUtils;
import com.tencent.tbs.common.utils.TbsInfoUtils;
import com.tencent.tbs.common.utils.URLUtil;
import com.tencent.tbs.reader.service.ITbsBasicInfo;

import java.io.File;

final class BasicInfoImpl implements ITbsBasicInfo {

    /**
     * These public mutable statics are read on every call by the fetcher registered in the
     * constructor, except tesVersionName and tesVersionCode, which are handed to
     * TbsBaseModuleShell once during construction.
     */
    public static String tesVersionName = "4.3.0.1324";
    public static int tesVersionCode = 6000014;
    public static String coreVersion = "45005";
    public static String baseCoreVersion = "";
    public static boolean useQProxyFlag = false;
    public static String qbChid = "0";
    public static String qbLcid = "9422";
    public static String qbPb = "GE";
    public static String qbVe = "GA";
    public static String qbPpvn = "";
    public static String qua1 = "";
    public static boolean isPad = false;

    /**
     * Singleton taken once in the constructor; all GUID methods of this class delegate to it.
     */
    private final GUIDFactory guidFactory;

    /**
     * Each instance re-registers global hooks with TbsBaseModuleShell and AppInfoHolder, so
     * construction affects code beyond this object.
     */
    public BasicInfoImpl(Context context) {
        TbsBaseModuleShell.setCallerContext(context);
        TbsBaseModuleShell.setContext(context);
        TbsBaseModuleShell.setCoreInfoFetcher(new ICoreInfoFetcher() {

            // Returns 1 whenever coreVersion is non-null and differs from baseCoreVersion, and 0
            // when they are equal or coreVersion is null; e.g. "45005" against any other string
            // gives 1.
            public byte getCoreType() {
                return (coreVersion != null && !baseCoreVersion.equals(coreVersion)) ? (byte) 1 : 0;
            }

            public String getCoreVersion() {
                return coreVersion;
            }

            public boolean getIsPad() {
                return isPad;
            }

            public String getQbCHID() {
                return qbChid;
            }

            public String getQbLCID() {
                return qbLcid;
            }

            public String getQbPB() {
                return qbPb;
            }

            public String getQbPPVN() {
                return qbPpvn;
            }

            public String getQbVE() {
                return qbVe;
            }

            public String getQua1FromQbUi() {
                return qua1;
            }

            // The flag argument is ignored; the answer depends only on useQProxyFlag.
            public boolean shouldUseQProxyAccordingToFlag(byte flag) {
                return useQProxyFlag;
            }
        });

        // The values are copied here, so later assignments to tesVersionName or tesVersionCode do
        // not reach the module shell.
        TbsBaseModuleShell.setTesVersionName(tesVersionName);
        TbsBaseModuleShell.setTesVersionCode(tesVersionCode);
        AppInfoHolder.setAppInfoProvider(new AppInfoProvider());
        guidFactory = GUIDFactory.getInstance();
    }

    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    @Override
    public IBrowserInfoProvider getBrowserInfo(Context context) {
        // Returns null when no browser info is found; otherwise the returned provider's getters
        // read fields of the captured BrowserInfo on each call.
        final MttLoader.BrowserInfo browserInfo = MttLoader.getBrowserInfo(context.getApplicationContext());
        if (browserInfo == null) {
            return null;
        }
        return new IBrowserInfoProvider() {
            @Override
            public String getQUAHead() {
                return browserInfo.quahead;
            }

            @Override
            public int getVersion() {
                return browserInfo.ver;
            }

            @Override
            public String getVersionName() {
                return browserInfo.versionName;
            }
        };
    }

    @Override
    public byte[] getByteGuid() {
        return guidFactory.getByteGuid();
    }

    @Override
    public String getOid() {
        return "";
    }

    @Override
    public String getQIMEI() {
        return DeviceUtils.getQIMEI();
    }

    @Override
    public String getQIMEI36HttpHeader() {
        return "";
    }

    /**
     * getQUA2 and getQUA2_V3 both return QUAUtils.getQUA2_V3, so they always agree.
     */
    @Override
    public String getQUA2() {
        return QUAUtils.getQUA2_V3();
    }

    @Override
    public String getQUA2_V3() {
        return QUAUtils.getQUA2_V3();
    }

    @Override
    public String getStrGuid() {
        return guidFactory.getStrGuid();
    }

    @Override
    public File getTbsFolderDir(Context context) {
        return AppUtil.getTbsFolderDir(context);
    }

    @Override
    public boolean isDebugMiniQB() {
        // Configuration is resolved through ContextHolder's app context, not the context given to
        // the constructor.
        return Configuration.getInstance(ContextHolder.getAppContext()).isDebugMiniQB();
    }

    @Override
    public boolean isFileReaderMenuEnabled(int menuID) {
        return Configuration.getInstance(ContextHolder.getAppContext()).isFileReaderMenuEnabled(menuID);
    }

    @Override
    public boolean isGuidValidate() {
        return guidFactory.isGuidValidate();
    }

    @Override
    public boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url);
    }

    @Override
    public boolean isHttpsUrl(String url) {
        return URLUtil.isHttpsUrl(url);
    }

    @Override
    public boolean isQQDomain(String url, boolean acceptSubDomain) {
        return QBUrlUtils.isQQDomain(url, acceptSubDomain);
    }

    /**
     * Answers AppInfoHolder lookups registered by the constructor; both channel IDs and any
     * unhandled ID fall through and yield the initial empty result.
     */
    private static class AppInfoProvider
            implements
            AppInfoHolder.IAppInfoProvider {

        public String getAppInfoById(AppInfoHolder.AppInfoID id) {
            String result = "";
            switch (id) {
                case APP_INFO_BUILD_NO: {
                    // Reads the build number back through the fetcher installed by the
                    // constructor, so it equals coreVersion at call time; with no fetcher
                    // registered the result stays empty.
                    ICoreInfoFetcher coreInfoFetcher = TbsBaseModuleShell.getCoreInfoFetcher();
                    if (coreInfoFetcher != null) {
                        result = coreInfoFetcher.getCoreVersion();
                    }
                    break;
                }
                case APP_INFO_LC: {
                    result = TbsInfoUtils.getLC();
                    break;
                }
                case APP_INFO_LCID: {
                    result = TbsInfoUtils.getLCID();
                    break;
                }
                case APP_INFO_QUA: {
                    result = TbsInfoUtils.getQUA();
                    break;
                }
                case APP_INFO_QUA2_3: {
                    result = QUAUtils.getQUA2_V3();
                    break;
                }
                case APP_INFO_QIMEI: {
                    result = DeviceUtils.getQIMEI();
                    break;
                }
                case APP_INFO_GUID: {
                    // When the GUID is not valid, the hex form of sixteen zero bytes is returned
                    // instead of the empty default.
                    final GUIDFactory guidFactory = GUIDFactory.getInstance();
                    if (guidFactory.isGuidValidate()) {
                        result = guidFactory.getStrGuid();
                    }
                    else {
                        byte[] emptyGuid = new byte[16];
                        result = ByteUtils.byteToHexString(emptyGuid);
                    }
                    break;
                }
                case APP_INFO_ACTIVE_CHANNEL_ID:
                case APP_INFO_CURRENT_CHANNEL_ID:
                default:
                    break;
            }
            return result;
        }

    }

}
