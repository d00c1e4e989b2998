/*
 * Registers the account routes on Backend and answers them from Store collections, changing the
 * stored JsonObjects in place (for example, the user's doctor and manager flags). Each route
 * wrapped in signedIn finds its user through Request.user and gets the 401 frame without one.
 * Registration needs three calls in order: sms/code stores a six-digit code, a verfity-code route
 * marks it verified, and only then does set-name-pwd accept that mobile, create or update the
 * user, and drop that mobile's codes. register may run only once, because Backend.route throws on
 * a second handler for the same path. Upload routes save files through Store.saveUpload and hand
 * them to DoctorAccountApi.avatar when a type field is present.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Backend stand-in routes: sign-in, registration, judgeUser, the doctor's and the manager's basic info, clinic list
 * and info, log-out, uploads.
 */
final class AccountApi {
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register() {
        Backend.route("/api/user/judge", signedIn((r, user) -> {
            JsonObject o = new JsonObject();
            o.addProperty("doctor", user.get("doctor").getAsInt());
            o.addProperty("manager", user.get("manager").getAsInt());
            o.addProperty("realname", user.get("realname").getAsString());
            return Backend.ok(o);
        }));
        Backend.route("/api/doctor/info", signedIn((r, user) -> {
            JsonObject doctor = doctorOf(user);
            return doctor == null ? Backend.fail("404", "您还不是医生") : Backend.ok(doctor);
        }));
        Backend.route("/api/doctor/info-for-id", signedIn((r, user) -> {
            JsonObject doctor = Store.find("doctors", "id", r.get("id"));
            return doctor == null ? Backend.fail("404", "医生不存在") : Backend.ok(doctor);
        }));
        Backend.route("/api/doctor/create", signedIn((r, user) -> {
            JsonObject doctor = doctorOf(user);
            if (doctor == null) {
                doctor = new JsonObject();
                doctor.addProperty("user_id", user.get("id").getAsInt());
                doctor.addProperty("realname", r.get("realname", user.get("realname").getAsString()));
                doctor.addProperty("mobile", user.get("username").getAsString());
                doctor.addProperty("publish", 0);
                doctor.addProperty("enabled", 0);
                doctor.addProperty("state", 0);
                doctor.addProperty("avatar", "");
                doctor.addProperty("balance", 0);
                Store.insert("doctors", doctor);
                user.addProperty("doctor", 1);
            }
            return Backend.ok(doctor);
        }));
        Backend.route("/api/clinic/create", signedIn((r, user) -> {
            JsonObject clinic = new JsonObject();
            JsonArray managers = new JsonArray();
            managers.add(user.get("id").getAsInt());
            clinic.add("manager_ids", managers);
            clinic.addProperty("name", r.get("realname", user.get("realname").getAsString()) + "的诊所");
            clinic.addProperty("avatar", "");
            clinic.addProperty("type", -1);
            clinic.addProperty("publish", 0);
            clinic.addProperty("enabled", 0);
            clinic.addProperty("admin_count", 1);
            clinic.add("projects", new JsonArray());
            Store.insert("clinics", clinic);
            if (managerOf(user) == null) {
                JsonObject manager = new JsonObject();
                manager.addProperty("id", String.valueOf(Store.nextId("managers")));
                manager.addProperty("user_id", user.get("id").getAsInt());
                manager.addProperty("realname", r.get("realname", user.get("realname").getAsString()));
                manager.addProperty("mobile", user.get("username").getAsString());
                manager.addProperty("avatar", "");
                manager.addProperty("change_avatar", 1);
                manager.addProperty("balance", 0);
                Store.insert("managers", manager);
            }
            user.addProperty("manager", 1);
            return Backend.ok(clinic);
        }));
        Backend.route("/api/manager/info", signedIn((r, user) -> {
            JsonObject manager = managerOf(user);
            return manager == null ? Backend.fail("404", "您还不是管理员") : Backend.ok(manager);
        }));
        Backend.route("/api/manager/clinic-list", signedIn((r, user) -> {
            JsonArray list = new JsonArray();
            for (JsonObject clinic : clinicsOf(user)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", clinic.get("id").getAsString());
                item.add("name", clinic.get("name"));
                item.add("avatar", clinic.get("avatar"));
                JsonObject login = Store.where("clinic_logins", l -> Store.is(l, "user_id", user.get("id").getAsInt())
                        && Store.is(l, "clinic_id", clinic.get("id").getAsInt())).stream().findFirst().orElse(null);
                item.addProperty("last_login", login == null ? "" : login.get("last_login").getAsString());
                int clinicId = clinic.get("id").getAsInt();
                item.addProperty("ordercount", Store.where("orders", o -> Store.is(o, "clinic_id", clinicId)).size());
                item.addProperty("messagecount", 0);
                item.addProperty("waitservicecount", 0);
                list.add(item);
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/clinic/info", signedIn((r, user) -> {
            JsonObject clinic = Store.find("clinics", "id", r.get("clinic_id"));
            return clinic == null ? Backend.fail("404", "诊所不存在") : Backend.ok(clinic);
        }));
        Backend.route("/api/manager/login-log", signedIn((r, user) -> {
            JsonObject clinic = Store.find("clinics", "id", r.get("clinic_id"));
            if (clinic == null || !clinicsOf(user).contains(clinic)) {
                return Backend.fail("404", "诊所不存在");
            }
            int userId = user.get("id").getAsInt();
            Store.remove("clinic_logins", l -> Store.is(l, "user_id", userId) && Store.is(l, "clinic_id", clinic.get("id").getAsInt()));
            JsonObject login = new JsonObject();
            login.addProperty("user_id", userId);
            login.addProperty("clinic_id", clinic.get("id").getAsInt());
            login.addProperty("last_login", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            Store.insert("clinic_logins", login);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/doctor/invites", signedIn((r, user) -> {
            JsonObject doctor = doctorOf(user);
            JsonArray list = new JsonArray();
            if (doctor != null) {
                for (JsonObject invite : Store.where("invitations", i -> Store.is(i, "doctor_id", doctor.get("id").getAsInt()))) {
                    JsonObject item = invite.deepCopy();
                    item.add("clinic", Store.find("clinics", "id", invite.get("clinic_id").getAsInt()));
                    list.add(item);
                }
            }
            return Backend.ok(list);
        }));
        Backend.route("/api/clientrequest/notice", signedIn((r, user) -> {
            JsonObject doctor = doctorOf(user);
            JsonObject meeting = doctor == null ? null : Store.where("meetings",
                    m -> Store.is(m, "doctor_id", doctor.get("id").getAsInt()) && Store.is(m, "state", 0))
                    .stream().findFirst().orElse(null);
            return Backend.ok(meeting == null ? JsonNull.INSTANCE : meeting);
        }));
        Backend.route("/api/user/set-device-id", signedIn((r, user) -> {
            user.addProperty("device_id", r.get("device_id", ""));
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/user/logout", signedIn((r, user) -> {
            Auth.revoke(r.get("access_token"));
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/sms/code", AccountApi::smsCode);
        Backend.route("/api/doctor/verfity-code", AccountApi::verifyCode);
        Backend.route("/api/clinic/verfity-code", AccountApi::verifyCode);
        Backend.route("/api/user/set-name-pwd", AccountApi::setNamePassword);
        Backend.route("/api/image/upload", r -> upload(r, false));
        Backend.route("/api/image/upload-list", r -> upload(r, true));
    }

    interface UserHandler {
        Backend.Response handle(Backend.Request request, JsonObject user) throws Exception;
    }

    /** A handler for signed-in users only; others get the not-signed-in answer. */
    static Backend.Handler signedIn(UserHandler handler) {
        return r -> {
            JsonObject user = r.user();
            return user == null ? Backend.notSignedIn() : handler.handle(r, user);
        };
    }

    static JsonObject doctorOf(JsonObject user) {
        return Store.find("doctors", "user_id", user.get("id").getAsInt());
    }

    static JsonObject managerOf(JsonObject user) {
        return Store.find("managers", "user_id", user.get("id").getAsInt());
    }

    static List<JsonObject> clinicsOf(JsonObject user) {
        int id = user.get("id").getAsInt();
        return Store.where("clinics", c -> {
            for (JsonElement e : c.getAsJsonArray("manager_ids")) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The SMS code a phone was sent: kept in "sms_codes" (the stand-in sends no SMS; tests read the code there). */
    private static Backend.Response smsCode(Backend.Request r) {
        String mobile = r.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Backend.fail("400", "手机号不合法");
        }
        JsonObject code = new JsonObject();
        code.addProperty("id", String.valueOf(Store.nextId("sms_codes")));
        code.addProperty("mobile", mobile);
        code.addProperty("type", r.get("type", "1"));
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.addProperty("verified", false);
        Store.insert("sms_codes", code);
        JsonObject data = new JsonObject();
        data.add("id", code.get("id"));
        return Backend.ok(data);
    }

    private static Backend.Response verifyCode(Backend.Request r) {
        JsonObject code = Store.find("sms_codes", "id", r.get("id"));
        if (code == null || !Store.is(code, "mobile", r.get("mobile")) || !Store.is(code, "code", r.get("code"))) {
            return Backend.fail("400", "验证码错误");
        }
        code.addProperty("verified", true);
        return Backend.ok(new JsonObject());
    }

    /** Sets the account's name and password once its phone has passed an SMS code; creates the account if new. */
    private static Backend.Response setNamePassword(Backend.Request r) {
        String mobile = r.get("mobile", "");
        boolean verified = !Store.where("sms_codes",
                c -> Store.is(c, "mobile", mobile) && c.get("verified").getAsBoolean()).isEmpty();
        if (!verified) {
            return Backend.fail("403", "请先验证手机号");
        }
        String password = r.get("pwd", "");
        if (password.length() < 6) {
            return Backend.fail("400", "密码不合法");
        }
        JsonObject user = Store.find("users", "username", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("username", mobile);
            user.addProperty("realname", r.get("realname", ""));
            user.addProperty("doctor", 0);
            user.addProperty("manager", 0);
            Store.insert("users", user);
        }
        user.addProperty("password", password);
        if (!r.get("realname", "").isEmpty()) {
            user.addProperty("realname", r.get("realname"));
        }
        Store.remove("sms_codes", c -> Store.is(c, "mobile", mobile));
        return Backend.ok(new JsonObject());
    }

    /** Keeps the uploaded pictures; answers their addresses (comma-separated for several) as image_href. */
    private static Backend.Response upload(Backend.Request r, boolean several) {
        if (r.files.isEmpty()) {
            return Backend.fail("400", "没有文件");
        }
        StringBuilder hrefs = new StringBuilder();
        for (Backend.Upload upload : r.files.values()) {
            if (hrefs.length() > 0) {
                hrefs.append(',');
            }
            hrefs.append(Store.saveUpload(upload));
            if (!several) {
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("image_href", hrefs.toString());
        // An avatar upload (with type) also saves the picture as the avatar: DoctorAccountApi.avatar.
        return r.params.containsKey("type") ? DoctorAccountApi.avatar(r, data) : Backend.ok(data);
    }
}
