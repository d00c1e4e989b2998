package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in routes: Consultations and chat data: friends, invitations, message records, scanned codes.
 * Friend invitations ("friend_invites") join two parties {"kind","id"}: a doctor or manager
 * (the signed-in side, by its doctor or manager id, as the app compares them) and a member (patient); status 0 is
 * pending, 5 accepted. "friend_qrcodes" are the members' friend codes, "qr_logins" the web log-in codes waiting for a
 * scan, "informations" the message records of each account (user_id; type "1" system, "2" information).
 */
final class ConsultApi {
    private ConsultApi() {
    }

    static void register() {
        Backend.route("/api/friend/invite", AccountApi.signedIn((r, user) -> {
            JsonObject me = partyOf(user);
            List<JsonObject> invites = Store.where("friend_invites", i -> isParty(i, "from", me) || isParty(i, "to", me));
            invites.sort(Comparator.comparingInt((JsonObject i) -> i.get("id").getAsInt()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject invite : invites) {
                list.add(inviteBean(invite));
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/friend/search", AccountApi.signedIn((r, user) -> {
            if (!r.get("mobile", "").matches("1\\d{10}")) {
                return Backend.fail("400", "请输入正确的手机号");
            }
            JsonObject member = Store.find("members", "mobile", r.get("mobile"));
            return member == null ? Backend.fail("404", "该手机号还没有注册") : Backend.ok(member);
        }));
        Backend.route("/api/friend/add", AccountApi.signedIn((r, user) -> {
            JsonObject member = Store.find("members", "mobile", r.get("mobile"));
            if (member == null) {
                return Backend.fail("404", "该手机号还没有注册");
            }
            return invite(partyOf(user), member, r.get("remark", ""));
        }));
        Backend.route("/api/friend/qrcode-add", AccountApi.signedIn((r, user) -> {
            JsonObject code = Store.find("friend_qrcodes", "href", r.get("href"));
            JsonObject member = code == null ? null : Store.find("members", "id", code.get("member_id").getAsInt());
            if (member == null) {
                return Backend.fail("404", "二维码已失效");
            }
            invite(partyOf(user), member, "扫码添加");
            return Backend.ok(member);
        }));
        Backend.route("/api/friend/agree", AccountApi.signedIn((r, user) -> {
            JsonObject invite = Store.find("friend_invites", "id", r.get("invite_id"));
            if (invite == null || !isParty(invite, "to", partyOf(user))) {
                return Backend.fail("404", "好友邀请不存在");
            }
            if (invite.get("status").getAsInt() != 0) {
                return Backend.fail("400", "已经是好友了");
            }
            invite.addProperty("status", 5);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/friend/match", AccountApi.signedIn((r, user) -> {
            String[] names = r.get("name", "").split(",", -1);
            String[] mobiles = r.get("mobile", "").split(",", -1);
            JsonObject me = partyOf(user);
            JsonArray list = new JsonArray();
            for (int i = 0; i < mobiles.length; i++) {
                JsonObject member = Store.find("members", "mobile", mobiles[i]);
                if (mobiles[i].isEmpty() || member != null && friendsOf(me, member)) {
                    continue;
                }
                JsonObject contact = new JsonObject();
                contact.addProperty("realname", member != null ? member.get("realname").getAsString()
                        : i < names.length ? names[i] : "");
                contact.addProperty("mobile", mobiles[i]);
                contact.addProperty("avatar", member != null ? member.get("avatar").getAsString() : "");
                contact.addProperty("is_register", member != null ? 1 : 0);
                list.add(contact);
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/friend/easemob", AccountApi.signedIn((r, user) -> {
            JsonObject member = Store.find("members", "easemobusername", r.get("easemob_username"));
            return member == null ? Backend.fail("404", "用户不存在") : Backend.ok(member);
        }));
        Backend.route("/api/qr-login", AccountApi.signedIn((r, user) -> {
            JsonObject login = Store.find("qr_logins", "qr_code", r.get("qr_code"));
            if (login == null || !Store.is(login, "state", "waiting")) {
                return Backend.fail("404", "二维码已失效，请刷新网页后重新扫描");
            }
            login.addProperty("state", "confirmed");
            login.addProperty("user_id", user.get("id").getAsInt());
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/graphic/start", AccountApi.signedIn((r, user) -> {
            JsonObject order = Store.find("orders", "id", r.get("order_id"));
            JsonObject doctor = AccountApi.doctorOf(user);
            JsonObject item = order == null ? null : order.getAsJsonArray("order_item").get(0).getAsJsonObject();
            if (item == null || doctor == null || !Store.is(order, "doctor_id", doctor.get("id").getAsInt())) {
                return Backend.fail("404", "订单不存在");
            }
            // the order's status is its items' status (as the order routes keep it)
            if (item.get("type").getAsInt() != 2 || order.get("status").getAsInt() != 4) {
                return Backend.fail("400", "订单状态不正确");
            }
            order.addProperty("status", 6);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/information/list", AccountApi.signedIn((r, user) -> {
            String type = r.get("type", "");
            List<JsonObject> all = Store.where("informations", m -> Store.is(m, "user_id", user.get("id").getAsInt())
                    && (type.isEmpty() || Store.is(m, "type", type)));
            all.sort(Comparator.comparing((JsonObject m) -> m.get("created_at").getAsString()).reversed());
            int size = Math.max(1, r.getInt("page_size", 10));
            JsonArray list = new JsonArray();
            for (JsonObject m : Store.page(all, r.getInt("page_index", 1), size)) {
                list.add(m);
            }
            JsonObject data = new JsonObject();
            data.addProperty("pagecount", (all.size() + size - 1) / size);
            data.add("list", list);
            return Backend.ok(data);
        }));
        Backend.route("/api/information/read", AccountApi.signedIn((r, user) -> {
            JsonObject message = Store.find("informations", "id", r.get("id"));
            if (message == null || !Store.is(message, "user_id", user.get("id").getAsInt())) {
                return Backend.fail("404", "消息不存在");
            }
            message.addProperty("read", 1);
            return Backend.ok(new JsonObject());
        }));
        // seen: the account has been shown its message records (the new-message count), apart from opening each one
        Backend.route("/api/information/all-read", AccountApi.signedIn((r, user) -> {
            for (JsonObject m : Store.where("informations", m -> Store.is(m, "user_id", user.get("id").getAsInt()))) {
                m.addProperty("seen", 1);
            }
            return Backend.ok(new JsonObject());
        }));
    }

    /** The signed-in side of a friendship: the account's doctor, else its manager. */
    private static JsonObject partyOf(JsonObject user) {
        JsonObject doctor = AccountApi.doctorOf(user);
        JsonObject manager = doctor == null ? AccountApi.managerOf(user) : null;
        JsonObject party = new JsonObject();
        party.addProperty("kind", doctor != null ? "doctor" : "manager");
        party.addProperty("id", (doctor != null ? doctor : manager).get("id").getAsInt());
        return party;
    }

    private static JsonObject memberParty(JsonObject member) {
        JsonObject party = new JsonObject();
        party.addProperty("kind", "member");
        party.addProperty("id", member.get("id").getAsInt());
        return party;
    }

    private static boolean isParty(JsonObject invite, String side, JsonObject party) {
        return invite.getAsJsonObject(side).equals(party);
    }

    private static boolean friendsOf(JsonObject me, JsonObject member) {
        JsonObject other = memberParty(member);
        return !Store.where("friend_invites", i -> Store.is(i, "status", 5)
                && (isParty(i, "from", me) && isParty(i, "to", other) || isParty(i, "from", other) && isParty(i, "to", me)))
                .isEmpty();
    }

    /** A pending invitation from me to the member (a repeated one only takes the new remark). */
    private static Backend.Response invite(JsonObject me, JsonObject member, String remark) {
        if (friendsOf(me, member)) {
            return Backend.fail("400", "对方已经是您的好友");
        }
        JsonObject to = memberParty(member);
        List<JsonObject> pending = Store.where("friend_invites",
                i -> Store.is(i, "status", 0) && isParty(i, "from", me) && isParty(i, "to", to));
        JsonObject invite = pending.isEmpty() ? new JsonObject() : pending.get(0);
        invite.add("from", me);
        invite.add("to", to);
        invite.addProperty("status", 0);
        invite.addProperty("remark", remark);
        if (pending.isEmpty()) {
            Store.insert("friend_invites", invite);
        }
        return Backend.ok(new JsonObject());
    }

    /** FriendInvitationBean: user_id is the sender's id, user and target are MemberBeans. */
    private static JsonObject inviteBean(JsonObject invite) {
        JsonObject bean = new JsonObject();
        bean.add("id", invite.get("id"));
        bean.add("user_id", invite.getAsJsonObject("from").get("id"));
        bean.add("status", invite.get("status"));
        bean.add("remark", invite.get("remark"));
        bean.add("user", memberBean(invite.getAsJsonObject("from")));
        bean.add("target", memberBean(invite.getAsJsonObject("to")));
        return bean;
    }

    private static JsonObject memberBean(JsonObject party) {
        String kind = party.get("kind").getAsString();
        JsonObject record = Store.find(kind + "s", "id", party.get("id").getAsInt());
        if ("member".equals(kind)) {
            return record;
        }
        JsonObject bean = new JsonObject();
        bean.add("id", party.get("id"));
        for (String field : new String[]{"realname", "mobile", "avatar", "easemobusername"}) {
            bean.add(field, record.get(field));
        }
        return bean;
    }

}
