package stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in, OAuth's password grant at /oauth/auth: checks the account's password and issues an access token with an expiry.
 * Every request that needs a user reads it back from its access_token.
 */
public final class Auth {
    /** Seconds a new token lives; a test may shorten it. */
    public static volatile int expiresIn = 7200;
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();

    private static final class Token {
        final int userId;
        final long expiresAt;
        final String client;

        Token(int userId, long expiresAt, String client) {
            this.userId = userId;
            this.expiresAt = expiresAt;
            this.client = client;
        }
    }

    private Auth() {
    }

    static void clear() {
        TOKENS.clear();
        expiresIn = 7200;
    }

    static void register() {
        Backend.route("/oauth/auth", Auth::token);
    }

    static Backend.Response token(Backend.Request r) {
        if (!"password".equals(r.get("grant_type"))) {
            return Backend.Response.json(400, "{\"status\":\"400\",\"msg\":\"unsupported grant_type\"}");
        }
        JsonObject user = Store.find("users", "username", r.get("username"));
        if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
            return Backend.Response.json(400, "{\"status\":\"400\",\"msg\":\"账号或密码错误\"}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, new Token(user.get("id").getAsInt(), System.currentTimeMillis() + expiresIn * 1000L,
                r.get("client_id", "")));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", expiresIn);
        o.addProperty("token_type", "Bearer");
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        return Backend.Response.json(200, o);
    }

    /** Ends a token (log-out). */
    static void revoke(String token) {
        if (token != null) {
            TOKENS.remove(token);
        }
    }

    /** The OAuth client a live token was issued to (the app's doctor or manager side), or null. */
    public static String clientOf(String token) {
        Token t = token == null ? null : TOKENS.get(token);
        return t == null || t.expiresAt < System.currentTimeMillis() ? null : t.client;
    }

    /** The user a live token belongs to, or null for no, an unknown or an expired token. */
    public static JsonObject userOf(String token) {
        Token t = token == null ? null : TOKENS.get(token);
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return Store.find("users", "id", t.userId);
    }
}
