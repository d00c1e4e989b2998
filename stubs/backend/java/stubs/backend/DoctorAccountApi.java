package stubs.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Backend stand-in routes: the doctor's account: profile edits, avatars, certification files ("qualifications"), the
 * wallet (banks, bound "bank_cards", withdrawals written to ManagerAccountApi's "revenues"), gifts ("gifts", claims in
 * "gift_claims"), fans ("attentions" of members), the QR image and preview page, service status and grab-order push.
 */
final class DoctorAccountApi {
    static final String[] PROFILE = {"realname", "title", "hospital", "descriptions", "enabled", "country", "province",
            "city", "district", "address", "latitude", "longitude", "superioritys", "winning"};

    private DoctorAccountApi() {
    }

    static void register() {
        Backend.route("/api/doctor/edit", AccountApi.signedIn(DoctorAccountApi::edit));
        Backend.route("/api/doctor/online-status", doctor((r, doctor) -> {
            int online = r.getInt("im_online", -1);
            if (online < 0 || online > 2) {
                return Backend.fail("400", "服务状态不合法");
            }
            doctor.addProperty("im_online", online);
            JsonObject data = new JsonObject();
            data.addProperty("im_online", online);
            return Backend.ok(data);
        }));
        Backend.route("/api/fast/push-on", doctor((r, doctor) -> {
            int on = r.getInt("push_on", -1);
            if (on != 0 && on != 1 || !Store.is(doctor, "id", r.get("doctor_id"))) {
                return Backend.fail("400", "参数错误");
            }
            doctor.addProperty("push_on", on);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/user/qualification", doctor((r, doctor) -> {
            JsonArray list = new JsonArray();
            for (JsonObject q : Store.where("qualifications", q -> Store.is(q, "doctor_id", doctor.get("id").getAsInt()))) {
                JsonObject item = new JsonObject();
                item.add("type", q.get("type"));
                item.add("state", q.get("state"));
                item.add("file_url", q.get("file_url"));
                list.add(item);
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/user/apply-verfity", doctor(DoctorAccountApi::applyVerify));
        Backend.route("/api/user/setidcard", doctor((r, doctor) -> {
            String number = r.get("id_number", "");
            if (!number.matches("\\d{15}|\\d{17}[\\dxX]")) {
                return Backend.fail("400", "身份证号格式不正确");
            }
            if (Store.is(doctor, "publish", 15)) {
                return Backend.fail("403", "信息审核通过后不能修改");
            }
            doctor.addProperty("id_number", number);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/bank/list", r -> Backend.ok(Store.list("banks")));
        Backend.route("/api/account/list-bankcard", AccountApi.signedIn((r, user) -> {
            List<JsonObject> cards = Store.where("bank_cards", c -> Store.is(c, "user_id", user.get("id").getAsInt()));
            if (cards.isEmpty()) {
                return Backend.fail("404", "您还未绑定银行卡");
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : cards) {
                JsonObject item = new JsonObject();
                item.add("bank_code", c.get("bank_code"));
                item.add("bank_card", c.get("bank_card"));
                item.add("realname", c.get("realname"));
                list.add(item);
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/account/mention", AccountApi.signedIn(DoctorAccountApi::withdraw));
        Backend.route("/api/gift/list", doctor((r, doctor) -> {
            JsonArray list = new JsonArray();
            for (JsonObject gift : Store.where("gifts", g -> true)) {
                JsonObject item = gift.deepCopy();
                item.addProperty("receive", claimOf(doctor, gift.get("id").getAsInt(), gift.get("type").getAsInt()) == null ? 0 : 1);
                list.add(item);
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/gift/details", doctor((r, doctor) -> {
            JsonObject claim = claimOf(doctor, r.getInt("id", 0), r.getInt("type", 0));
            return claim == null ? Backend.fail("404", "礼品尚未领取") : Backend.ok(claim);
        }));
        Backend.route("/api/gift/create", doctor(DoctorAccountApi::claimGift));
        Backend.route("/api/attention/doctor/list", doctor((r, doctor) -> {
            String name = r.get("name", "");
            List<JsonObject> fans = new ArrayList<>();
            for (JsonObject a : Store.where("attentions", a -> Store.is(a, "doctor_id", doctor.get("id").getAsInt()))) {
                JsonObject member = Store.find("members", "id", a.get("member_id").getAsInt());
                if (member != null && member.get("realname").getAsString().contains(name)) {
                    fans.add(member);
                }
            }
            int size = Math.max(1, r.getInt("page_size", 10));
            JsonArray list = new JsonArray();
            for (JsonObject m : Store.page(fans, r.getInt("page_index", 1), size)) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"id", "realname", "mobile", "avatar", "verified"}) {
                    item.add(key, m.get(key));
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("pagecount", (fans.size() + size - 1) / size);
            data.add("list", list);
            return Backend.ok(data);
        }));
        Backend.route("/api/qrcode/", DoctorAccountApi::qrImage);
        Backend.route("/preview/doctor/", DoctorAccountApi::preview);
    }

    interface DoctorHandler {
        Backend.Response handle(Backend.Request request, JsonObject doctor) throws Exception;
    }

    /** A handler for a signed-in doctor: the doctor record of the token's user. */
    static Backend.Handler doctor(DoctorHandler handler) {
        return AccountApi.signedIn((r, user) -> {
            JsonObject doctor = AccountApi.doctorOf(user);
            return doctor == null ? Backend.fail("404", "您还不是医生") : handler.handle(r, doctor);
        });
    }

    /** The profile fields the app resends; a manager may edit a doctor of his clinics; no doctor_id: his own name. */
    private static Backend.Response edit(Backend.Request r, JsonObject user) {
        if (r.get("doctor_id", "").isEmpty()) {
            JsonObject manager = AccountApi.managerOf(user);
            if (manager == null || r.get("realname", "").trim().isEmpty()) {
                return Backend.fail("400", "参数错误");
            }
            manager.addProperty("realname", r.get("realname").trim());
            return Backend.ok(manager);
        }
        JsonObject doctor = Store.find("doctors", "id", r.get("doctor_id"));
        boolean own = doctor != null && Store.is(doctor, "user_id", user.get("id").getAsInt());
        if (!own && !(doctor != null && managed(user, doctor))) {
            return Backend.fail("404", "医生不存在");
        }
        if (Store.is(doctor, "publish", 15)) {
            return Backend.fail("403", "信息审核通过后不能修改");
        }
        if (r.params.containsKey("realname") && r.get("realname").trim().isEmpty()) {
            return Backend.fail("400", "姓名不能为空");
        }
        for (String key : PROFILE) {
            if (r.params.containsKey(key)) {
                doctor.addProperty(key, r.get(key));
            }
        }
        if (r.params.containsKey("projects")) {
            StringBuilder names = new StringBuilder();
            for (String id : r.get("projects").split(",")) {
                JsonObject project = Store.find("projects", "id", id.trim());
                if (project != null) {
                    names.append(names.length() == 0 ? "" : ",").append(project.get("name").getAsString());
                }
            }
            doctor.addProperty("projects", r.get("projects"));
            doctor.addProperty("projectid", r.get("projects"));
            doctor.addProperty("projectname", names.toString());
        }
        return Backend.ok(doctor);
    }

    /**
     * An avatar upload (IconDetailsActivity): type 0 with doctor_id sets the signed-in doctor's own avatar, type 1 with
     * doctor_id a doctor's of the manager's clinics, no doctor_id the manager's own; answers avatar and type too.
     */
    static Backend.Response avatar(Backend.Request r, JsonObject data) {
        JsonObject user = r.user();
        if (user == null) {
            return Backend.notSignedIn();
        }
        int type = r.getInt("type", -1);
        JsonObject owner;
        if (r.get("doctor_id", "").isEmpty()) {
            owner = type == 0 ? AccountApi.managerOf(user) : null;
        } else {
            JsonObject doctor = Store.find("doctors", "id", r.get("doctor_id"));
            owner = doctor != null && (type == 0 ? Store.is(doctor, "user_id", user.get("id").getAsInt()) : type == 1 && managed(user, doctor))
                    ? doctor : null;
        }
        if (owner == null) {
            return Backend.fail("403", "无权修改该头像");
        }
        owner.add("avatar", data.get("image_href"));
        data.add("avatar", data.get("image_href"));
        data.addProperty("type", type);
        return Backend.ok(data);
    }

    /** Whether the doctor works at one of the clinics the user manages. */
    static boolean managed(JsonObject user, JsonObject doctor) {
        return AccountApi.clinicsOf(user).stream().anyMatch(c -> !Store.where("clinic_doctors",
                l -> Store.is(l, "clinic_id", c.get("id").getAsInt()) && Store.is(l, "doctor_id", doctor.get("id").getAsInt())).isEmpty());
    }

    /** A certification file of one type: a picture address submits it for review, an empty one withdraws it. */
    private static Backend.Response applyVerify(Backend.Request r, JsonObject doctor) {
        int type = r.getInt("type", -1);
        int doctorId = doctor.get("id").getAsInt();
        if (!Store.is(doctor, "id", r.get("doctor_id")) || !Arrays.asList(0, 3, 6, 9, 11, 12, 13).contains(type)) {
            return Backend.fail("400", "参数错误");
        }
        if (Store.is(doctor, "publish", 15)) {
            return Backend.fail("403", "信息审核通过后，证明文件不能修改");
        }
        String href = r.get("img_href", "");
        if (type == 0 || type >= 12) {
            doctor.addProperty("sx_level", href.isEmpty() && type != 0 && Store.is(doctor, "sx_level", type) ? 0 : type);
        }
        Store.remove("qualifications", q -> Store.is(q, "doctor_id", doctorId) && Store.is(q, "type", type));
        if (!href.isEmpty()) {
            JsonObject q = new JsonObject();
            q.addProperty("doctor_id", doctorId);
            q.addProperty("type", type);
            q.addProperty("state", "5");
            q.addProperty("file_url", href);
            Store.insert("qualifications", q);
        }
        return Backend.ok(new JsonObject());
    }

    /** A withdrawal from the wallet of the side signed in: checked, taken off the balance, kept as a revenue record. */
    private static Backend.Response withdraw(Backend.Request r, JsonObject user) {
        boolean manager = "MANAGER_CLIENT_ID".equals(Auth.clientOf(r.get("access_token")));
        JsonObject owner = manager ? AccountApi.managerOf(user) : AccountApi.doctorOf(user);
        if (owner == null) {
            return Backend.fail("404", "账户不存在");
        }
        String name = r.get("realname", "").trim();
        String card = r.get("bank_card", "").trim();
        BigDecimal money;
        try {
            money = new BigDecimal(r.get("money", ""));
        } catch (NumberFormatException e) {
            return Backend.fail("400", "提现金额不合法");
        }
        BigDecimal balance = owner.get("balance").getAsBigDecimal();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return Backend.fail("400", "收款人姓名不合法");
        } else if (Store.find("banks", "bank_code", r.get("bank_code")) == null) {
            return Backend.fail("400", "请选择所在银行");
        } else if (!card.matches("\\d{16,19}")) {
            return Backend.fail("400", "银行卡号不合法");
        } else if (money.scale() > 2 || money.compareTo(BigDecimal.TEN) < 0 || money.compareTo(BigDecimal.valueOf(5000)) > 0) {
            return Backend.fail("400", "提现金额须在10元至5000元之间");
        } else if (money.compareTo(balance) > 0) {
            return Backend.fail("400", "余额不足");
        }
        owner.addProperty("balance", balance.subtract(money));
        JsonObject revenue = new JsonObject();
        revenue.addProperty("owner", manager ? "manager" : "doctor");
        revenue.addProperty("owner_id", owner.get("id").getAsString());
        revenue.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        revenue.addProperty("money", money);
        revenue.addProperty("minus", "-");
        revenue.addProperty("type", 4);
        revenue.addProperty("state", 5);
        revenue.addProperty("remark", "");
        revenue.addProperty("service_type", "");
        revenue.addProperty("user_name", "");
        Store.list("revenues").add(revenue);
        Store.remove("bank_cards", c -> Store.is(c, "user_id", user.get("id").getAsInt()));
        JsonObject bound = new JsonObject();
        bound.addProperty("user_id", user.get("id").getAsInt());
        bound.addProperty("bank_code", r.get("bank_code"));
        bound.addProperty("bank_card", card);
        bound.addProperty("realname", name);
        Store.insert("bank_cards", bound);
        return Backend.ok(new JsonObject());
    }

    private static JsonObject claimOf(JsonObject doctor, int giftId, int type) {
        return Store.where("gift_claims", c -> Store.is(c, "doctor_id", doctor.get("id").getAsInt())
                && Store.is(c, "gift_id", giftId) && Store.is(c, "type", type)).stream().findFirst().orElse(null);
    }

    /** A gift claimed once per doctor, by a doctor whose information passed review, to a full address. */
    private static Backend.Response claimGift(Backend.Request r, JsonObject doctor) {
        int giftId = r.getInt("id", 0);
        int type = r.getInt("type", 0);
        if (Store.where("gifts", g -> Store.is(g, "id", giftId) && Store.is(g, "type", type)).isEmpty()) {
            return Backend.fail("404", "礼品不存在");
        } else if (!Store.is(doctor, "publish", 15)) {
            return Backend.fail("403", "您的信息当前未审核通过，无法领取");
        } else if (claimOf(doctor, giftId, type) != null) {
            return Backend.fail("400", "该礼品已领取");
        }
        for (String key : new String[] {"name", "mobile", "province", "city", "district", "address", "code", "descriptions"}) {
            if (r.get(key, "").trim().isEmpty()) {
                return Backend.fail("400", "请填写完整的收货信息");
            }
        }
        if (!r.get("mobile").matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) {
            return Backend.fail("400", "收货人电话不合法");
        }
        JsonObject claim = new JsonObject();
        claim.addProperty("doctor_id", doctor.get("id").getAsInt());
        claim.addProperty("gift_id", giftId);
        claim.addProperty("type", type);
        for (String key : new String[] {"name", "mobile", "country", "province", "city", "district", "address", "code", "descriptions"}) {
            claim.addProperty(key, r.get(key, "").trim());
        }
        claim.addProperty("express_name", "");
        claim.addProperty("express_number", "");
        claim.addProperty("state", "0");
        Store.insert("gift_claims", claim);
        return Backend.ok(claim);
    }

    /**
     * The doctor's QR code (PNG) at /api/qrcode/{doctor id}: the doctor's preview link, encoded with zxing; no
     * picture for an unknown doctor.
     */
    private static Backend.Response qrImage(Backend.Request r) throws Exception {
        JsonObject doctor = Store.find("doctors", "id", r.path.substring("/api/qrcode/".length()));
        if (doctor == null) {
            return Backend.Response.json(404, "{\"status\":\"404\",\"msg\":\"医生不存在\"}");
        }
        BitMatrix code = new QRCodeWriter().encode(doctor.get("link").getAsString(), BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setRGB(x, y, code.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Backend.Response(200, "image/png", out.toByteArray());
    }

    /** The doctor's public page (the preview link), built from the stored profile. */
    private static Backend.Response preview(Backend.Request r) {
        JsonObject doctor = Store.find("doctors", "id", r.path.substring("/preview/doctor/".length()));
        if (doctor == null) {
            return new Backend.Response(404, "text/html; charset=utf-8", "<html><body>医生不存在</body></html>"
                    .getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(doctor.get("realname").getAsString())).append("</title></head><body>");
        for (String key : new String[] {"realname", "title", "hospital", "projectname", "superioritys", "descriptions", "winning"}) {
            html.append("<p class=\"").append(key).append("\">").append(escape(doctor.get(key).getAsString())).append("</p>");
        }
        html.append("<img src=\"/api/qrcode/").append(doctor.get("id").getAsInt()).append("\"></body></html>");
        return new Backend.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
