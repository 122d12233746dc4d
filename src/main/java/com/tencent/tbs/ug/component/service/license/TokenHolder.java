/*
 * Keeps one token array by reference; getToken gives null before setToken.
 */
package com.tencent.tbs.ug.component.service.license;

public class TokenHolder {
    private byte[] token;

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }
}
