package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in routes: the doctor's services (public services, a doctor's services in a clinic, adding, editing,
 * deleting), week times, price areas, profit sharing (dividends) and partners' services, and online hours.
 * Collections: public_services, doctor_services (a clinic's own services have doctor_id 0), dividends,
 * platform_shares, price_areas, week_times, online_times.
 */
final class ServiceApi {
    /** Services that may go online before a review. */
    private static final List<Integer> NO_REVIEW_NEEDED = Arrays.asList(3, 4, 5, 7);
    private static final List<String> SCALARS = Arrays.asList("service_avatar", "descriptions", "images", "unit",
            "country", "province", "city", "district", "address", "latitude", "longitude");
    private static final List<Integer> PUBLISH = Arrays.asList(0, 5, 10, 15, 18, 20);

    private ServiceApi() {
    }

    static void register() {
        Backend.route("/api/service/list", r -> Backend.ok(publicServices()));
        Backend.route("/api/doctor/service/list", AccountApi.signedIn(ServiceApi::doctorServices));
        Backend.route("/api/doctor/service/create", AccountApi.signedIn(ServiceApi::create));
        Backend.route("/api/doctor/service/edit", AccountApi.signedIn(ServiceApi::edit));
        Backend.route("/api/doctor/service/delete", AccountApi.signedIn((r, user) -> {
            JsonObject service = Store.find("doctor_services", "id", r.get("id"));
            if (service == null || !mayEdit(user, service)) {
                return Backend.fail("404", "服务不存在");
            }
            int id = service.get("id").getAsInt();
            Store.remove("doctor_services", s -> Store.is(s, "id", id));
            Store.remove("dividends", d -> Store.is(d, "doctor_service_id", id));
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/times/list", AccountApi.signedIn((r, user) -> Backend.ok(weeks())));
        Backend.route("/api/doctor/set-price", AccountApi.signedIn((r, user) -> {
            JsonObject doctor = Store.find("doctors", "id", r.get("doctor_id"));
            if (doctor == null) {
                return Backend.fail("404", "医生不存在");
            }
            int level = doctor.has("sx_level") ? doctor.get("sx_level").getAsInt() : 0;
            JsonObject area = Store.find("price_areas", "sx_level", level);
            JsonObject data = new JsonObject();
            data.add("price", area == null ? new JsonArray() : area.get("price"));
            return Backend.ok(data);
        }));
        Backend.route("/api/dividend/percentage",
                AccountApi.signedIn((r, user) -> Backend.ok(Store.list("platform_shares").get(0))));
        Backend.route("/api/dividend/list", AccountApi.signedIn((r, user) -> {
            JsonObject service = Store.find("doctor_services", "id", r.get("doctor_service_id"));
            return service == null || !mayEdit(user, service) ? Backend.fail("404", "服务不存在")
                    : Backend.ok(dividendsOf(service));
        }));
        Backend.route("/api/dividend/invite", AccountApi.signedIn(ServiceApi::invitePartner));
        Backend.route("/api/dividend/edit", AccountApi.signedIn(ServiceApi::editShares));
        Backend.route("/api/dividend/delete", AccountApi.signedIn((r, user) -> {
            JsonObject dividend = Store.find("dividends", "id", r.get("dividend_id"));
            JsonObject service = dividend == null ? null
                    : Store.find("doctor_services", "id", dividend.get("doctor_service_id").getAsInt());
            if (service == null || !mayEdit(user, service)) {
                return Backend.fail("404", "合作伙伴不存在");
            }
            Store.remove("dividends", d -> d == dividend);
            return Backend.ok(new JsonObject());
        }));
        Backend.route("/api/cooperative/list", AccountApi.signedIn(ServiceApi::cooperative));
        Backend.route("/api/imtime/imtime", AccountApi.signedIn((r, user) -> {
            JsonObject doctor = AccountApi.doctorOf(user);
            if (doctor == null) {
                return Backend.fail("404", "您还不是医生");
            }
            JsonObject times = Store.find("online_times", "doctor_id", doctor.get("id").getAsInt());
            JsonObject data = new JsonObject();
            data.add("time_id", times == null ? new JsonArray() : times.get("time_id"));
            return Backend.ok(data);
        }));
        Backend.route("/api/imtime/editimtime", AccountApi.signedIn((r, user) -> {
            JsonObject doctor = AccountApi.doctorOf(user);
            if (doctor == null) {
                return Backend.fail("404", "您还不是医生");
            }
            List<Integer> ids = timeIds(r.get("time_id", ""));
            if (ids == null) {
                return Backend.fail("400", "时段不存在");
            }
            int doctorId = doctor.get("id").getAsInt();
            Store.remove("online_times", t -> Store.is(t, "doctor_id", doctorId));
            JsonObject times = new JsonObject();
            times.addProperty("doctor_id", doctorId);
            times.add("time_id", Backend.GSON.toJsonTree(ids));
            Store.insert("online_times", times);
            return Backend.ok(new JsonObject());
        }));
    }

    private static JsonArray publicServices() {
        JsonArray list = new JsonArray();
        for (JsonObject service : Store.where("public_services", s -> true)) {
            JsonObject item = new JsonObject();
            item.add("id", service.get("id"));
            item.add("service_name", service.get("service_name"));
            list.add(item);
        }
        return list;
    }

    /** The doctor may edit his own services; a manager the services in his clinics. */
    private static boolean mayEdit(JsonObject user, JsonObject service) {
        JsonObject doctor = AccountApi.doctorOf(user);
        if (doctor != null && Store.is(service, "doctor_id", doctor.get("id").getAsInt())) {
            return true;
        }
        return AccountApi.clinicsOf(user).stream().anyMatch(c -> Store.is(service, "clinic_id", c.get("id").getAsInt()));
    }

    /** A stored service as the app reads it: its week times as service_times and its partners as dividend. */
    private static JsonObject output(JsonObject service) {
        JsonObject o = service.deepCopy();
        JsonArray times = new JsonArray();
        List<Integer> ids = timeIds(service.get("times").getAsString());
        for (Integer weekTimeId : ids == null ? new ArrayList<Integer>() : ids) {
            JsonObject time = new JsonObject();
            time.add("doctor_service_id", service.get("id"));
            time.addProperty("week_time_id", weekTimeId);
            times.add(time);
        }
        o.add("service_times", times);
        o.add("dividend", dividendsOf(service));
        o.addProperty("off_public", 0);
        return o;
    }

    private static JsonArray dividendsOf(JsonObject service) {
        JsonArray list = new JsonArray();
        Store.where("dividends", d -> Store.is(d, "doctor_service_id", service.get("id").getAsInt())).forEach(list::add);
        return list;
    }

    /** Week time ids of a comma list (empty parts skipped); null when one is not a week time. */
    private static List<Integer> timeIds(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            JsonObject time = Store.find("week_times", "id", part.trim());
            if (time == null) {
                return null;
            }
            if (!ids.contains(time.get("id").getAsInt())) {
                ids.add(time.get("id").getAsInt());
            }
        }
        return ids;
    }

    private static JsonArray weeks() {
        JsonArray weeks = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            int weekDay = day;
            JsonArray slots = new JsonArray();
            for (JsonObject time : Store.where("week_times", t -> Store.is(t, "weeks", weekDay))) {
                JsonObject slot = new JsonObject();
                slot.add("week_id", time.get("id"));
                slot.addProperty("weeks", weekDay);
                slot.add("descriptions", time.get("descriptions"));
                slots.add(slot);
            }
            JsonObject week = new JsonObject();
            week.addProperty("weeks", weekDay);
            week.add("list", slots);
            weeks.add(week);
        }
        return weeks;
    }

    /**
     * A doctor's services in a clinic, online ones first, then the public services he has not opened yet
     * (off_public 1: opening one creates his copy).
     */
    private static Backend.Response doctorServices(Backend.Request r, JsonObject user) {
        int doctorId = r.getInt("doctor_id", 0);
        int clinicId = r.getInt("clinic_id", 0);
        JsonObject own = AccountApi.doctorOf(user);
        boolean manager = AccountApi.clinicsOf(user).stream().anyMatch(c -> c.get("id").getAsInt() == clinicId);
        if (!manager && (own == null || own.get("id").getAsInt() != doctorId)) {
            return Backend.fail("403", "无权查看该医生的服务");
        }
        List<JsonObject> services = Store.where("doctor_services",
                s -> Store.is(s, "doctor_id", doctorId) && Store.is(s, "clinic_id", clinicId));
        services.sort(Comparator.comparingInt((JsonObject s) -> -s.get("online").getAsInt())
                .thenComparingInt(s -> s.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        services.forEach(s -> list.add(output(s)));
        for (JsonObject pub : Store.where("public_services", p -> services.stream()
                .noneMatch(s -> Store.is(s, "service_id", p.get("id").getAsInt())))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", 0);
            item.add("service_id", pub.get("id"));
            item.addProperty("clinic_id", clinicId);
            item.add("service_name", pub.get("service_name"));
            item.add("service_avatar", pub.get("service_avatar"));
            item.add("public_descriptions", pub.get("public_descriptions"));
            item.add("price", pub.get("price"));
            item.addProperty("publish", 0);
            item.addProperty("online", 0);
            item.addProperty("off_public", 1);
            list.add(item);
        }
        return Backend.ok(list);
    }

    /** Opens a public service (service_id) or a custom one (0) for a doctor of the clinic. */
    private static Backend.Response create(Backend.Request r, JsonObject user) {
        int doctorId = r.getInt("doctor_id", 0);
        int clinicId = r.getInt("clinic_id", 0);
        int serviceId = r.getInt("service_id", -1);
        JsonObject own = AccountApi.doctorOf(user);
        boolean manager = AccountApi.clinicsOf(user).stream().anyMatch(c -> c.get("id").getAsInt() == clinicId);
        if (!manager && (own == null || own.get("id").getAsInt() != doctorId)) {
            return Backend.fail("403", "无权为该医生添加服务");
        }
        if (Store.where("clinic_doctors", d -> Store.is(d, "doctor_id", doctorId) && Store.is(d, "clinic_id", clinicId)
                && Store.is(d, "state", 20)).isEmpty()) {
            return Backend.fail("400", "医生未加入该诊所");
        }
        JsonObject pub = serviceId == 0 ? null : Store.find("public_services", "id", serviceId);
        if (serviceId != 0 && pub == null) {
            return Backend.fail("404", "服务不存在");
        }
        if (serviceId != 0 && !Store.where("doctor_services", s -> Store.is(s, "doctor_id", doctorId)
                && Store.is(s, "clinic_id", clinicId) && Store.is(s, "service_id", serviceId)).isEmpty()) {
            return Backend.fail("400", "该服务已开通");
        }
        JsonObject service = new JsonObject();
        service.addProperty("doctor_id", doctorId);
        service.addProperty("clinic_id", clinicId);
        service.addProperty("service_id", serviceId);
        service.addProperty("service_name", pub == null ? "自定义服务" : pub.get("service_name").getAsString());
        service.addProperty("service_avatar", pub == null ? "" : pub.get("service_avatar").getAsString());
        service.addProperty("public_descriptions", pub == null ? "" : pub.get("public_descriptions").getAsString());
        service.addProperty("price", pub == null ? 0 : pub.get("price").getAsInt());
        service.addProperty("publish", 0);
        service.addProperty("publish_remark", "");
        service.addProperty("online", 0);
        service.addProperty("times", "");
        for (String field : SCALARS) {
            if (!service.has(field)) {
                service.addProperty(field, "");
            }
        }
        return Backend.ok(output(Store.insert("doctor_services", service)));
    }

    /** Saves the fields the app posts (the whole bean; absent fields stay), with their rules. */
    private static Backend.Response edit(Backend.Request r, JsonObject user) {
        JsonObject service = Store.find("doctor_services", "id", r.get("id"));
        if (service == null || !mayEdit(user, service)) {
            return Backend.fail("404", "服务不存在");
        }
        if (r.params.containsKey("service_name") && r.get("service_name").trim().isEmpty()) {
            return Backend.fail("400", "服务名称不能为空");
        }
        int price = r.getInt("price", service.get("price").getAsInt());
        if (price < 0 || (r.params.containsKey("price") && !r.get("price").trim().matches("\\d+"))) {
            return Backend.fail("400", "价格不合法");
        }
        int publish = r.getInt("publish", service.get("publish").getAsInt());
        if (!PUBLISH.contains(publish)) {
            return Backend.fail("400", "审核状态不合法");
        }
        List<Integer> times = r.params.containsKey("times") ? timeIds(r.get("times")) : new ArrayList<>();
        if (times == null) {
            return Backend.fail("400", "服务时间不存在");
        }
        int online = r.getInt("online", service.get("online").getAsInt()) == 1 ? 1 : 0;
        int kind = service.get("service_id").getAsInt();
        if (online == 1 && service.get("online").getAsInt() == 0) {
            if (publish != 15 && publish != 20 && !NO_REVIEW_NEEDED.contains(kind)) {
                return Backend.fail("400", "服务审核通过后才能上线");
            }
            if (kind == 4 && dividendsOf(service).size() == 0) {
                return Backend.fail("400", "服务分成未设置，不能上线");
            }
        }
        for (String field : SCALARS) {
            if (r.params.containsKey(field)) {
                service.addProperty(field, r.get(field));
            }
        }
        if (r.params.containsKey("service_name")) {
            service.addProperty("service_name", r.get("service_name").trim());
        }
        if (r.params.containsKey("times")) {
            service.addProperty("times", times.stream().map(String::valueOf).reduce((a, b) -> a + "," + b).orElse(""));
        }
        service.addProperty("price", price);
        service.addProperty("publish", publish);
        service.addProperty("online", online);
        return Backend.ok(output(service));
    }

    /** Adds a registered doctor (by mobile) to a service's partners with no share yet. */
    private static Backend.Response invitePartner(Backend.Request r, JsonObject user) {
        JsonObject service = Store.find("doctor_services", "id", r.get("doctor_service_id"));
        if (service == null || !mayEdit(user, service)) {
            return Backend.fail("404", "服务不存在");
        }
        String mobile = r.get("mobile", "").trim();
        JsonObject partner = Store.find("doctors", "mobile", mobile);
        if (partner == null) {
            return Backend.fail("404", "合作伙伴不存在");
        }
        int serviceId = service.get("id").getAsInt();
        if (!Store.where("dividends", d -> Store.is(d, "doctor_service_id", serviceId)
                && Store.is(d, "member_id", partner.get("id").getAsInt())).isEmpty()) {
            return Backend.fail("400", "合伙人已存在");
        }
        JsonObject dividend = new JsonObject();
        dividend.addProperty("doctor_service_id", serviceId);
        dividend.add("member_id", partner.get("id"));
        dividend.addProperty("percent", 0);
        dividend.addProperty("type", service.get("doctor_id").equals(partner.get("id")) ? 2 : 3);
        dividend.addProperty("mobile", mobile);
        dividend.addProperty("realname", r.get("realname", partner.get("realname").getAsString()).trim());
        return Backend.ok(Store.insert("dividends", dividend));
    }

    /**
     * Sets a service's shares: user_ids and percents are parallel comma lists that must add up to 100. Partners not
     * listed are dropped; a listed id not yet a partner is the signed-in manager (type 1), the service's doctor (2) or
     * another doctor (3).
     */
    private static Backend.Response editShares(Backend.Request r, JsonObject user) {
        JsonObject service = Store.find("doctor_services", "id", r.get("doctor_service_id"));
        if (service == null || !mayEdit(user, service)) {
            return Backend.fail("404", "服务不存在");
        }
        String[] ids = r.get("user_ids", "").split(",");
        String[] percents = r.get("percents", "").split(",");
        if (ids.length != percents.length || !r.get("user_ids", "").matches("\\d+(,\\d+)*")) {
            return Backend.fail("400", "分成参数不合法");
        }
        double sum = 0;
        double[] values = new double[percents.length];
        for (int i = 0; i < percents.length; i++) {
            try {
                values[i] = Double.parseDouble(percents[i].trim());
            } catch (NumberFormatException e) {
                return Backend.fail("400", "分成比例不合法");
            }
            if (values[i] < 0) {
                return Backend.fail("400", "分成比例不合法");
            }
            sum += values[i];
        }
        if (Math.abs(sum - 100) > 0.001) {
            return Backend.fail("400", "分成比例之和必须为100%");
        }
        int serviceId = service.get("id").getAsInt();
        boolean asManager = "MANAGER_CLIENT_ID".equals(Auth.clientOf(r.get("access_token")));
        JsonObject manager = asManager ? AccountApi.managerOf(user) : null;
        List<JsonObject> shares = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String memberId = ids[i];
            JsonObject share = Store.where("dividends", d -> Store.is(d, "doctor_service_id", serviceId)
                    && Store.is(d, "member_id", memberId)).stream().findFirst().orElse(null);
            if (share == null) {
                share = new JsonObject();
                share.addProperty("doctor_service_id", serviceId);
                share.addProperty("member_id", Integer.parseInt(memberId));
                JsonObject who;
                if (manager != null && Store.is(manager, "id", memberId)) {
                    who = manager;
                    share.addProperty("type", 1);
                } else {
                    who = Store.find("doctors", "id", memberId);
                    share.addProperty("type", Store.is(service, "doctor_id", memberId) ? 2 : 3);
                }
                if (who == null) {
                    return Backend.fail("404", "合作伙伴不存在");
                }
                share.add("mobile", who.get("mobile"));
                share.add("realname", who.get("realname"));
            }
            share.addProperty("percent", values[i]);
            shares.add(share);
        }
        Store.remove("dividends", d -> Store.is(d, "doctor_service_id", serviceId));
        shares.forEach(s -> Store.insert("dividends", s));
        return Backend.ok(dividendsOf(service));
    }

    /** Other doctors' services in which the signed-in doctor has a partner's share. */
    private static Backend.Response cooperative(Backend.Request r, JsonObject user) {
        JsonObject doctor = AccountApi.doctorOf(user);
        JsonArray list = new JsonArray();
        if (doctor == null) {
            return Backend.ok(list);
        }
        int doctorId = doctor.get("id").getAsInt();
        for (JsonElement e : Store.list("doctor_services")) {
            JsonObject service = e.getAsJsonObject();
            JsonArray dividend = dividendsOf(service);
            boolean partner = false;
            for (JsonElement d : dividend) {
                partner |= Store.is(d.getAsJsonObject(), "member_id", doctorId) && Store.is(d.getAsJsonObject(), "type", 3);
            }
            if (!partner || Store.is(service, "doctor_id", doctorId)) {
                continue;
            }
            JsonObject clinic = Store.find("clinics", "id", service.get("clinic_id").getAsInt());
            JsonObject owner = Store.find("doctors", "id", service.get("doctor_id").getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", service.get("id"));
            item.add("service_id", service.get("service_id"));
            item.add("service_name", service.get("service_name"));
            item.add("service_avatar", service.get("service_avatar"));
            item.addProperty("clinic_name", clinic == null ? "" : clinic.get("name").getAsString());
            item.addProperty("doctor_name", owner == null ? "" : owner.get("realname").getAsString());
            item.add("price", service.get("price"));
            item.add("publish", service.get("publish"));
            item.add("dividend", dividend);
            list.add(item);
        }
        return Backend.ok(list);
    }
}
