package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in routes: Clinic management: clinics, their doctors, services, projects, types, hospitals, managers,
 * invitations, qualifications. Collections: clinic_types, hospitals, projects (the catalogue: departments with a
 * two-character id, their items with pid), clinic_qualifications, invitations (0 pending, 10 refused, 20 accepted; an
 * accepted one also stands in clinic_doctors), invite_links. A clinic's own services are doctor_services records with
 * doctor_id 0, so the services routes (edit, delete) work on them too.
 */
final class ClinicApi {
    private static final List<Integer> QUALIFICATION_TYPES = Arrays.asList(4, 5, 7, 8);
    private static final List<String> CLINIC_FIELDS = Arrays.asList("avatar", "name", "phone", "descriptions",
            "physical", "country", "province", "city", "district", "address", "latitude", "longitude");

    private ClinicApi() {
    }

    static void register() {
        Backend.route("/api/clinic/edit", AccountApi.signedIn(ClinicApi::edit));
        Backend.route("/api/clinic/type-list", AccountApi.signedIn((r, user) -> Backend.ok(Store.list("clinic_types"))));
        Backend.route("/api/clinic/edit-type", AccountApi.signedIn(ClinicApi::editType));
        Backend.route("/api/hospital/search", r -> {
            String name = r.get("name", "").trim();
            JsonArray list = new JsonArray();
            Store.where("hospitals", h -> h.get("name").getAsString().contains(name)).stream().limit(20).forEach(list::add);
            return Backend.ok(list);
        });
        Backend.route("/api/project/list", ClinicApi::projects);
        Backend.route("/api/clinic/edit-project", AccountApi.signedIn(ClinicApi::editProjects));
        Backend.route("/api/clinic/qualification", AccountApi.signedIn(ClinicApi::qualifications));
        Backend.route("/api/clinic/verify", AccountApi.signedIn(ClinicApi::verify));
        Backend.route("/api/clinic/admin-list", AccountApi.signedIn(ClinicApi::admins));
        Backend.route("/api/manager/add", AccountApi.signedIn(ClinicApi::addAdmin));
        Backend.route("/api/manager/delete", AccountApi.signedIn(ClinicApi::deleteAdmin));
        Backend.route("/api/manager/invite-admin", AccountApi.signedIn((r, user) -> {
            JsonObject clinic = managedClinic(user, r.get("clinic_id"));
            if (clinic == null) {
                return Backend.fail("403", "您不是该诊所的管理员");
            }
            if (!r.get("mobile", "").matches("1\\d{10}")) {
                return Backend.fail("400", "手机号码不合法");
            }
            return Backend.ok(link(user, clinic, "admin", r.get("mobile")));
        }));
        Backend.route("/api/invite/link", AccountApi.signedIn((r, user) -> {
            JsonObject clinic = Store.find("clinics", "id", r.get("clinic_id"));
            if (clinic == null) {
                return Backend.fail("404", "诊所不存在");
            }
            return Backend.ok(link(user, clinic, r.get("type", ""), r.get("other_id", "")));
        }));
        Backend.route("/api/clinic/doctor/list", AccountApi.signedIn(ClinicApi::doctors));
        Backend.route("/api/clinic/doctor/invite", AccountApi.signedIn(ClinicApi::invite));
        Backend.route("/api/clinic/doctor/repeat-invite", AccountApi.signedIn((r, user) -> {
            JsonObject invite = clinicInvite(user, r.get("invite_id"));
            if (invite == null) {
                return Backend.fail("404", "邀请不存在");
            }
            if (invite.get("state").getAsInt() != 10) {
                return Backend.fail("400", invite.get("state").getAsInt() == 20 ? "医生已加入诊所" : "邀请正在等待医生回复");
            }
            invite.addProperty("state", 0);
            invite.addProperty("created_at", now());
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/clinic/doctor/delete-invite", AccountApi.signedIn((r, user) -> {
            JsonObject invite = clinicInvite(user, r.get("invite_id"));
            if (invite == null) {
                return Backend.fail("404", "邀请不存在");
            }
            if (invite.get("state").getAsInt() == 20) {
                return Backend.fail("400", "医生已加入诊所，无法取消邀请");
            }
            Store.remove("invitations", i -> i == invite);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/doctor/join", AccountApi.signedIn((r, user) -> answerInvite(r, user, 20)));
        Backend.route("/api/doctor/reject", AccountApi.signedIn((r, user) -> answerInvite(r, user, 10)));
        Backend.route("/api/clinic/service/list", AccountApi.signedIn(ClinicApi::services));
        Backend.route("/api/clinic/service/create", AccountApi.signedIn(ClinicApi::addService));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The clinic of that id when the user manages it, else null. */
    private static JsonObject managedClinic(JsonObject user, String clinicId) {
        return AccountApi.clinicsOf(user).stream().filter(c -> Store.is(c, "id", clinicId)).findFirst().orElse(null);
    }

    /** The clinic the manager last switched to (the first of his clinics when he never did). */
    private static JsonObject currentClinic(JsonObject user) {
        List<JsonObject> clinics = AccountApi.clinicsOf(user);
        return Store.where("clinic_logins", l -> Store.is(l, "user_id", user.get("id").getAsInt())).stream()
                .max(Comparator.comparing(l -> l.get("last_login").getAsString()))
                .map(l -> managedClinic(user, l.get("clinic_id").getAsString()))
                .orElse(clinics.isEmpty() ? null : clinics.get(0));
    }

    /** Saves the clinic fields the app posts (the whole bean: a null field comes as "null"); no changes in review. */
    private static Backend.Response edit(Backend.Request r, JsonObject user) {
        JsonObject clinic = r.params.containsKey("clinic_id") ? managedClinic(user, r.get("clinic_id")) : currentClinic(user);
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        if (clinic.get("publish").getAsInt() == 5) {
            return Backend.fail("400", "诊所资料审核中，暂时无法修改");
        }
        if (r.params.containsKey("name") && value(r, "name").trim().isEmpty()) {
            return Backend.fail("400", "诊所名称不能为空");
        }
        JsonArray projects = null;
        if (r.params.containsKey("project")) {
            projects = projectsOf(value(r, "project"));
            if (projects == null) {
                return Backend.fail("400", "诊疗项目不存在");
            }
        }
        for (String field : CLINIC_FIELDS) {
            if (r.params.containsKey(field)) {
                clinic.addProperty(field, value(r, field).trim());
            }
        }
        for (String field : Arrays.asList("enabled", "publish", "admin_count")) {
            clinic.addProperty(field, r.getInt(field, clinic.get(field).getAsInt()));
        }
        if (projects != null) {
            clinic.add("projects", projects);
        }
        return Backend.ok(clinic);
    }

    private static String value(Backend.Request r, String name) {
        String v = r.get(name, "");
        return "null".equals(v) ? "" : v;
    }

    /** The catalogue entries of a comma list of ids; null when one is unknown. */
    private static JsonArray projectsOf(String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject project = Store.find("projects", "id", id.trim());
            if (project == null) {
                return null;
            }
            if (!list.contains(project)) {
                list.add(project.deepCopy());
            }
        }
        return list;
    }

    private static Backend.Response editType(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonObject type = Store.find("clinic_types", "id", r.get("type_id"));
        if (type == null) {
            return Backend.fail("400", "诊所类型不存在");
        }
        String name = r.get("type_name", "").trim();
        if (type.get("id").getAsInt() == 2 && name.isEmpty()) {
            return Backend.fail("400", "医院名称不能为空");
        }
        clinic.add("type", type.get("id"));
        if (!name.isEmpty()) {
            clinic.addProperty("name", name);
        }
        return Backend.ok(clinic);
    }

    /**
     * The project catalogue: on the clinic service host grouped by department (id, name, list of {code, name}), on the
     * app host the departments as projects (id, name, pid).
     */
    private static Backend.Response projects(Backend.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject department : Store.where("projects", p -> p.get("pid").getAsString().isEmpty())) {
            if (!"app.clinicservice.example".equals(r.host)) {
                list.add(department);
                continue;
            }
            JsonObject group = new JsonObject();
            group.add("id", department.get("id"));
            group.add("name", department.get("name"));
            JsonArray items = new JsonArray();
            for (JsonObject item : Store.where("projects", p -> Store.is(p, "pid", department.get("id").getAsString()))) {
                JsonObject o = new JsonObject();
                o.add("code", item.get("id"));
                o.add("name", item.get("name"));
                items.add(o);
            }
            group.add("list", items);
            list.add(group);
        }
        return Backend.ok(list);
    }

    private static Backend.Response editProjects(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonArray projects = projectsOf(r.get("projects", ""));
        if (projects == null) {
            return Backend.fail("400", "诊疗项目不存在");
        }
        if (projects.size() == 0) {
            return Backend.fail("400", "请至少选择一个科目");
        }
        clinic.add("projects", projects);
        return Backend.ok(projects);
    }

    /** The clinic's certificate pictures by type (4 licence, 5 and 7 the legal representative's ID, 8 the manager's). */
    private static Backend.Response qualifications(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonArray list = new JsonArray();
        for (int type : QUALIFICATION_TYPES) {
            JsonObject q = qualification(clinic, type);
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("state", q == null ? "0" : q.get("state").getAsString());
            item.addProperty("file_url", q == null ? "" : q.get("file_url").getAsString());
            list.add(item);
        }
        return Backend.ok(list);
    }

    private static JsonObject qualification(JsonObject clinic, int type) {
        return Store.where("clinic_qualifications", q -> Store.is(q, "clinic_id", clinic.get("id").getAsInt())
                && Store.is(q, "type", type)).stream().findFirst().orElse(null);
    }

    /** Sets (file = a picture's address; the picture goes to review) or deletes (file empty) one certificate picture. */
    private static Backend.Response verify(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        int type = r.getInt("file_type", 0);
        if (!QUALIFICATION_TYPES.contains(type)) {
            return Backend.fail("400", "证件类型不合法");
        }
        int clinicId = clinic.get("id").getAsInt();
        Store.remove("clinic_qualifications", q -> Store.is(q, "clinic_id", clinicId) && Store.is(q, "type", type));
        String file = r.get("file", "");
        if (!file.isEmpty()) {
            JsonObject q = new JsonObject();
            q.addProperty("clinic_id", clinicId);
            q.addProperty("type", type);
            q.addProperty("file_url", file);
            q.addProperty("state", "5");
            Store.insert("clinic_qualifications", q);
        }
        boolean any = !Store.where("clinic_qualifications", q -> Store.is(q, "clinic_id", clinicId)).isEmpty();
        clinic.addProperty("adminverified", any ? "1" : "0");
        return Backend.ok(new JsonObject());
    }

    private static Backend.Response admins(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : clinic.getAsJsonArray("manager_ids")) {
            JsonObject manager = Store.find("managers", "user_id", id.getAsInt());
            if (manager == null) {
                continue;
            }
            JsonObject login = Store.where("clinic_logins", l -> Store.is(l, "user_id", id.getAsInt())
                    && Store.is(l, "clinic_id", clinic.get("id").getAsInt())).stream().findFirst().orElse(null);
            JsonObject item = new JsonObject();
            item.add("id", manager.get("id"));
            item.add("realname", manager.get("realname"));
            item.add("mobile", manager.get("mobile"));
            item.add("avatar", manager.get("avatar"));
            item.addProperty("last_login", login == null ? "" : login.get("last_login").getAsString());
            list.add(item);
        }
        return Backend.ok(list);
    }

    /** Makes a registered user (by mobile) a manager of the clinic. */
    private static Backend.Response addAdmin(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonObject target = Store.find("users", "username", r.get("mobile", "").trim());
        if (target == null) {
            return Backend.fail("404", "管理员不存在");
        }
        JsonArray ids = clinic.getAsJsonArray("manager_ids");
        if (ids.contains(target.get("id"))) {
            return Backend.fail("400", "该用户已是诊所管理员");
        }
        if (AccountApi.managerOf(target) == null) {
            JsonObject manager = new JsonObject();
            manager.addProperty("id", String.valueOf(Store.nextId("managers")));
            manager.add("user_id", target.get("id"));
            manager.add("realname", target.get("realname"));
            manager.add("mobile", target.get("username"));
            manager.addProperty("avatar", "");
            manager.addProperty("change_avatar", 1);
            manager.addProperty("balance", 0);
            Store.insert("managers", manager);
        }
        target.addProperty("manager", 1);
        ids.add(target.get("id"));
        clinic.addProperty("admin_count", ids.size());
        return Backend.ok(new JsonObject());
    }

    private static Backend.Response deleteAdmin(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonObject manager = Store.find("managers", "id", r.get("manager_id"));
        JsonArray ids = clinic.getAsJsonArray("manager_ids");
        if (manager == null || !ids.contains(manager.get("user_id"))) {
            return Backend.fail("404", "管理员不存在");
        }
        if (Store.is(manager, "user_id", user.get("id").getAsInt())) {
            return Backend.fail("400", "您不能删除自己");
        }
        ids.remove(manager.get("user_id"));
        clinic.addProperty("admin_count", ids.size());
        return Backend.ok(new JsonObject());
    }

    /** A link id a manager shares to invite someone (a doctor, a partner, a manager) to the clinic. */
    private static JsonObject link(JsonObject user, JsonObject clinic, String type, String other) {
        JsonObject link = new JsonObject();
        link.add("clinic_id", clinic.get("id"));
        link.add("user_id", user.get("id"));
        link.addProperty("type", type);
        link.addProperty("other", other);
        link.addProperty("created_at", now());
        Store.insert("invite_links", link);
        JsonObject data = new JsonObject();
        data.add("id", link.get("id"));
        return data;
    }

    /**
     * The clinic's doctors (state 20) and the doctors it invited who have not joined (0 pending, 10 refused), each with
     * invite_id and the names of his services in the clinic.
     */
    private static Backend.Response doctors(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        int clinicId = clinic.get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject member : Store.where("clinic_doctors", d -> Store.is(d, "clinic_id", clinicId) && Store.is(d, "state", 20))) {
            JsonObject invite = inviteOf(clinicId, member.get("doctor_id").getAsInt());
            addDoctor(list, clinicId, member.get("doctor_id").getAsInt(), 20, invite == null ? 0 : invite.get("id").getAsInt());
        }
        for (JsonObject invite : Store.where("invitations", i -> Store.is(i, "clinic_id", clinicId) && !Store.is(i, "state", 20))) {
            addDoctor(list, clinicId, invite.get("doctor_id").getAsInt(), invite.get("state").getAsInt(), invite.get("id").getAsInt());
        }
        return Backend.ok(list);
    }

