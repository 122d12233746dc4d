/*
 * Starts a licence check for the given key string.
 */
package com.tencent.tbs.ug.component.service.license;

public interface LicenseVerifier {
    void verify(String key);
}
