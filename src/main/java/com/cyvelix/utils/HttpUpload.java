/*
 * Uploads one file through a multipart body built by hand: a random boundary, one part header
 * naming the file and a content type guessed from its extension, the raw file bytes streamed in 4
 * KB chunks, then the closing boundary. Authorization comes from KF5Application's stored Basic
 * string, the status code is logged, and the finally block disconnects on every path.
 */
package com.cyvelix.utils;

import com.cyvelix.app.KF5Application;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 把一个文件以 multipart/form-data（字段名 "file"）POST 到帮助台，带上登录得到的 Basic 认证；
 * 在调用线程里同步执行，不能在主线程调用。
 */
public class HttpUpload {

    /**
     * 返回服务器的响应文本（成功时含 "attachment" 对象）；响应码不是200或201时返回空串。
     */
    public static String post(String address, File file) throws IOException {
        // UUID hex without hyphens makes a boundary unlikely to appear inside the file bytes.
        String boundary = "----cyvelix" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String base = KF5Application.getInstance().getBaseString();
            // Only a null string leaves the header off; any other value, including an empty one,
            // is sent.
            if (base != null) {
                conn.setRequestProperty("Authorization", "Basic " + base);
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes("utf-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            // The CRLF before the closing boundary ends the file part, and the trailing two dashes
            // mark the end of the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("utf-8"));
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            Utils.log("upload " + file.getName() + " -> " + code);
            // Other codes give an empty string rather than an exception, so callers must treat
            // empty as failure; the error body is not read.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                return "";
            }
            InputStream response = conn.getInputStream();
            String text = Utils.getInputStream(response);
            response.close();
            return text;
        } finally {
            conn.disconnect();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }
}
