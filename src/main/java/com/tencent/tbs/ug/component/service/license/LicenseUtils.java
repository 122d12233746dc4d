/*
 * Shared helpers for the licence flow: server URLs taken from ConfigStore, files in a license
 * folder under the app's files dir, parsing of server replies and licence blobs, and RSA checks
 * with the embedded public key. A blob is split by parseLicenseBlob, checked by verifySignature,
 * decrypted by decryptLicense and read by parseLicenseInfo. The folder holds the active licence
 * cache, a refresh cache waiting to replace it, and one crc record per screen.
 */
package com.tencent.tbs.ug.component.service.license;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.external.reader.utils.ByteArrayUtils;
import com.tencent.mtt.external.reader.utils.CodecUtils;
import com.tencent.mtt.external.reader.utils.FileUtils;
import com.tencent.tbs.ug.component.ConfigStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseUtils {
    // 证书服务器的RSA公钥 (X.509), 私钥只在服务器上
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhpiK6xfmSwDDtbB2Wj6sPFYLzkJKqLDREcPMpa2LadsPIfMx0gclrEOEXERuG7OG35w1+K6AVL6rxQwmmQaxfH3KiTirr1uIUR/7hOSerPj7DdH157EtZ/5gjbae/MWwJA4MkZTw12cgAtxB6F5ZnUgHJwcbelEO4DuTMAoh1KMckeYXiM1Scaox+Eu2+6fDOwB+IVNfI5zNX75pN9wI54QXQvCta6X5LcMLpD55U/kNrNFu0+APNdF4KfAXdiwnkYGbfKiuTexcPS9xx2VkFMT+8sNKU4QEE6M0JplmRbgAUE/ZOk/kZXrA6Dc7QB1tanjK5bp7FvailUlC3kY1bwIDAQAB";

    private static final String CACHE_DIR = "license";
    private static final String LICENSE_CACHE = "license.cache";
    private static final String REFRESH_CACHE = "refresh.cache";

    /**
     * Reads ConfigStore on every call; with no server set, the result is the bare path
     * "/license/verify", which java.net.URL rejects for lacking a protocol.
     */
    public static String getVerifyUrl() {
        return ConfigStore.getInstance().getString(ConfigStore.LICENSE_SERVER, "") + "/license/verify";
    }

    public static String getReportUrl() {
        return ConfigStore.getInstance().getString(ConfigStore.LICENSE_SERVER, "") + "/license/report";
    }

    public static File getCacheDir(Context context) {
        return new File(context.getFilesDir(), CACHE_DIR);
    }

    private static File cacheFile(Context context, String name) {
        return new File(getCacheDir(context), name);
    }

    /**
     * A refresh cache written by the last refresh takes the license cache's place, so the next
     * verify checks the refreshed license.
     */
    public static void initCache(Context context) {
        // The folder is created here because writeLicenseCache and writeRefreshCache do not create
        // it, and Files.write fails when it is missing.
        FileUtils.createDir(getCacheDir(context));
        File refresh = cacheFile(context, REFRESH_CACHE);
        if (refresh.exists()) {
            refresh.renameTo(cacheFile(context, LICENSE_CACHE));
        }
    }

    public static boolean hasLicenseCache(Context context) {
        return cacheFile(context, LICENSE_CACHE).exists();
    }

    /**
     * Files.readAllBytes throws NoSuchFileException when there is no cache, so check
     * hasLicenseCache first.
     */
    public static byte[] readLicenseCache(Context context) throws IOException {
        return Files.readAllBytes(cacheFile(context, LICENSE_CACHE).toPath());
    }

    public static void writeLicenseCache(Context context, byte[] data) throws IOException {
        Files.write(cacheFile(context, LICENSE_CACHE).toPath(), data);
    }

    public static void deleteLicenseCache(Context context) {
        cacheFile(context, LICENSE_CACHE).delete();
    }

    public static boolean hasRefreshCache(Context context) {
        return cacheFile(context, REFRESH_CACHE).exists();
    }

    public static void writeRefreshCache(Context context, byte[] data) throws IOException {
        Files.write(cacheFile(context, REFRESH_CACHE).toPath(), data);
    }

    public static void deleteRefreshCache(Context context) {
        cacheFile(context, REFRESH_CACHE).delete();
    }

    /**
     * Deletes every file in the folder, crc records included, but not the folder itself; the first
     * file that cannot be deleted stops the loop with an IOException.
     */
    public static void resetCache(Context context) throws IOException {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                Files.delete(file.toPath());
            }
        }
    }

    /**
     * getCrcKey("0") gives "crc_0", which readCrc, saveCrc and clearCrc use as a file name in the
     * cache folder.
     */
    public static String getCrcKey(String screen) {
        return "crc_" + screen;
    }

    // 没有记录时返回 "{}", 即 crc 为 0
    public static String readCrc(Context context, String key) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return "{}";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            // A read failure gives an empty string, unlike the "{}" of a missing record.
            return "";
        }
    }

    /**
     * Writes {"crc":5} for crc 5 and replaces any earlier record; it creates the folder itself and
     * only prints errors.
     */
    public static void saveCrc(Context context, String key, int crc) {
        try {
            FileUtils.createDir(getCacheDir(context));
            String json = new JSONObject().put("crc", crc).toString();
            Files.write(cacheFile(context, key).toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearCrc(Context context, String key) {
        cacheFile(context, key).delete();
    }

    public static ResponseInfo parseResponseInfo(byte[] data) {
        // Only the first 4 of these 8 bytes become the status. The length bytes are not read, and
        // the body starts at a fixed 8, so a reply beginning 00 00 00 07 has status 7.
        byte[] head = ByteArrayUtils.subBytes(data, 0, 8);
        return new ResponseInfo(ByteArrayUtils.toInt(head), 8);
    }

    /**
     * For a 276-byte array that starts 00 00 01 00, the length is 256. The signature is then bytes
     * 4 to 259, and the encrypted licence is the last 16 bytes.
     */
    public static LicenseBlob parseLicenseBlob(byte[] data) {
        int signatureLength = ByteArrayUtils.toInt(ByteArrayUtils.subBytes(data, 0, 4));
        byte[] signature = ByteArrayUtils.subBytes(data, 4, signatureLength);
        int offset = 4 + signatureLength;
        return new LicenseBlob(signature, ByteArrayUtils.subBytes(data, offset, data.length - offset));
    }

    private static PublicKey getPublicKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(CodecUtils.decode(PUBLIC_KEY)));
    }

    public static boolean verifySignature(LicenseBlob blob) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(getPublicKey());
        signature.update(blob.getEncryptedLicense());
        return signature.verify(blob.getSignature());
    }

    public static String decryptLicense(LicenseBlob blob) throws Exception {
        PublicKey key = getPublicKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each chunk is one RSA block of modulus bits / 8 bytes, e.g. 256 for a 2048-bit modulus,
        // so 512 encrypted bytes take two doFinal calls whose outputs are joined. doFinal resets
        // the cipher after each call, so the loop can reuse it.
        int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / 8;
        byte[] data = blob.getEncryptedLicense();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static LicenseInfo parseLicenseInfo(String text) throws JSONException {
        // Null or empty text gives null instead of an exception; malformed JSON or a missing field
        // still throws JSONException.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new LicenseInfo(new JSONObject(text));
    }
}
