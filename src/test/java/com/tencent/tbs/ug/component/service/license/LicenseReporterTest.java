/*
 * Tests how LicenseReporter handles the usage amount kept in LicenseManager.crc and its crc_0
 * record file. A refused offline report keeps the amount, an accepted online reply clears it, and
 * an empty token stops any report.
 */
package com.tencent.tbs.ug.component.service.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.tbs.ug.component.ConfigStore;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenseReporterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String crcKey = LicenseUtils.getCrcKey("0");

    @Before
    public void setUp() throws IOException {
        LicenseManagerTest.startServer();
        // crc is static, so each test starts from 0.
        LicenseManager.crc = 0;
    }

    @Test
    public void refusedOfflineReportKeepsTheAmount() throws Exception {
        ConfigStore.getInstance().putString("tk", "token");
        new LicenseReporter(context, false).reportIncrement(5);

        // Up to 200 rounds of 50 ms, about 10 seconds, running queued main-looper messages each
        // round until crc changes.
        for (int i = 0; i < 200 && LicenseManager.crc == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, LicenseManager.crc);
        assertEquals("{\"crc\":5}", LicenseUtils.readCrc(context, crcKey));
    }

    @Test
    public void acceptedOnlineReportClearsTheAmount() {
        LicenseManager.crc = 5;
        // Calls onResponse directly with a status-0 reply, so no request is sent.
        new LicenseReporter(context, true).onResponse(200, null, LicenseManagerTest.reply(0, new byte[0]));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, LicenseManager.crc);
        assertEquals("{\"crc\":0}", LicenseUtils.readCrc(context, crcKey));
    }

    @Test
    public void noTokenSendsNothing() {
        // An empty token; after reportIncrement(5), the LicenseStat log is expected to stay empty.
        ConfigStore.getInstance().putString("tk", "");
        ShadowLog.clear();
        new LicenseReporter(context, false).reportIncrement(5);

        assertTrue(ShadowLog.getLogsForTag(StatReporter.TAG).isEmpty());
    }
}
