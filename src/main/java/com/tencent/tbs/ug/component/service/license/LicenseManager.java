/*
 * Verifies a license key, preferring a locally cached license and falling back to a network fetch.
 * On the cached path, verify checks the signature, the decrypted content, key, package and screen,
 * and the stored usage counter. It answers through the callback and then calls refreshLicense,
 * which sends a new request only when the license's update time is at least a day old. Fetch and
 * refresh share sendRequest and handleResponse. The isRefresh flag silences the callback and
 * selects a separate cache file and separate stat IDs. The static crc holds the usage increment
 * still to report; LicenseReporter changes it and reports it after an online check.
 */
package com.tencent.tbs.ug.component.service.license;

import android.content.Context;

import com.tencent.mtt.external.reader.utils.ByteArrayUtils;
import com.tencent.mtt.external.reader.utils.CodecUtils;
import com.tencent.mtt.external.reader.utils.FileUtils;
import com.tencent.mtt.external.reader.utils.ScreenUtils;
import com.tencent.tbs.ug.component.ConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager implements LicenseVerifier {
    private static String url = LicenseUtils.getVerifyUrl();
    private Context context = null;
    private LicenseCallback callback = null;
    private LicenseReporter reporter = null;
    /**
     * Set by verify; handleResponse compares the server's license key against it, so verify must
     * run before a fetch or refresh response is handled.
     */
    private String licenseKey = null;

    /**
     * Minimum age of the cached license's update time before refreshLicense contacts the server
     * again: 1000 × 3600 × 24 = 86,400,000 ms.
     */
    private static final long ONE_DAY_MS = 1000L * 3600 * 24;
    /**
     * Upper bound for the stored usage counter; a counter above it fails cached verification with
     * 227.
     */
    private static final int MAX_CRC = 100;
    /**
     * Usage increment not yet reported, shared with LicenseReporter's scheduler callback, which
     * resets it to 0 or adds failed amounts to it.
     */
    public static int crc = 0;

    public LicenseManager(Context ctx, LicenseCallback cb) {
        context = ctx;
        callback = cb;
        reporter = new LicenseReporter(context, true);
        StatReporter.getInstance().init(context);
    }

    /**
     * Deletes the cached license before notifying the caller; any exception from either step is
     * swallowed so nothing propagates out of verify.
     */
    private void reportFailure(int code) {
        try {
            // 删除本地缓存的lc
            LicenseUtils.deleteLicenseCache(context);
            // 回调给调用方验证失败
            callback.onFailure(code);
        }
        catch (Throwable t) {
        }
    }

    @Override
    public void verify(String key) {
        licenseKey = key;

        // 检查cache是否存在
        LicenseUtils.initCache(context);
        if (LicenseUtils.hasLicenseCache(context)) {
            LicenseBlob blob;
            try {
                // 读取本地的cache
                byte[] data = LicenseUtils.readLicenseCache(context);
                // The cache holds JSON whose "lc" and "tk" fields are CodecUtils-encoded, the same
                // layout handleResponse writes; the token is put back into ConfigStore so
                // LicenseReporter can send with it, and any parse or decode error fails with 202.
                JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));

                // 解析出license blob
                blob = LicenseUtils.parseLicenseBlob(CodecUtils.decode(json.optString("lc")));
                String token = new String(CodecUtils.decode(json.optString("tk")), CodecUtils.CHARSET);
                ConfigStore.getInstance().putString("tk", token);
            }
            catch (Throwable t) {
                // 验证失败并退出
                reportFailure(202);
                return;
            }

            // 验证license的签名
            boolean verified;
            try {
                verified = LicenseUtils.verifySignature(blob);
            }
            catch (Exception e) {
                // 验证失败并退出
                reportFailure(203);
                return;
            }
            if (!verified) {
                // 验证失败并退出
                reportFailure(204);
                return;
            }

            // 解析licence信息
            String licenseStr;
            try {
                licenseStr = LicenseUtils.decryptLicense(blob);
            }
            catch (Exception e) {
                // 验证失败并退出
                reportFailure(205);
                return;
            }
            LicenseInfo info;
            try {
                info = LicenseUtils.parseLicenseInfo(licenseStr);
            }
            catch (JSONException e) {
                // 验证失败并退出
                reportFailure(206);
                return;
            }

            if (info == null) {
                // 尝试删除本地的证书
                reportFailure(207);
                return;
            }

            // 确保是在线验证
            if (!info.getValidateType().equalsIgnoreCase("ol")) {
                // 验证失败并退出
                reportFailure(208);
                return;
            }
            // 验证key匹配
            if (!key.equals(info.getLicenseKey())) {
                // 验证失败并退出
                reportFailure(209);
                return;
            }
            // 验证成员信息
            if (!context.getPackageName().equals(info.getPackageName())) {
                // 验证失败并退出
                reportFailure(210);
                return;
            }
            // 验证屏幕
            if (ScreenUtils.getScreen(context) != info.getScreen()) {
                // 验证失败并退出
                reportFailure(211);
                return;
            }

            // 读取增量上报的数值
            String crcJson = LicenseUtils.readCrc(context, LicenseUtils.getCrcKey(String.valueOf(info.getScreen())));
            try {
                JSONObject jo = new JSONObject(crcJson);
                crc = jo.optInt("crc");
                if (crc > MAX_CRC) {
                    reportFailure(227);
                    return;
                }
            }
            catch (Throwable t) {
                try {
                    LicenseUtils.resetCache(context);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                reportFailure(226);
                return;
            }

            // An expired cached license is reported with 212 without deleting the cache, unlike
            // the other failures. In both outcomes refreshLicense runs afterwards; it returns at
            // once unless the update time is a day old, and its result only touches the refresh
            // cache and stats.
            if (!info.isExpired()) {
                callback.onSuccess();
            }
            else {
                callback.onFailure(212);
            }

            // 刷新缓存中的内容
            refreshLicense(key, info.getUpdateTime());
        }
        else {
            // No cache: the callback is answered only when the network response reaches
            // handleResponse.
            fetchLicense(key);
        }
    }

    public void fetchLicense(String key) {
        sendRequest(key, new HttpRequest.HttpListener() {
            @Override
            public void onResponse(int code, Map<String, List<String>> map, InputStream is) {
                handleResponse(false, code, map, is);
            }

            @Override
            public void onError(int code, String errorMessage) {
                // A transport error on a first fetch reports stat 1001 and passes the request's
                // own error code to the callback.
                reportStat(1001);
                notifyFailure(false, code);
            }
        });
    }

    public void refreshLicense(String key, long lastFetch) {
        // Example: a lastFetch two hours ago is below 86,400,000 ms and nothing is sent; at 25
        // hours a request goes out.
        if (System.currentTimeMillis() - lastFetch < ONE_DAY_MS) {
            return;
        }

        sendRequest(key, new HttpRequest.HttpListener() {
            @Override
            public void onResponse(int code, Map<String, List<String>> map, InputStream is) {
                handleResponse(true, code, map, is);
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Refresh errors only report stat 1031; the caller already received its answer
                // from the cached license.
                reportStat(1031);
            }
        });
    }

    private void sendRequest(String key, HttpRequest.HttpListener listener) {
        // 创建缓存的目录
        FileUtils.createDir(LicenseUtils.getCacheDir(context));

        // 拼装HTTP请求包
        Map<String, String> params = new HashMap<String, String>();
        // The screen value sent here is the same one cached verification compares against the
        // license.
        params.put("license_key", key);
        params.put("package_name", context.getPackageName());
        params.put("screen", String.valueOf(ScreenUtils.getScreen(context)));
        String postBody = new JSONObject(params).toString();

        // 上报开始网络请求
        reportStat(1000);

        // 发送http请求
        HttpRequest request = new HttpRequest(url, "POST", null, postBody.getBytes());
        request.setListener(listener);
        request.send();
    }

    /**
     * Stat IDs follow a fixed pattern: each failing step reports 1002 to 1012 on a first fetch and
     * the same ID plus 30 (1032 to 1042) on a refresh, while codes 309 to 322 reach the callback
     * only when not refreshing.
     */
    public void handleResponse(boolean isRefresh, int code, Map<String, List<String>> map, InputStream is) {
        /**
         * 200 OK
         */
        if (code != 200 || is == null) {
            if (isRefresh) {
                reportStat(1032);
            } else {
                reportStat(1002);
            }
            notifyFailure(isRefresh, 309);
            return;
        }

        // 读取返回包
        byte[] data;
        try {
            data = FileUtils.readBytes(is);
        }
        catch (IOException e) {
            if (isRefresh) {
                reportStat(1033);
            } else {
                reportStat(1003);
            }
            notifyFailure(isRefresh, 310);
            return;
        }

        /**
         * 解析返回包的字段
         */

        // 解析返回包的头字段
        ResponseInfo respInfo;
        // The header is parsed from the whole response; a non-zero status below is passed to the
        // callback unchanged as the error code.
        try {
            respInfo = LicenseUtils.parseResponseInfo(data);
        }
        catch (Throwable t) {
            if (isRefresh) {
                reportStat(1034);
            } else {
                reportStat(1004);
            }
            notifyFailure(isRefresh, 311);
            return;
        }
        if (respInfo.getStatus() != 0) {
            if (isRefresh) {
                reportStat(1035);
            } else {
                reportStat(1005);
            }
            notifyFailure(isRefresh, respInfo.getStatus());
            return;
        }

        // 解析出token
        TokenHolder tokenHolder = new TokenHolder();
        // After the header's body offset come a 32-byte token and then the license blob up to the
        // end; e.g. offset 8 in 100 bytes gives the token at bytes 8–39 and a 60-byte license from
        // 40. The token is stored in ConfigStore before any license check, so it stays there even
        // if a later step fails.
        try {
            tokenHolder.setToken(ByteArrayUtils.subBytes(data, respInfo.getBodyOffset(), 32));
        }
        catch (Throwable t) {
            if (isRefresh) {
                reportStat(1036);
            } else {
                reportStat(1006);
            }
            notifyFailure(isRefresh, 312);
            return;
        }
        // 把token放到配置文件中
        ConfigStore.getInstance().putString("tk", new String(tokenHolder.getToken()));

        // 解析出license
        LicenseBlob licenseBlob;
        byte[] cipherLicense;
        try {
            cipherLicense = ByteArrayUtils.subBytes(data, respInfo.getBodyOffset() + 32, data.length - respInfo.getBodyOffset() - 32);
            licenseBlob = LicenseUtils.parseLicenseBlob(cipherLicense);
        }
        catch (Throwable t) {
            if (isRefresh) {
                reportStat(1037);
            } else {
                reportStat(1007);
            }
            notifyFailure(isRefresh, 313);
            return;
        }

        // 验证license的数字签名
        boolean verified = false;
        try {
            verified = LicenseUtils.verifySignature(licenseBlob);
        }
        catch (Exception e2) {
            if (isRefresh) {
                reportStat(1038);
            } else {
                reportStat(1008);
            }
            notifyFailure(isRefresh, 314);
            return;
        }
        if (!verified) {
            if (isRefresh) {
                reportStat(1039);
            } else {
                reportStat(1009);
            }
            notifyFailure(isRefresh, 315);
            return;
        }

        // 解密出license的内容
        String licenseStr = null;
        try {
            licenseStr = LicenseUtils.decryptLicense(licenseBlob);
        }
        catch (Exception e3) {
            if (isRefresh) {
                reportStat(1040);
            } else {
                reportStat(1010);
            }
            notifyFailure(isRefresh, 316);
            return;
        }
        LicenseInfo licenseInfo;
        try {
            licenseInfo = LicenseUtils.parseLicenseInfo(licenseStr);
        }
        catch (JSONException e4) {
            if (isRefresh) {
                reportStat(1041);
            } else {
                reportStat(1011);
            }
            notifyFailure(isRefresh, 317);
            return;
        }
        if (licenseInfo == null) {
            if (isRefresh) {
                reportStat(1042);
            } else {
                reportStat(1012);
            }
            notifyFailure(isRefresh, 318);
            return;
        }

        // 确保是在线验证
        if (!licenseInfo.getValidateType().equalsIgnoreCase("ol")) {
            // This and the key and package failures below send no stat ID, only the callback code.
            notifyFailure(isRefresh, 319);
            return;
        }
        // 验证key匹配
        if (!licenseKey.equals(licenseInfo.getLicenseKey())) {
            notifyFailure(isRefresh, 320);
            return;
        }
        // 验证成员信息
        if (!context.getPackageName().equals(licenseInfo.getPackageName())) {
            notifyFailure(isRefresh, 321);
            return;
        }

        // 完成OL验证
        reportStat(1100);
        // Stat 1100 marks a license that passed every check, reported before the expiry test; an
        // expired license still goes on to the increment report and cache write below.
        if (!licenseInfo.isExpired()) {
            notifySuccess(isRefresh);
        }
        else {
            // 证书文件过期
            notifyFailure(isRefresh, 322);
        }
       
        // 是否有增量，上报
        int incrCrc = crc;
        // crc is set only by verify's cached path and by LicenseReporter's callback; when it is 0
        // no increment is sent.
        if (incrCrc > 0 && reporter != null) {
            reporter.reportIncrement(incrCrc);
        }

        //在线验证，把token和license缓存到文件
        try {
            // The raw token and the still-encrypted license are CodecUtils-encoded into the JSON
            // layout verify reads back. A refresh writes only the refresh cache. Any IOException
            // is ignored, because the callback has already been answered by this point.
            FileUtils.createDir(LicenseUtils.getCacheDir(context));

            Map<String, String> params = new HashMap<String, String>();
            params.put("tk", CodecUtils.encode(tokenHolder.getToken()));
            params.put("lc", CodecUtils.encode(cipherLicense));
            String postBody = new JSONObject(params).toString();
            if (isRefresh) {
                if (LicenseUtils.hasRefreshCache(context)) {
                    LicenseUtils.deleteRefreshCache(context);
                }
                LicenseUtils.writeRefreshCache(context, postBody.getBytes(StandardCharsets.UTF_8));
            }
            else {
                // A first fetch replaces the license cache and clears the stored usage counter for
                // this screen value.
                if (LicenseUtils.hasLicenseCache(context)) {
                    LicenseUtils.deleteLicenseCache(context);
                }
                LicenseUtils.writeLicenseCache(context, postBody.getBytes(StandardCharsets.UTF_8));
                //清除历史的crc上报记录
                LicenseUtils.clearCrc(context, LicenseUtils.getCrcKey(String.valueOf(licenseInfo.getScreen())));
            }
        }
        catch (IOException e) {
        }

    }

    /**
     * Refresh outcomes never reach the callback, and a null callback is skipped.
     */
    public void notifySuccess(boolean isRefresh) {
        if (!isRefresh && callback != null) {
            callback.onSuccess();
        }
    }

    public void notifyFailure(boolean isRefresh, int errorCode) {
        if (!isRefresh && callback != null) {
            callback.onFailure(errorCode);
        }
    }

    public void reportStat(int statID) {
        StatReporter.getInstance().report(statID);
    }
}