    private static void addDoctor(JsonArray list, int clinicId, int doctorId, int state, int inviteId) {
        JsonObject doctor = Store.find("doctors", "id", doctorId);
        if (doctor == null) {
            return;
        }
        JsonObject item = doctor.deepCopy();
        item.addProperty("state", state);
        item.addProperty("invite_id", inviteId);
        StringBuilder names = new StringBuilder();
        for (JsonObject s : Store.where("doctor_services", s -> Store.is(s, "doctor_id", doctorId) && Store.is(s, "clinic_id", clinicId))) {
            names.append(names.length() == 0 ? "" : "、").append(s.get("service_name").getAsString());
        }
        item.addProperty("services", names.toString());
        list.add(item);
    }

    private static JsonObject inviteOf(int clinicId, int doctorId) {
        return Store.where("invitations", i -> Store.is(i, "clinic_id", clinicId) && Store.is(i, "doctor_id", doctorId))
                .stream().findFirst().orElse(null);
    }

    /** An invitation of one of the user's clinics. */
    private static JsonObject clinicInvite(JsonObject user, String inviteId) {
        JsonObject invite = Store.find("invitations", "id", inviteId);
        return invite == null || managedClinic(user, invite.get("clinic_id").getAsString()) == null ? null : invite;
    }

    /** Invites a registered doctor (by mobile) to join the clinic; a refused invitation is sent again. */
    private static Backend.Response invite(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonObject doctor = Store.find("doctors", "mobile", r.get("mobile", "").trim());
        if (doctor == null) {
            return Backend.fail("404", "医生不存在");
        }
        int clinicId = clinic.get("id").getAsInt();
        int doctorId = doctor.get("id").getAsInt();
        if (!Store.where("clinic_doctors", d -> Store.is(d, "clinic_id", clinicId) && Store.is(d, "doctor_id", doctorId)
                && Store.is(d, "state", 20)).isEmpty()) {
            return Backend.fail("400", "该医生已加入您的云诊所");
        }
        JsonObject invite = inviteOf(clinicId, doctorId);
        if (invite != null && invite.get("state").getAsInt() == 0) {
            return Backend.fail("400", "已邀请该医生，请等待对方回复");
        }
        if (invite == null) {
            invite = new JsonObject();
            invite.addProperty("clinic_id", clinicId);
            invite.addProperty("doctor_id", doctorId);
            invite.addProperty("messagecount", 0);
            invite.addProperty("ordercount", 0);
            invite.addProperty("waitservicecount", 0);
            invite.addProperty("message_order_id", "");
            Store.insert("invitations", invite);
        }
        JsonObject manager = AccountApi.managerOf(user);
        invite.addProperty("manager_name", manager == null ? user.get("realname").getAsString() : manager.get("realname").getAsString());
        invite.addProperty("state", 0);
        invite.addProperty("created_at", now());
        return Backend.ok(new JsonObject());
    }

