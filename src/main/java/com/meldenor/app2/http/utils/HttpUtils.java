/*
 * Wraps HttpURLConnection for two kinds of calls: form requests through request, and multipart
 * uploads through upload. Both use open for timeouts and extra headers and readBody for the reply.
 * Both disconnect in finally and return null on an IOException. Form parameters go in the query
 * string for method 1 and in a url-encoded POST body for any other value. Uploads build the body
 * as a chain of streams, so file bytes are read while sending, with the total length worked out
 * beforehand for fixed-length streaming.
 */
package com.meldenor.app2.http.utils;

import com.meldenor.app2.yjk.utils.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 访问（HttpURLConnection）：表单 GET/POST 请求，以及 multipart 上传文件（可报告上传进度）。
 * 请求方式参数：1 为 GET，2 为 POST。网络不通时返回 null。
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * The connect timeout is 15 seconds and the read timeout 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String CHARSET = "UTF-8";

    /** GET 方式 */
    private static final int METHOD_GET = 1;

    /**
     * 发请求，返回状态码和应答内容（4xx、5xx 的应答内容也返回）；连不上服务器时返回 null。
     */
    public static MHttpEntity getRequestData(int method, Map<String, String> params, String url) {
        return request(method, null, params, url);
    }

    /** 发请求，只返回应答内容；连不上服务器时返回 null */
    public static byte[] getData(int method, Map<String, String> params, String url) {
        MHttpEntity entity = request(method, null, params, url);
        return entity == null ? null : entity.getData();
    }

    /** 带附加请求头（可为 null）发请求，只返回应答内容；连不上服务器时返回 null */
    public static byte[] useHttpClientGetData(int method, Map<String, String> headers, Map<String, String> params,
            String url) {
        MHttpEntity entity = request(method, headers, params, url);
        return entity == null ? null : entity.getData();
    }

    private static MHttpEntity request(int method, Map<String, String> headers, Map<String, String> params,
            String url) {
        HttpURLConnection conn = null;
        try {
            String form = encodeForm(params);
            boolean get = method == METHOD_GET;
            // For example, the url "/p?a=1" with parameter b=2 becomes "/p?a=1&b=2", while "/p"
            // would become "/p?b=2". An empty form leaves the url unchanged.
            if (get && form.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + form;
            }
            conn = open(url, headers);
            if (get) {
                conn.setRequestMethod("GET");
            } else {
                byte[] body = form.getBytes(CHARSET);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // Fixed-length mode sends the exact Content-Length and streams the body without
                // buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            MHttpEntity entity = new MHttpEntity();
            entity.setStatus(conn.getResponseCode());
            entity.setData(readBody(conn));
            return entity;
        } catch (IOException e) {
            // Returning null on a network failure lets callers tell it apart from an HTTP error
            // status, whose body is still returned.
            LogUtil.i(TAG, "request failed " + url + " : " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 上传一个文件，返回应答文字；失败返回 null */
    public static String uploadFile(String url, String fileKey, Map<String, String> params, File file) {
        return upload(url, Collections.singletonList(fileKey), params, Collections.singletonList(file), null);
    }

    /** 上传一个文件，上传过程中报告进度百分比，返回应答文字；失败返回 null */
    public static String uploadFileWithProgress(String url, String fileKey, Map<String, String> params, File file,
            ProgressOutHttpEntity.ProgressListener listener) {
        return upload(url, Collections.singletonList(fileKey), params, Collections.singletonList(file), listener);
    }

    /** 上传多个文件，fileKeys 与 files 一一对应，报告总的进度百分比，返回应答文字；失败返回 null */
    public static String uploadFiles(String url, List<String> fileKeys, Map<String, String> params, List<File> files,
            ProgressOutHttpEntity.ProgressListener listener) {
        return upload(url, fileKeys, params, files, listener);
    }

    private static String upload(String url, List<String> fileKeys, Map<String, String> params, List<File> files,
            ProgressOutHttpEntity.ProgressListener listener) {
        HttpURLConnection conn = null;
        HttpEntity entity = null;
        try {
            // A random boundary keeps the marker from plausibly appearing inside file contents.
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            entity = multipart(boundary, fileKeys, params, files);
            if (listener != null) {
                // When a listener is given, the multipart entity is wrapped in
                // ProgressOutHttpEntity together with that listener, and the wrapper is what gets
                // written.
                entity = new ProgressOutHttpEntity(entity, listener);
            }
            conn = open(url, null);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The length from multipart is declared up front, so the bytes that writeTo produces
            // must match it exactly.
            conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            int code = conn.getResponseCode();
            // The reply text is read for error statuses too; the status code is only logged, so
            // callers see an error body as a normal string.
            String reply = new String(readBody(conn), CHARSET);
            LogUtil.i(TAG, "upload " + url + " -> " + code);
            return reply;
        } catch (IOException e) {
            LogUtil.i(TAG, "upload failed " + url + " : " + e);
            return null;
        } finally {
            // Closing the chained stream also closes any file streams not yet read, for example
            // when a write fails partway through.
            if (entity != null) {
                try {
                    // a progress wrapper hands on the multipart body's own stream
                    entity.getContent().close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** multipart/form-data 请求体：先是文字字段，再是各个文件，文件内容边发边读 */
    private static HttpEntity multipart(String boundary, List<String> fileKeys, Map<String, String> params,
            List<File> files) throws IOException {
        // Streams are sent in order: each file's header bytes, then that file's stream, and
        // finally the closing boundary.
        List<InputStream> parts = new ArrayList<InputStream>();
        long length = 0;
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Text fields are only collected here. They end up in front of the first file's
                // header, or in the tail when there are no files.
                text.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                        .append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
            }
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // fileKeys.get(i) names files.get(i), so both lists are expected to line up index by
            // index.
            text.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fileKeys.get(i))
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: ").append(contentType(file.getName())).append("\r\n\r\n");
            byte[] head = text.toString().getBytes(CHARSET);
            parts.add(new ByteArrayInputStream(head));
            // If a file cannot be opened, every stream opened so far is closed before the
            // exception is rethrown.
            try {
                parts.add(new FileInputStream(file));
            } catch (IOException e) {
                for (InputStream part : parts) {
                    try {
                        part.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
            // The length uses the file size at build time, which feeds the fixed-length mode.
            length += head.length + file.length();
            // The buffer restarts with the CRLF that ends the file's content, ahead of the next
            // boundary or the closing one.
            text.setLength(0);
            text.append("\r\n");
        }
        text.append("--").append(boundary).append("--\r\n");
        byte[] tail = text.toString().getBytes(CHARSET);
        parts.add(new ByteArrayInputStream(tail));
        length += tail.length;
        return new InputStreamEntity(new SequenceInputStream(Collections.enumeration(parts)), length);
    }

    private static String contentType(String name) {
        // Only the extension is checked, in lower case, so "A.PNG" gives image/png and an unknown
        // extension gives application/octet-stream.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    /** 读应答内容，出错的应答读错误流 */
    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        // Statuses of 400 and above are read from the error stream, which may be null; in that
        // case an empty array is returned.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    /** 表单编码，值为 null 的参数按空串提交 */
    private static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        // For example, {a="x y", b=null} encodes to "a=x+y&b=", since URLEncoder turns a space
        // into "+". Pair order follows the map's own iteration order.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }
}
