/*
 * Receives one licence check's result: success, or failure with a code.
 */
package com.tencent.tbs.ug.component.service.license;

public interface LicenseCallback {
    void onSuccess();

    void onFailure(int code);
}
