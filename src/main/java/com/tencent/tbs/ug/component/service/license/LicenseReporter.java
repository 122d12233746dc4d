/*
 * Reports a usage increment to the server with the token kept in ConfigStore, and routes the
 * outcome through a RetryScheduler. The scheduler's callback updates LicenseManager.crc and saves
 * it per screen value. An online reporter posts message 0 after a successful report, clearing the
 * counter. An offline one posts message 1 with the pending amount after any failure, adding it to
 * the counter, and reports stat 2001. Offline success and online failure leave the counter
 * unchanged.
 */
package com.tencent.tbs.ug.component.service.license;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.external.reader.utils.ByteArrayUtils;
import com.tencent.mtt.external.reader.utils.FileUtils;
import com.tencent.mtt.external.reader.utils.ScreenUtils;
import com.tencent.tbs.ug.component.ConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 上报增量的使用量
public class LicenseReporter implements HttpRequest.HttpListener {

    private static final String url = LicenseUtils.getReportUrl();
    private int pendingAmount = 0;
    private Context context;
    private boolean online = false;
    RetryScheduler scheduler = null;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;

    public LicenseReporter(Context ctx, boolean onlineType) {
        context = ctx.getApplicationContext();
        online = onlineType;
        scheduler = new RetryScheduler();
        initCallback();
    }

    /**
     * 立即上报不尝试
     * 离线验证时,需要重试
     */
    private void scheduleRetry() {
        // 在线验证时，不重新上报
        if (!online) {
            // 要重新上报增量
            StatReporter.getInstance().report(2001);
            // The amount sent is the one recorded by the last reportIncrement call.
            scheduler.postMessage(1, pendingAmount);
        }
    }

    public void reportIncrement(int credit) {
        // Without a stored token the method returns before sending, so neither the request nor
        // stat 2000 happens.
        pendingAmount = credit;
        Map<String, String> params = new HashMap<String, String>();
        String token = ConfigStore.getInstance().getString("tk", "");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        params.put("token", token);
        params.put("incr_amount", String.valueOf(credit));
        String postBody = new JSONObject(params).toString();

        // 发送http请求
        HttpRequest request = new HttpRequest(url, "POST", null, postBody.getBytes());
        request.setListener(this);
        request.send();
        
        StatReporter.getInstance().report(2000);
    }

    @Override
    public void onResponse(int code, Map<String, List<String>> map, InputStream is) {
        boolean success = false;
        // An unreadable stream also counts as a failure.
        if (code == 200 && is != null) {
            success = true;
        }

        // 读进来
        byte[] data = null;
        try {
            data = FileUtils.readBytes(is);
        }
        catch (IOException e1) {
            success = false;
        }

        // 分离出状态码 + 消息体
        if (success) {
            try {
                // The response must begin with a 4-byte status and a 4-byte length, and the body
                // of that length is extracted only to confirm it is present; any exception or a
                // non-zero status counts as failure.
                int status = ByteArrayUtils.toInt(ByteArrayUtils.subBytes(data, 0, 4));

                int len = ByteArrayUtils.toInt(ByteArrayUtils.subBytes(data, 4, 4));
                ByteArrayUtils.subBytes(data, 8, len);
                if (status != 0) {
                    success = false;
                }
            }
            catch (Throwable th) {
                success = false;
            }
        }

        if (success) {
            if (online) {
                // 在线 调用重新上报回调
                scheduler.postEmptyMessage(0);
            }
        }
        else {
            // 上报失败,离线时重新上报
            scheduleRetry();
        }
    }

    @Override
    public void onError(int code, String errorMessage) {
        scheduleRetry();
    }

    public void initCallback() {
        // The callback is stored in RetryScheduler's static field and on this scheduler, and it
        // captures this reporter's application context for saving.
        RetryScheduler.callback = new RetryScheduler.MessageCallback() {

            @Override
            public void onMessage(Message msg) {
                // Example: crc 3 and a failed offline report of 5 give 8, which is then saved
                // under the key for the current screen value.
                if (msg.what == 0) {
                    // 重新上报成功后，清除缓存的crc
                    LicenseManager.crc = 0;
                }
                else if (msg.what == 1) {
                    //累加一次上报增量到全局crc中
                    LicenseManager.crc = LicenseManager.crc + msg.arg1;
                }

                // 将中间结果保存到缓存中
                LicenseUtils.saveCrc(context, LicenseUtils.getCrcKey(String.valueOf(ScreenUtils.getScreen(context))), LicenseManager.crc);
            }
        };
        scheduler.setCallback(RetryScheduler.callback);
    }
}
