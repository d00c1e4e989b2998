/*
 * Wraps one shared asynchronous HTTP client with a 30-second timeout and exposes a single GET that
 * hands results to the caller's handler.
 */
package com.cyvelix.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 异步 HTTP（loopj AsyncHttpClient），全应用共用一个客户端。
 */
public class HttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The static block runs once at class load, so the timeout is in place before any get call
        // can use the client.
        client.setTimeout(30 * 1000);
    }

    /** 异步 GET，结果交给 handler（如下载文件用 FileAsyncHttpResponseHandler） */
    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }
}
