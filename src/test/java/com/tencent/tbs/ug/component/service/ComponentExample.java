/*
 * Runs the whole host flow once without assertions. It starts the licence server on a free local
 * port, points ConfigStore at it, and prints every basic-info answer and every AppInfoHolder
 * value. It then verifies a licence and prints which callback fired. The licence key comes from
 * the license.key system property, with example-key as the default.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.tbs.reader.service.ITbsBasicInfo;
import com.tencent.tbs.ug.component.ConfigStore;
import com.tencent.tbs.ug.component.service.license.LicenseCallback;
import com.tencent.tbs.ug.component.service.license.LicenseManager;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: loads the component, asks it every basic-info question and verifies a licence
 * against the licence server stand-in. Run with
 * mvn -B test -Dtest=ComponentExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        HttpServer server = LicenseServer.start(0);
        // Set before the LicenseManager is built, so its requests reach this server.
        ConfigStore.getInstance().putString(ConfigStore.LICENSE_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();

        BasicInfoImpl info = new BasicInfoImpl(context);
        System.out.println("getAndroidId: " + info.getAndroidId());
        ITbsBasicInfo.IBrowserInfoProvider browser = info.getBrowserInfo(context);
        // The provider is null when no browser package is installed, and null is then printed.
        System.out.println("getBrowserInfo: " + (browser == null ? null
                : browser.getQUAHead() + ", " + browser.getVersion() + ", " + browser.getVersionName()));
        System.out.println("getByteGuid: " + Arrays.toString(info.getByteGuid()));
        System.out.println("getOid: " + info.getOid());
        System.out.println("getQIMEI: " + info.getQIMEI());
        System.out.println("getQIMEI36HttpHeader: " + info.getQIMEI36HttpHeader());
        System.out.println("getQUA2: " + info.getQUA2());
        System.out.println("getQUA2_V3: " + info.getQUA2_V3());
        System.out.println("getStrGuid: " + info.getStrGuid());
        System.out.println("getTbsFolderDir: " + info.getTbsFolderDir(context));
        System.out.println("isDebugMiniQB: " + info.isDebugMiniQB());
        System.out.println("isFileReaderMenuEnabled(1): " + info.isFileReaderMenuEnabled(1));
        System.out.println("isGuidValidate: " + info.isGuidValidate());
        System.out.println("isHttpUrl(http://qq.com): " + info.isHttpUrl("http://qq.com"));
        System.out.println("isHttpsUrl(http://qq.com): " + info.isHttpsUrl("http://qq.com"));
        System.out.println("isQQDomain(https://im.qq.com, true): " + info.isQQDomain("https://im.qq.com", true));
        // Goes through every AppInfoID value, so a new ID is printed without changes here.
        for (AppInfoHolder.AppInfoID id : AppInfoHolder.AppInfoID.values()) {
            System.out.println(id + ": " + AppInfoHolder.getAppInfo(id));
        }

        // Count 1: whichever callback fires first releases the wait.
        final CountDownLatch answered = new CountDownLatch(1);
        LicenseManager manager = new LicenseManager(context, new LicenseCallback() {
            @Override
            public void onSuccess() {
                System.out.println("licence ok");
                answered.countDown();
            }

            @Override
            public void onFailure(int code) {
                System.out.println("licence failed: " + code);
                answered.countDown();
            }
        });
        manager.verify(System.getProperty("license.key", "example-key"));
        // Waits up to 30 seconds for a callback before stopping the server; the test passes either
        // way, since nothing is asserted.
        answered.await(30, TimeUnit.SECONDS);
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }
}
