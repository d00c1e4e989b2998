package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for the chat server's login (chat.example/chat/login): checks a chat account of the collection "chat_accounts"
 * ({"username","password", optional "groups"}) and answers the account's name and groups.
 */
final class ChatApi {
    private ChatApi() {
    }

    static void register() {
        Backend.route("/chat/login", r -> {
            JsonObject account = Store.find("chat_accounts", "username", r.get("username"));
            if (account == null || !account.get("password").getAsString().equals(r.get("password"))) {
                return Backend.fail("401", "聊天账号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("username", account.get("username").getAsString());
            data.add("groups", account.has("groups") ? account.get("groups") : new JsonArray());
            return Backend.ok(data);
        });
    }
}