    /** The signed-in doctor agrees to (20: he joins the clinic) or refuses (10) a pending invitation. */
    private static Backend.Response answerInvite(Backend.Request r, JsonObject user, int state) {
        JsonObject doctor = AccountApi.doctorOf(user);
        JsonObject invite = Store.find("invitations", "id", r.get("invite_id"));
        if (doctor == null || invite == null || !Store.is(invite, "doctor_id", doctor.get("id").getAsInt())) {
            return Backend.fail("404", "邀请不存在");
        }
        if (invite.get("state").getAsInt() != 0) {
            return Backend.fail("400", "该邀请已处理");
        }
        invite.addProperty("state", state);
        if (state == 20) {
            JsonObject member = new JsonObject();
            member.add("clinic_id", invite.get("clinic_id"));
            member.add("doctor_id", doctor.get("id"));
            member.addProperty("state", 20);
            Store.insert("clinic_doctors", member);
        }
        return Backend.ok(new JsonObject());
    }

    /** The clinic's own services, online ones first, then the public services it has not opened (off_public 1). */
    private static Backend.Response services(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        int clinicId = clinic.get("id").getAsInt();
        List<JsonObject> services = Store.where("doctor_services", s -> Store.is(s, "clinic_id", clinicId) && Store.is(s, "doctor_id", 0));
        services.sort(Comparator.comparingInt((JsonObject s) -> -s.get("online").getAsInt()).thenComparingInt(s -> s.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject s : services) {
            JsonObject o = s.deepCopy();
            o.addProperty("off_public", 0);
            list.add(o);
        }
        for (JsonObject pub : Store.where("public_services", p -> services.stream().noneMatch(s -> Store.is(s, "service_id", p.get("id").getAsInt())))) {
            JsonObject item = newService(clinicId, pub);
            item.addProperty("id", 0);
            item.addProperty("off_public", 1);
            list.add(item);
        }
        return Backend.ok(list);
    }

    private static JsonObject newService(int clinicId, JsonObject pub) {
        JsonObject service = new JsonObject();
        service.addProperty("doctor_id", 0);
        service.addProperty("clinic_id", clinicId);
        service.add("service_id", pub.get("id"));
        service.add("service_name", pub.get("service_name"));
        service.add("service_avatar", pub.get("service_avatar"));
        service.add("public_descriptions", pub.get("public_descriptions"));
        service.add("price", pub.get("price"));
        service.addProperty("publish", 0);
        service.addProperty("publish_remark", "");
        service.addProperty("online", 0);
        service.addProperty("times", "");
        for (String field : Arrays.asList("descriptions", "images", "unit", "country", "province", "city", "district",
                "address", "latitude", "longitude")) {
            service.addProperty(field, "");
        }
        return service;
    }

    /** Opens a public service for the clinic. */
    private static Backend.Response addService(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(user, r.get("clinic_id"));
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        int clinicId = clinic.get("id").getAsInt();
        JsonObject pub = Store.find("public_services", "id", r.get("service_id"));
        if (pub == null) {
            return Backend.fail("404", "服务不存在");
        }
        if (!Store.where("doctor_services", s -> Store.is(s, "clinic_id", clinicId) && Store.is(s, "doctor_id", 0)
                && Store.is(s, "service_id", pub.get("id").getAsInt())).isEmpty()) {
            return Backend.fail("400", "该服务已开通");
        }
        JsonObject service = Store.insert("doctor_services", newService(clinicId, pub)).deepCopy();
        service.addProperty("off_public", 0);
        return Backend.ok(service);
    }
}
