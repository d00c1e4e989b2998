/*
 * Holds the result of one HTTP request as a mutable pair: the integer status code and the reply
 * body as a byte array.
 */
package com.meldenor.app2.http.utils;

/**
 * 一次 HTTP 请求的结果：状态码和应答内容。
 */
public class MHttpEntity {

    private int status;
    private byte[] data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
