/*
 * Robolectric tests of BasicInfoImpl: building one is expected to answer AppInfoHolder queries and
 * to install a core-info fetcher in TbsBaseModuleShell. They check the QUA2 string and the
 * AppInfoHolder values. They also check that the fetcher reads BasicInfoImpl's static fields when
 * called while the TES version is fixed when the object is built, and that browser info appears
 * only after the browser package is installed.
 */
package com.tencent.tbs.ug.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.AppInfoHolder.AppInfoID;
import com.tencent.tbs.common.baseinfo.ICoreInfoFetcher;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.reader.service.ITbsBasicInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreFields() {
        // The second test changes these static fields, so they are put back to the values the
        // first test expects in QUA2 (TESVN 4.3.0.1324, LCID 9422).
        BasicInfoImpl.tesVersionName = "4.3.0.1324";
        BasicInfoImpl.baseCoreVersion = "";
        BasicInfoImpl.qbLcid = "9422";
    }

    @Test
    public void answersTheHostFromTheInstalledShell() {
        BasicInfoImpl info = new BasicInfoImpl(context);

        assertEquals(info.getQUA2_V3(), info.getQUA2());
        assertTrue(info.getQUA2(), info.getQUA2().contains("PN=" + context.getPackageName() + "&TESVN=4.3.0.1324&TESVC=6000014&CT=1&CV=45005&PB=GE&VE=GA&CHID=0&LCID=9422"));
        assertEquals("45005", AppInfoHolder.getAppInfo(AppInfoID.APP_INFO_BUILD_NO));
        assertEquals(info.getStrGuid(), AppInfoHolder.getAppInfo(AppInfoID.APP_INFO_GUID));
        assertEquals("", AppInfoHolder.getAppInfo(AppInfoID.APP_INFO_ACTIVE_CHANNEL_ID));
        assertEquals("", AppInfoHolder.getAppInfo(AppInfoID.APP_INFO_CURRENT_CHANNEL_ID));
    }

    @Test
    public void fetcherReadsFieldsAtCallTimeButTesVersionAtConstruction() {
        new BasicInfoImpl(context);
        ICoreInfoFetcher fetcher = TbsBaseModuleShell.getCoreInfoFetcher();
        // Core type is expected to be 1 while baseCoreVersion is empty, and 0 once it equals
        // coreVersion.
        assertEquals(1, fetcher.getCoreType());

        BasicInfoImpl.qbLcid = "1234";
        BasicInfoImpl.baseCoreVersion = BasicInfoImpl.coreVersion;
        BasicInfoImpl.tesVersionName = "9.9";
        assertEquals("1234", fetcher.getQbLCID());
        assertEquals(0, fetcher.getCoreType());
        // Still the value from construction, not the "9.9" set above.
        assertEquals("4.3.0.1324", TbsBaseModuleShell.getTesVersionName());
    }

    @Test
    public void browserInfoOnlyOnceTheBrowserIsInstalled() {
        BasicInfoImpl info = new BasicInfoImpl(context);
        assertNull(info.getBrowserInfo(context));

        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.tencent.mtt";
        browser.versionCode = 1100;
        browser.versionName = "11.0";
        // Robolectric's shadow PackageManager now finds com.tencent.mtt, so the provider reports
        // version code 1100, name 11.0 and head QB/11.0.
        shadowOf(context.getPackageManager()).installPackage(browser);
        ITbsBasicInfo.IBrowserInfoProvider provider = info.getBrowserInfo(context);
        assertEquals(1100, provider.getVersion());
        assertEquals("11.0", provider.getVersionName());
        assertEquals("QB/11.0", provider.getQUAHead());
    }
}
