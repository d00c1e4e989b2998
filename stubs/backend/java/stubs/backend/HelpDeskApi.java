package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Backend stand-in for the help desk's server (helpdesk.example) as the help-desk SDK (com.cyvelix) calls it: end-user log-in with or
 * without password under an app id ("hd_apps", "hd_users"), the help centre's categories, forums and posts with
 * search, and the user's requests (tickets) with their comments and uploaded attachments. Answers are bare JSON
 * objects ({"user":..}, {"posts":[..]}, ...); a failure is HTTP 200 with {"error": code, "message": text}, which
 * the SDK shows. After log-in every call carries "Authorization: Basic base64(appid/jwttoken:token)".
 */
final class HelpDeskApi {
    private static final String HOST = "https://helpdesk.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private HelpDeskApi() {
    }

    static void register() {
        Backend.route("/api/mobileSdk/user", r -> login(r, true));
        Backend.route("/api/mobileSdk/UserWithoutPassword", r -> login(r, false));
        Backend.route("/api/mobileSdk/setting", HelpDeskApi::setting);
        Backend.route("/apiv2/categories.json", r -> signedIn(r, u -> answer("categories", sorted(Store.where("hd_categories", c -> true)), "categories")));
        Backend.route("/apiv2/categories/", r -> signedIn(r, u -> answer("forums",
                sorted(Store.where("hd_forums", f -> Store.is(f, "category_id", idIn(r, "/apiv2/categories/")))), "forums")));
        Backend.route("/apiv2/forums.json", r -> signedIn(r, u -> answer("forums", sorted(Store.where("hd_forums", f -> true)), "forums")));
        Backend.route("/apiv2/forums/", r -> signedIn(r, u -> answer("posts",
                posts(p -> Store.is(p, "forum_id", idIn(r, "/apiv2/forums/"))), "posts")));
        Backend.route("/apiv2/posts.json", r -> signedIn(r, u -> answer("posts", posts(p -> true), "posts")));
        Backend.route("/apiv2/posts/", r -> signedIn(r, u -> post(r)));
        Backend.route("/apiv2/requests.json", r -> signedIn(r, u -> "POST".equals(r.method) ? createRequest(r, u) : listRequests(u)));
        Backend.route("/apiv2/requests/", r -> signedIn(r, u -> request(r, u)));
        Backend.route("/apiv2/attachments.json", r -> signedIn(r, u -> upload(r, u)));
    }

    private interface UserHandler {
        Backend.Response handle(JsonObject user) throws Exception;
    }

    private static Backend.Response error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return Backend.Response.json(200, o);
    }

    private static Backend.Response json(int code, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return Backend.Response.json(code, o);
    }

    /** {"<key>": [...], "count": n}, each object with its "url" */
    private static Backend.Response answer(String key, List<JsonObject> items, String path) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(withUrl(item, path));
        }
        JsonObject o = new JsonObject();
        o.add(key, array);
        o.addProperty("count", items.size());
        return Backend.Response.json(200, o);
    }

    private static JsonObject withUrl(JsonObject item, String path) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("url", HOST + "/apiv2/" + path + "/" + item.get("id").getAsString() + ".json");
        return copy;
    }

    private static List<JsonObject> sorted(List<JsonObject> items) {
        items.sort(Comparator.comparingInt(o -> o.has("sort") ? o.get("sort").getAsInt() : 0));
        return items;
    }

    /** Published posts (no drafts), the top ones first, then newest first. */
    private static List<JsonObject> posts(java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> out = Store.where("hd_posts", p -> !p.get("is_draft").getAsBoolean() && test.test(p));
        out.sort(Comparator.comparing((JsonObject p) -> !p.get("is_top").getAsBoolean())
                .thenComparing(p -> p.get("created_at").getAsString(), Comparator.reverseOrder()));
        return out;
    }

    /** The first path segment after the prefix, without ".json": "/apiv2/forums/3/posts.json" gives "3". */
    private static String idIn(Backend.Request r, String prefix) {
        String rest = r.path.substring(prefix.length());
        int slash = rest.indexOf('/');
        String id = slash < 0 ? rest : rest.substring(0, slash);
        return id.endsWith(".json") ? id.substring(0, id.length() - 5) : id;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- end users ----

    private static Backend.Response login(Backend.Request r, boolean withPassword) {
        String appid = r.get("appid");
        JsonObject app = Store.find("hd_apps", "appid", appid);
        if (app == null) {
            return error("invalid_appid", "appid无效，请检查SDK的初始化参数");
        }
        String email = r.get("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("invalid_email", "邮箱格式不正确");
        }
        List<JsonObject> found = Store.where("hd_users", u -> Store.is(u, "appid", appid) && Store.is(u, "email", email));
        JsonObject user = found.isEmpty() ? null : found.get(0);
        if (withPassword) {
            if (user == null || !Store.is(user, "password", r.get("password"))) {
                return error("login_failed", "邮箱或密码错误");
            }
        } else if (user == null) {
            // the app vouches for its own users: an unknown e-mail becomes a new end user
            user = new JsonObject();
            user.addProperty("appid", appid);
            user.addProperty("email", email);
            user.addProperty("name", email.substring(0, email.indexOf('@')));
            user.addProperty("photo", "");
            user.addProperty("status", "1");
            Store.insert("hd_users", user);
        }
        if (!Store.is(user, "status", "1")) {
            return error("user_suspended", "该用户已被停用，请联系客服");
        }
        if (!user.has("jwttoken")) {
            user.addProperty("jwttoken", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "email", "name", "photo", "status", "jwttoken"}) {
            out.add(key, user.get(key));
        }
        out.addProperty("isJWTOverdue", false);
        return json(200, "user", out);
    }

    /** The user of the request's Basic "appid/jwttoken:token", or null. */
    private static JsonObject endUser(Backend.Request r) {
        String header = r.headers.get("authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int at = text.indexOf("/jwttoken:");
        if (at < 0) {
            return null;
        }
        String appid = text.substring(0, at);
        String token = text.substring(at + "/jwttoken:".length());
        List<JsonObject> found = Store.where("hd_users", u -> Store.is(u, "appid", appid) && Store.is(u, "jwttoken", token));
        return found.isEmpty() || !Store.is(found.get(0), "status", "1") ? null : found.get(0);
    }

    private static Backend.Response signedIn(Backend.Request r, UserHandler handler) throws Exception {
        JsonObject user = endUser(r);
        return user == null ? error("unauthorized", "登录已失效，请重新初始化") : handler.handle(user);
    }

    private static Backend.Response setting(Backend.Request r) {
        JsonObject app = Store.find("hd_apps", "appid", r.get("appid"));
        if (app == null) {
            return error("invalid_appid", "appid无效，请检查SDK的初始化参数");
        }
        JsonObject setting = new JsonObject();
        setting.add("name", app.get("name"));
        return json(200, "setting", setting);
    }

    // ---- help centre ----

    /** /apiv2/posts/search.json?query=.. or /apiv2/posts/{id}.json */
    private static Backend.Response post(Backend.Request r) {
        String id = idIn(r, "/apiv2/posts/");
        if ("search".equals(id)) {
            String query = r.get("query", "").trim().toLowerCase();
            return answer("posts", posts(p -> !query.isEmpty()
                    && (p.get("title").getAsString().toLowerCase().contains(query)
                    || p.get("content").getAsString().toLowerCase().contains(query))), "posts");
        }
        JsonObject post = Store.find("hd_posts", "id", id);
        if (post == null || post.get("is_draft").getAsBoolean()) {
            return error("not_found", "文档不存在");
        }
        return json(200, "post", withUrl(post, "posts"));
    }

    // ---- requests ----

    private static Backend.Response listRequests(JsonObject user) {
        List<JsonObject> mine = Store.where("hd_requests", q -> Store.is(q, "requester_id", user.get("id").getAsString()));
        mine.sort(Comparator.comparing((JsonObject q) -> q.get("created_at").getAsString()).reversed()
                .thenComparing(q -> -q.get("id").getAsInt()));
        return answer("requests", mine, "requests");
    }

    /** The "comment" of a body {"request":{...,"comment":{"content":..,"uploads":[tokens]}}}, or null. */
    private static JsonObject requestOf(Backend.Request r) {
        try {
            JsonObject body = Backend.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
            return body != null && body.has("request") ? body.getAsJsonObject("request") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Adds the user's comment to a request, with the attachments of its upload tokens; null when it has no text. */
    private static JsonObject addComment(JsonObject request, JsonObject body, JsonObject user) {
        JsonObject comment = body == null || !body.has("comment") ? null : body.getAsJsonObject("comment");
        String content = comment == null || !comment.has("content") ? "" : comment.get("content").getAsString();
        if (content.trim().isEmpty()) {
            return null;
        }
        JsonArray attachments = new JsonArray();
        if (comment.has("uploads")) {
            for (JsonElement token : comment.getAsJsonArray("uploads")) {
                List<JsonObject> found = Store.where("hd_attachments", a -> Store.is(a, "token", token.getAsString())
                        && Store.is(a, "owner_id", user.get("id").getAsString()));
                if (!found.isEmpty()) {
                    JsonObject attachment = found.get(0).deepCopy();
                    attachment.remove("owner_id");
                    attachments.add(attachment);
                }
            }
        }
        String time = now();
        JsonObject stored = new JsonObject();
        stored.addProperty("request_id", request.get("id").getAsString());
        stored.addProperty("content", content);
        stored.addProperty("html_content", "<p>" + content.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "<br/>") + "</p>");
        stored.addProperty("author_id", user.get("id").getAsString());
        stored.addProperty("author_name", user.get("name").getAsString());
        stored.addProperty("created_at", time);
        stored.add("attachments", attachments);
        Store.insert("hd_comments", stored);
        request.addProperty("updated_at", time);
        return stored;
    }

    private static Backend.Response createRequest(Backend.Request r, JsonObject user) {
        JsonObject body = requestOf(r);
        JsonObject request = new JsonObject();
        request.addProperty("id", Store.nextId("hd_requests"));
        String title = body != null && body.has("title") ? body.get("title").getAsString() : "";
        request.addProperty("title", title.isEmpty() ? "来自" + user.get("name").getAsString() + "的工单请求" : title);
        JsonObject comment = body == null ? null : body.getAsJsonObject("comment");
        request.addProperty("description", comment == null || !comment.has("content") ? "" : comment.get("content").getAsString());
        request.addProperty("type", "question");
        request.addProperty("status", "new");
        request.addProperty("priority", "normal");
        request.addProperty("requester_id", user.get("id").getAsString());
        request.add("assignee_id", null);
        request.add("organization_id", null);
        request.add("group_id", null);
        request.add("due_date", null);
        request.addProperty("created_at", now());
        if (addComment(request, body, user) == null) {
            return error("invalid_content", "反馈内容不能为空");
        }
        Store.insert("hd_requests", request);
        return json(201, "request", withUrl(request, "requests"));
    }

    /** GET /apiv2/requests/{id}/comments.json, PUT /apiv2/requests/{id}.json (a reply) */
    private static Backend.Response request(Backend.Request r, JsonObject user) {
        String id = idIn(r, "/apiv2/requests/");
        JsonObject request = Store.find("hd_requests", "id", id);
        if (request == null || !Store.is(request, "requester_id", user.get("id").getAsString())) {
            return error("not_found", "工单不存在");
        }
        if (r.path.endsWith("/comments.json")) {
            List<JsonObject> comments = Store.where("hd_comments", c -> Store.is(c, "request_id", id));
            comments.sort(Comparator.comparing(c -> c.get("created_at").getAsString()));
            return answer("comments", comments, "requests/" + id + "/comments");
        }
        if (!"PUT".equals(r.method)) {
            return json(200, "request", withUrl(request, "requests"));
        }
        if (Store.is(request, "status", "closed")) {
            return error("request_closed", "工单已关闭，不能再回复");
        }
        if (addComment(request, requestOf(r), user) == null) {
            return error("invalid_content", "回复内容不能为空");
        }
        request.addProperty("status", "open");
        return json(200, "request", withUrl(request, "requests"));
    }

    /** POST /apiv2/attachments.json?filename=..: the multipart file; its token goes into a comment's "uploads". */
    private static Backend.Response upload(Backend.Request r, JsonObject user) {
        if (r.files.isEmpty()) {
            return error("no_file", "没有收到文件");
        }
        Backend.Upload file = new ArrayList<>(r.files.values()).get(0);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", Store.nextId("hd_attachments"));
        attachment.addProperty("url", HOST + "/apiv2/attachments/" + attachment.get("id").getAsString() + ".json");
        attachment.addProperty("name", r.get("filename", file.fileName));
        attachment.addProperty("size", String.valueOf(file.data.length));
        attachment.addProperty("content_url", Store.saveUpload(file));
        attachment.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        attachment.addProperty("owner_id", user.get("id").getAsString());
        Store.insert("hd_attachments", attachment);
        JsonObject out = attachment.deepCopy();
        out.remove("owner_id");
        return json(201, "attachment", out);
    }
}
