/*
 * Tests LicenseManager against the licence server and with hand-built replies. The test class is
 * itself the LicenseCallback: onSuccess queues 0 and onFailure queues the code, so each test reads
 * answers from the queue in the order they came. The cases cover a key with no cached licence, bad
 * cache files, rejected replies, a refresh inside a day, and initCache promoting a refresh.
 */
package com.tencent.tbs.ug.component.service.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.external.reader.utils.CodecUtils;
import com.tencent.tbs.ug.component.ConfigStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import licenseserver.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest implements LicenseCallback {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe queue, since the server case is answered asynchronously and read with a timed
     * poll.
     */
    private final BlockingQueue<Integer> answers = new LinkedBlockingQueue<Integer>();
    private LicenseManager manager;

    /** Both URLs are read once, when the licence classes load, so the server starts first. */
    static void startServer() throws IOException {
        // Starts a server only when no address is configured, so later calls reuse the first one.
        if (ConfigStore.getInstance().getString(ConfigStore.LICENSE_SERVER, null) == null) {
            HttpServer server = LicenseServer.start(0);
            ConfigStore.getInstance().putString(ConfigStore.LICENSE_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /** A reply as the server sends it: status, length, then the body. */
    static ByteArrayInputStream reply(int status, byte[] body) {
        // ByteBuffer is big-endian, the order parseResponseInfo reads, so reply(7, new byte[0]) is
        // 00 00 00 07 00 00 00 00: status 7, with the body starting at index 8.
        return new ByteArrayInputStream(ByteBuffer.allocate(8 + body.length).putInt(status).putInt(body.length).put(body).array());
    }

    /** A licence blob with an RSA-sized signature that no key made. */
    private static byte[] unsignedBlob() {
        // Zero-filled apart from the length 256, so it parses as 256 signature bytes and 16
        // encrypted bytes but fails any signature check.
        return ByteBuffer.allocate(4 + 256 + 16).putInt(256).array();
    }

    @Override
    public void onSuccess() {
        answers.add(0);
    }

    @Override
    public void onFailure(int code) {
        answers.add(code);
    }

    @Before
    public void setUp() throws IOException {
        startServer();
        manager = new LicenseManager(context, this);
        LicenseUtils.initCache(context);
    }

    @Test
    public void verifyWithoutCacheIsRefusedByTheServer() throws Exception {
        manager.verify("some-key");

        assertEquals(LicenseServer.STATUS_REFUSED, (int) answers.poll(10, TimeUnit.SECONDS));
        assertFalse(LicenseUtils.hasLicenseCache(context));
    }

    @Test
    public void cachedLicenseFailsLocally() throws Exception {
        LicenseUtils.writeLicenseCache(context, "not json".getBytes(StandardCharsets.UTF_8));
        manager.verify("some-key");
        // A poll without a timeout, so the failure must already be queued when verify returns; an
        // unparseable cache gives 202 and is deleted.
        assertEquals(202, (int) answers.poll());
        assertFalse(LicenseUtils.hasLicenseCache(context));

        // Valid JSON with a 32-byte tk and the unsigned blob as lc gets past parsing and is
        // expected to fail with 204.
        String cache = "{\"tk\":\"" + CodecUtils.encode(new byte[32]) + "\",\"lc\":\"" + CodecUtils.encode(unsignedBlob()) + "\"}";
        LicenseUtils.writeLicenseCache(context, cache.getBytes(StandardCharsets.UTF_8));
        manager.verify("some-key");
        assertEquals(204, (int) answers.poll());
    }

    @Test
    public void handleResponseRejectsBadReplies() {
        // Expected codes, in call order: HTTP 500 gives 309, and a 7-byte reply gives 311. A
        // server status of 7 is passed on as 7, and a 31-byte body gives 312. A signature length
        // of 100 with only 4 bytes after it gives 313, and a bad signature gives 315.
        manager.handleResponse(false, 500, null, reply(0, new byte[0]));
        manager.handleResponse(false, 200, null, new ByteArrayInputStream(new byte[7]));
        manager.handleResponse(false, 200, null, reply(7, new byte[0]));
        manager.handleResponse(false, 200, null, reply(0, new byte[31]));
        manager.handleResponse(false, 200, null, reply(0, ByteBuffer.allocate(32 + 8).putInt(32, 100).array()));
        byte[] badSignature = ByteBuffer.allocate(32 + unsignedBlob().length).put(32, unsignedBlob()).array();
        manager.handleResponse(false, 200, null, reply(0, badSignature));
        // With true as the first argument, neither call adds an answer, which is why eight calls
        // leave six codes.
        manager.handleResponse(true, 500, null, reply(0, new byte[0]));
        manager.handleResponse(true, 200, null, reply(0, badSignature));

        assertEquals("[309, 311, 7, 312, 313, 315]", answers.toString());
    }

    @Test
    public void refreshWithinADaySendsNothing() {
        ShadowLog.clear();
        // A last refresh one second ago is within a day, so the LicenseStat log is expected to
        // stay empty.
        manager.refreshLicense("some-key", System.currentTimeMillis() - 1000);

        assertTrue(ShadowLog.getLogsForTag(StatReporter.TAG).isEmpty());
    }

    @Test
    public void initCachePutsTheRefreshInPlace() throws Exception {
        LicenseUtils.writeLicenseCache(context, "old".getBytes(StandardCharsets.UTF_8));
        LicenseUtils.writeRefreshCache(context, "new".getBytes(StandardCharsets.UTF_8));

        LicenseUtils.initCache(context);
        assertEquals("new", new String(LicenseUtils.readLicenseCache(context), StandardCharsets.UTF_8));
        assertFalse(LicenseUtils.hasRefreshCache(context));
    }
}
