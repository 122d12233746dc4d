/*
 * Carries the status read from a server reply and the index where its body starts, which
 * parseResponseInfo always sets to 8.
 */
package com.tencent.tbs.ug.component.service.license;

// 返回包的头: 4字节状态码 + 4字节长度, 消息体从 bodyOffset 开始
public class ResponseInfo {
    private final int status;
    private final int bodyOffset;

    public ResponseInfo(int status, int bodyOffset) {
        this.status = status;
        this.bodyOffset = bodyOffset;
    }

    public int getStatus() {
        return status;
    }

    public int getBodyOffset() {
        return bodyOffset;
    }
}
