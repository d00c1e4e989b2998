package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in routes: article channels ("article_types", type 2 information, 4 help centre) and their articles
 * ("articles", public content, read without signing in), the article pages, app version info ("app_versions") with
 * the installation files, and the signed-in user's heartbeats ("heartbeats").
 */
final class ContentApi {
    private ContentApi() {
    }

    static void register() {
        Backend.route("/api/article/type-list", ContentApi::types);
        Backend.route("/api/article/list", ContentApi::articles);
        Backend.route("/preview/article/details/", ContentApi::page);
        Backend.route("/help/", ContentApi::helpPage);
        Backend.route("/preview/doctor/desc-qrcode", ContentApi::helpPage);
        Backend.route("/preview/", ContentApi::preview);
        Backend.route("/api/preview/", ContentApi::preview);
        Backend.route("/api/version/check", ContentApi::version);
        Backend.route("/download/", ContentApi::download);
        Backend.route("/api/heart/add", AccountApi.signedIn((r, user) -> {
            JsonObject beat = new JsonObject();
            beat.addProperty("user_id", user.get("id").getAsInt());
            beat.addProperty("type", r.getInt("type", 0));
            beat.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return Backend.ok(Store.insert("heartbeats", beat));
        }));
    }

    /** The channels of a kind, each with the publishing time of its newest article (the app's red dot). */
    private static Backend.Response types(Backend.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject type : Store.where("article_types", t -> Store.is(t, "type", r.get("type")))) {
            JsonObject o = new JsonObject();
            o.add("id", type.get("id"));
            o.add("name", type.get("name"));
            List<JsonObject> articles = published(type.get("id").getAsInt(), null);
            o.addProperty("last_public_time", articles.isEmpty() ? "" : articles.get(0).get("public_time").getAsString());
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** A channel's articles, newest first: the num published before public_time (no time: the newest num). */
    private static Backend.Response articles(Backend.Request r) {
        int typeId = r.getInt("type_id", 0);
        if (Store.find("article_types", "id", typeId) == null) {
            return Backend.fail("404", "栏目不存在");
        }
        String cursor = r.get("public_time", "");
        List<JsonObject> articles = published(typeId, cursor.isEmpty() || "null".equals(cursor) ? null : time(cursor));
        int num = Math.max(1, r.getInt("num", 10));
        JsonArray list = new JsonArray();
        for (JsonObject a : articles.subList(0, Math.min(num, articles.size()))) {
            JsonObject o = a.deepCopy();
            o.remove("content");
            o.remove("type_id");
            list.add(o);
        }
        return Backend.ok(list);
    }

    private static List<JsonObject> published(int typeId, String before) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<JsonObject> list = Store.where("articles", a -> {
            String t = time(a.get("public_time").getAsString());
            return Store.is(a, "type_id", typeId) && (before == null ? t.compareTo(now) <= 0 : t.compareTo(before) < 0);
        });
        list.sort(Comparator.comparing((JsonObject a) -> time(a.get("public_time").getAsString())).reversed());
        return list;
    }

    /** "2024/05/10 09:30:00" (the app's cursor) and "2024-05-10 09:30:00" compare alike. */
    private static String time(String text) {
        return text.trim().replace('/', '-');
    }

    /** The page an article opens in. */
    private static Backend.Response page(Backend.Request r) {
        JsonObject a = Store.find("articles", "id", r.path.substring("/preview/article/details/".length()));
        if (a == null) {
            return new Backend.Response(404, "text/html; charset=utf-8",
                    "<html><body><p>文章不存在</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body><h1>"
                + a.get("title").getAsString() + "</h1><p>" + a.get("source").getAsString() + " " + a.get("public_time").getAsString()
                + "</p><p>" + a.get("content").getAsString() + "</p></body></html>";
        return new Backend.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The newest version published for the platform (the app compares it with its own). */
    private static Backend.Response version(Backend.Request r) {
        JsonObject newest = null;
        for (JsonObject v : Store.where("app_versions", v -> Store.is(v, "type", r.get("type")))) {
            if (newest == null || compare(v.get("version").getAsString(), newest.get("version").getAsString()) > 0) {
                newest = v;
            }
        }
        if (newest == null) {
            return Backend.fail("404", "暂无版本信息");
        }
        JsonObject o = new JsonObject();
        for (String field : new String[]{"version", "version_url", "remark", "force_update"}) {
            o.add(field, newest.get(field));
        }
        return Backend.ok(o);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The installation file of a published version: "size" bytes beginning with the zip signature and the version. */
    private static Backend.Response download(Backend.Request r) {
        JsonObject v = Store.where("app_versions", o -> o.get("version_url").getAsString().endsWith(r.path)).stream()
                .findFirst().orElse(null);
        if (v == null) {
            return Backend.Response.json(404, "{\"status\":\"404\",\"msg\":\"not found\"}");
        }
        byte[] file = new byte[v.get("size").getAsInt()];
        byte[] head = ("PK\u0003\u0004" + v.get("version").getAsString()).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, file, 0, Math.min(head.length, file.length));
        return new Backend.Response(200, "application/vnd.android.package-archive", file);
    }

    /** The app's help and agreement pages and the QR code's explanation ("help_pages": path, title, body). */
    private static Backend.Response helpPage(Backend.Request r) {
        JsonObject help = Store.find("help_pages", "path", r.path);
        return help == null ? html(404, "页面不存在", "")
                : html(200, help.get("title").getAsString(), help.get("body").getAsString());
    }

    /**
     * The public pages the app links to (/preview/{kind}/.../{id}): the stored record of that kind shown as a page.
     */
    private static Backend.Response preview(Backend.Request r) {
        String[] parts = r.path.split("/");
        String id = parts[parts.length - 1];
        String kind = r.path.contains("/service/") ? "doctor_services" : r.path.contains("/clinic/") ? "clinics"
                : r.path.contains("/doctor-cancel/") || r.path.contains("/invite-doctor/") ? "doctors"
                : r.path.contains("/invite-admin/") ? "managers" : r.path.contains("/invite-partner/") ? "doctor_services" : null;
        JsonObject record = kind == null ? null : Store.find(kind, "id", id);
        if (record == null) {
            return html(404, "页面不存在", "");
        }
        StringBuilder body = new StringBuilder();
        for (String key : new String[] {"name", "service_name", "realname", "title", "hospital", "descriptions", "price",
                "unit", "phone", "address"}) {
            if (record.has(key) && record.get(key).isJsonPrimitive() && !record.get(key).getAsString().isEmpty()) {
                body.append("<p class=\"").append(key).append("\">").append(escape(record.get(key).getAsString())).append("</p>");
            }
        }
        String title = record.has("name") ? record.get("name").getAsString()
                : record.has("service_name") ? record.get("service_name").getAsString() : record.get("realname").getAsString();
        return html(200, escape(title), body.toString());
    }

    private static Backend.Response html(int code, String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
        return new Backend.Response(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
