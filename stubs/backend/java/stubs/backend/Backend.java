/*
 * Backend.start resets Store on every call, but registers the routes and opens both sockets only
 * on the first call. serve turns each exchange into a Request through read: query fields first,
 * then the body parsed as multipart, JSON or form, so a body field replaces a query field with the
 * same name. It then picks the exact route or the longest registered prefix, and runs the handler
 * while holding the Store class lock. ok and fail always answer HTTP 200 and carry the API status
 * in the body. Only an unmatched path (404) or a thrown exception (500) changes the HTTP code.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (and the help-desk and chat servers): one HTTP server on port 80 and one
 * HTTPS server on 443 for every host name in stubs/hosts. Requests are routed by path to the handlers that the
 * modules register; the data lives in {@link Store}, seeded from stubs/backend/seed/*.json.
 */
public final class Backend {

    /** A request as the handlers see it: form, query and multipart fields in one map, uploaded files apart. */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String host, String path, String query) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The signed-in user of the request's access_token, or null. */
        public JsonObject user() {
            return Auth.userOf(get("access_token"));
        }
    }

    public static final class Upload {
        public final String fileName, contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static final class Response {
        final int code;
        final String contentType;
        final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Response(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    private static final List<String> PREFIXES = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;

    private Backend() {
    }

    /** Starts the servers once per JVM and (re)loads the seed data. */
    public static synchronized void start() throws Exception {
        Store.reset();
        if (http != null) {
            return;
        }
        Modules.registerAll();
        // The address is a setting so that several test runs can share one machine (127.0.0.x, with a hosts file each).
        java.net.InetAddress address = java.net.InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", Backend::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", Backend::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Registers a handler for a path; a path ending in "/" also takes every path below it (the longest wins). */
    public static void route(String path, Handler handler) {
        if (ROUTES.put(path, handler) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
        if (path.endsWith("/")) {
            PREFIXES.add(path);
        }
    }

    /** The answer most of the app's API gives: status "200", msg and data. */
    public static Response ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        o.addProperty("msg", "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return Response.json(200, o);
    }

    /** An error in the same frame: status is the API's own code, msg is shown to the user. */
    public static Response fail(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return Response.json(200, o);
    }

    static Response notSignedIn() {
        return fail("401", "请重新登录");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(Store.file("server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = ROUTES.get(request.path);
            if (handler == null) {
                String longest = "";
                for (String prefix : PREFIXES) {
                    if (request.path.startsWith(prefix) && prefix.length() > longest.length()) {
                        longest = prefix;
                    }
                }
                handler = ROUTES.get(longest);
            }
            if (handler == null) {
                response = Response.json(404, "{\"status\":\"404\",\"msg\":\"not found\"}");
            } else {
                // One request at a time against the store, so that nobody reads it half-changed.
                synchronized (Store.class) {
                    response = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.json(500, "{\"status\":\"500\",\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                rawQuery == null ? "" : rawQuery);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(request.query, request.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buffer);
        request.body = buffer.toByteArray();
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(request, type);
        } else if (type.startsWith("application/json") || (request.body.length > 0 && request.body[0] == '{')) {
            JsonObject o = GSON.fromJson(new String(request.body, StandardCharsets.UTF_8), JsonObject.class);
            if (o != null) {
                o.entrySet().forEach(e -> request.params.put(e.getKey(),
                        e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            }
        } else {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notEncoded) {
            return text;
        }
    }

    /** multipart/form-data: text parts go to params, file parts to files. */
    static final class Multipart {
        static void parse(Request request, String contentType) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] body = request.body;
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headerEnd);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    String type = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    request.files.put(name, new Upload(fileName, type, data));
                } else if (name != null) {
                    request.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String name) {
            String key = name + "=\"";
            int i = headers.indexOf("; " + key);
            if (i < 0) {
                return null;
            }
            int from = i + 2 + key.length();
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
