/*
 * Holds a parsed licence blob: the signature, and the encrypted licence bytes that the signature
 * covers and that decryptLicense turns into JSON text.
 */
package com.tencent.tbs.ug.component.service.license;

// 4字节签名长度 + 签名 + 加密的license
public class LicenseBlob {
    private final byte[] signature;
    private final byte[] encryptedLicense;

    public LicenseBlob(byte[] signature, byte[] encryptedLicense) {
        this.signature = signature;
        this.encryptedLicense = encryptedLicense;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getEncryptedLicense() {
        return encryptedLicense;
    }
}
