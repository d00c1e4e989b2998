/*
 * Serves order, referral, meeting, advice and grab routes by reading and changing the shared Store
 * records in place. Order routes go through withOrder, which finds the order by order_id and lets
 * only its doctor or a manager of its clinic pass to the handler; change then moves the status by
 * a from-to map and refuses any other status. Answers use view, which builds a deep copy with
 * messages split into common and advice, counts unread ones, and fills in the member, doctor and
 * clinic. Meeting routes go through withMeeting, which checks that the meeting belongs to the
 * signed-in doctor. Ending a meeting or a voice call marks the matching paid orders as served.
 * Advice can be stored once per call and is copied onto those orders' appointments.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static stubs.backend.AccountApi.clinicsOf;
import static stubs.backend.AccountApi.doctorOf;
import static stubs.backend.AccountApi.signedIn;

/**
 * Backend stand-in routes: Appointments and orders, their messages, refunds, referrals, meetings, advice and medicines, grabbed orders.
 * <p>
 * Orders ("orders") keep doctor_id, clinic_id, user_id (a member), status (the order's and its items' status code)
 * and their messages; answers fill in the member, doctor and clinic from the shared records. The list tabs are
 * 1 pending, 2 awaiting payment, 3 awaiting service, 4 ended (see {@link #tab}). Meetings ("meetings", the video
 * requests of pharmacies): state 0 waiting, 2 agreed (the pharmacy opens the meeting next), 6 open, 1 cancelled by
 * the pharmacy, 8 refused, 10 ended.
 */
final class OrderApi {
    private static final String WRONG_STATE = "订单当前状态不能进行该操作";

    private OrderApi() {
    }

    static void register() {
        Backend.route("/api/order/doctor/list", signedIn(OrderApi::doctorOrders));
        Backend.route("/api/order/clinic/clinic-list", signedIn(OrderApi::clinicOrders));
        Backend.route("/api/order/doctor-list", signedIn(OrderApi::clinicDoctors));
        Backend.route("/api/order/details", signedIn((r, user) -> withOrder(r, user, o -> Backend.ok(view(o)))));
        Backend.route("/api/message/read-message", signedIn((r, user) -> withOrder(r, user, o -> {
            for (JsonElement m : o.getAsJsonArray("messages")) {
                m.getAsJsonObject().addProperty("read", true);
            }
            return Backend.ok(new JsonObject());
        })));
        Backend.route("/api/message/doctor", signedIn((r, user) -> message(r, user, 10)));
        Backend.route("/api/message/manager", signedIn((r, user) -> message(r, user, 15)));
        Backend.route("/api/order/doctor/confirm", signedIn((r, user) -> change(r, user, Map.of(2, 8))));
        Backend.route("/api/order/cancel", signedIn((r, user) -> change(r, user, Map.of(2, 4, 8, 6, 12, 6))));
        Backend.route("/api/order/doctor/confirm-service", signedIn((r, user) -> change(r, user, Map.of(12, 14))));
        Backend.route("/api/order/accept-back-pay", signedIn((r, user) -> change(r, user, Map.of(16, 18))));
        Backend.route("/api/order/reject-back-pay", signedIn((r, user) -> change(r, user, Map.of(16, 20))));

        Backend.route("/api/referral/doctor", signedIn(OrderApi::referralDoctors));
        Backend.route("/api/referral/details", signedIn((r, user) -> withOrder(r, user, o -> Backend.ok(view(o)))));
        Backend.route("/api/referral/history", signedIn(OrderApi::referralHistory));
        Backend.route("/api/referral/income", signedIn(OrderApi::referralIncome));
        Backend.route("/api/referral/create", signedIn(OrderApi::createReferral));

        Backend.route("/clinicapp/meeting/meeting-status", signedIn((r, user) -> withMeeting(r, user, Backend::ok)));
        Backend.route("/clinicapp/meeting/agree", signedIn((r, user) -> meetingState(r, user, 2)));
        Backend.route("/clinicapp/meeting/reject", signedIn((r, user) -> meetingState(r, user, 8)));
        Backend.route("/clinicapp/meeting/end", signedIn(OrderApi::endMeeting));
        Backend.route("/api/request/end-voice", signedIn(OrderApi::endVoice));
        Backend.route("/clinicapp/advice/list", signedIn(OrderApi::adviceList));
        Backend.route("/clinicapp/advice/add", signedIn((r, user) -> addAdvice(r, user, false)));
        Backend.route("/clinicapp/advice/add-voice", signedIn((r, user) -> addAdvice(r, user, true)));
        Backend.route("/clinicapp/medicine/type", signedIn(OrderApi::medicines));

        Backend.route("/api/fast/fast-list", signedIn(OrderApi::grabList));
        Backend.route("/api/fast/sure-order", signedIn(OrderApi::grab));
    }

    interface OrderHandler {
        Backend.Response handle(JsonObject order) throws Exception;
    }

    // ---------------------------------------------------------------- orders

    /** The list tab an order is in: 1 pending, 2 awaiting payment, 3 awaiting service, 4 ended. */
    static int tab(JsonObject order) {
        int type = item(order).get("type").getAsInt();
        int status = order.get("status").getAsInt();
        if (type == 3) {
            return status == 0 || status == 4 || status == 6 || status == 16 ? 4 : 1;
        }
        if (type == 5 || type == 6) {
            return status == 1 ? 2 : status == 2 ? 3 : status == 4 || status == 10 || status == 12 || status == 16 ? 1 : 4;
        }
        return status == 2 || status == 16 ? 1 : status == 8 ? 2 : status == 12 ? 3 : 4;
    }

    private static Backend.Response doctorOrders(Backend.Request r, JsonObject user) {
        JsonObject doctor = doctorOf(user);
        if (doctor == null) {
            return Backend.fail("404", "您还不是医生");
        }
        int doctorId = doctor.get("id").getAsInt();
        int clinicId = r.getInt("clinic_id", 0);
        if (Store.where("clinic_doctors", c -> Store.is(c, "clinic_id", clinicId) && Store.is(c, "doctor_id", doctorId)
                && Store.is(c, "state", 20)).isEmpty()) {
            return Backend.fail("403", "您不是该诊所的医生");
        }
        int state = r.getInt("state", 1);
        return page(r, Store.where("orders", o -> Store.is(o, "doctor_id", doctorId) && Store.is(o, "clinic_id", clinicId)
                && tab(o) == state));
    }

    /**
     * type -2 (or none) all orders, -1 the clinic's own orders (no doctor), otherwise those of doctor_id; referrals
     * are the referring doctor's and not listed here.
     */
    private static Backend.Response clinicOrders(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(r, user);
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        int type = r.getInt("type", 0);
        int doctorId = r.getInt("doctor_id", 0);
        int state = r.getInt("state", 1);
        return page(r, Store.where("orders", o -> Store.is(o, "clinic_id", clinic.get("id").getAsInt()) && tab(o) == state
                && item(o).get("type").getAsInt() != 3 && (type == -1 ? o.get("doctor_id").getAsInt() == 0
                : type == -2 || doctorId <= 0 || o.get("doctor_id").getAsInt() == doctorId)));
    }

    /** The doctor filter of a clinic's orders: all, the clinic's own, then each doctor of the clinic. */
    private static Backend.Response clinicDoctors(Backend.Request r, JsonObject user) {
        JsonObject clinic = managedClinic(r, user);
        if (clinic == null) {
            return Backend.fail("403", "您不是该诊所的管理员");
        }
        JsonArray list = new JsonArray();
        list.add(screening(0, "全部", -2));
        list.add(screening(0, "诊所订单", -1));
        for (JsonObject c : Store.where("clinic_doctors", c -> Store.is(c, "clinic_id", clinic.get("id").getAsInt())
                && Store.is(c, "state", 20))) {
            JsonObject doctor = Store.find("doctors", "id", c.get("doctor_id").getAsInt());
            if (doctor != null) {
                list.add(screening(doctor.get("id").getAsInt(), doctor.get("realname").getAsString(), 0));
            }
        }
        return Backend.ok(list);
    }

    private static JsonObject screening(int id, String name, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("type", type);
        return o;
    }

    private static JsonObject managedClinic(Backend.Request r, JsonObject user) {
        return clinicsOf(user).stream().filter(c -> Store.is(c, "id", r.get("clinic_id"))).findFirst().orElse(null);
    }

    /** Newest first, one page of page_size, as {"list": [...]}. */
    private static Backend.Response page(Backend.Request r, List<JsonObject> orders) {
        orders.sort(Comparator.comparing((JsonObject o) -> o.get("created_at").getAsString()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject o : Store.page(orders, r.getInt("page_index", 1), r.getInt("page_size", 10))) {
            list.add(view(o));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Backend.ok(data);
    }

    /** The doctor of the order, or a manager of its clinic. */
    private static boolean mayHandle(JsonObject user, JsonObject order) {
        JsonObject doctor = doctorOf(user);
        return doctor != null && Store.is(order, "doctor_id", doctor.get("id").getAsInt())
                || clinicsOf(user).stream().anyMatch(c -> Store.is(order, "clinic_id", c.get("id").getAsInt()));
    }

    private static Backend.Response withOrder(Backend.Request r, JsonObject user, OrderHandler handler) throws Exception {
        JsonObject order = Store.find("orders", "id", r.get("order_id"));
        if (order == null) {
            return Backend.fail("404", "订单不存在");
        }
        return mayHandle(user, order) ? handler.handle(order) : Backend.fail("403", "无权操作该订单");
    }

    /** Moves the order from one of the given states to the state it maps to; refused in any other state. */
    private static Backend.Response change(Backend.Request r, JsonObject user, Map<Integer, Integer> moves) throws Exception {
        return withOrder(r, user, o -> {
            Integer next = moves.get(o.get("status").getAsInt());
            if (next == null) {
                return Backend.fail("400", WRONG_STATE);
            }
            o.addProperty("status", next);
            return Backend.ok(new JsonObject());
        });
    }

    /** A reply of the doctor (type 10) or the manager (15); advice "1" makes it a doctor's advice. */
    private static Backend.Response message(Backend.Request r, JsonObject user, int type) throws Exception {
        return withOrder(r, user, o -> {
            if (r.get("content", "").trim().isEmpty()) {
                return Backend.fail("400", "内容不能为空");
            }
            JsonObject sender = type == 10 ? doctorOf(user) : AccountApi.managerOf(user);
            if (sender == null) {
                return Backend.fail("403", "无权操作该订单");
            }
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.add("realname", sender.get("realname"));
            m.add("avatar", sender.get("avatar"));
            m.addProperty("content", r.get("content").trim());
            m.addProperty("img_hrefs", r.get("img_hrefs", ""));
            m.addProperty("created_at", now());
            m.addProperty("advice", "1".equals(r.get("advice")) ? 1 : 0);
            m.addProperty("read", true);
            o.getAsJsonArray("messages").add(m);
            return Backend.ok(m);
        });
    }

    static JsonObject item(JsonObject order) {
        return order.getAsJsonArray("order_item").get(0).getAsJsonObject();
    }

    /** The order as the app reads it (AppointmentBean, OrderBean, ReferralOrderDetailsBean). */
    static JsonObject view(JsonObject order) {
        JsonObject o = order.deepCopy();
        JsonElement messages = o.has("messages") ? o.remove("messages") : new JsonArray();
        JsonArray common = new JsonArray(), advice = new JsonArray();
        int unread = 0;
        for (JsonElement e : messages.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            (m.get("advice").getAsInt() == 1 ? advice : common).add(m);
            unread += m.get("type").getAsInt() == 5 && !m.get("read").getAsBoolean() ? 1 : 0;
        }
        o.add("common_message", common);
        o.add("advice_message", advice);
        o.addProperty("messagecount", unread);
        o.add("user", Store.find("members", "id", order.get("user_id").getAsInt()));
        JsonObject doctor = doctorView(order.get("doctor_id").getAsInt());
        JsonObject clinic = Store.find("clinics", "id", order.get("clinic_id").getAsInt());
        for (JsonElement e : o.getAsJsonArray("order_item")) {
            JsonObject item = e.getAsJsonObject();
            item.add("status", order.get("status"));
            JsonObject appointment = item.has("appointment") ? item.getAsJsonObject("appointment") : null;
            if (item.get("type").getAsInt() == 3) {
                JsonObject target = o.has("target_doctor_id") ? doctorView(o.get("target_doctor_id").getAsInt()) : null;
                JsonObject referral = new JsonObject();
                referral.add("doctor", target == null ? JsonNull.INSTANCE : target);
                referral.add("patient", appointment == null ? JsonNull.INSTANCE : appointment.get("patient"));
                item.add("doctor", target == null ? JsonNull.INSTANCE : target);
                item.add("referral", referral);
            } else {
                // a clinic's own order has no doctor: the list reads an empty one
                item.add("doctor", doctor == null ? new JsonObject() : doctor);
            }
            if (appointment != null && appointment.has("start_time")) {
                // the list rows show the appointment's time and address as one text each
                item.addProperty("service_time", appointment.get("start_time").getAsString().substring(0, 16) + "~"
                        + appointment.get("end_time").getAsString().substring(11, 16));
                StringBuilder address = new StringBuilder();
                for (String part : new String[]{"province", "city", "district", "address"}) {
                    address.append(appointment.has(part) ? appointment.get(part).getAsString() : "");
                }
                item.addProperty("service_address", address.toString());
            }
            if (appointment != null) {
                appointment.add("clinic", clinic);
                appointment.add("doctor", doctor == null ? JsonNull.INSTANCE : doctor);
                appointment.add("patients", appointment.get("patient"));
            }
        }
        return o;
    }

    private static JsonObject doctorView(int id) {
        JsonObject doctor = Store.find("doctors", "id", id);
        if (doctor == null) {
            return null;
        }
        JsonObject d = doctor.deepCopy();
        d.remove("easemobpassword");
        return d;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- referrals

    /** Doctors a patient can be referred to: published doctors other than oneself, by part of the name. */
    private static Backend.Response referralDoctors(Backend.Request r, JsonObject user) {
        JsonObject me = doctorOf(user);
        String name = r.get("name", "");
        JsonArray list = new JsonArray();
        for (JsonObject d : Store.where("doctors", d -> Store.is(d, "publish", 20) && d.get("realname").getAsString().contains(name)
                && (me == null || !Store.is(d, "id", me.get("id").getAsInt())))) {
            list.add(doctorView(d.get("id").getAsInt()));
        }
        return Backend.ok(list);
    }

    /** The referral orders (history) or incomes of a doctor of a clinic through one of their services; null if not theirs. */
    private static List<JsonObject> referralRecords(Backend.Request r, JsonObject user, String collection) {
        JsonObject me = doctorOf(user);
        if (!(me != null && Store.is(me, "id", r.get("doctor_id")) || managedClinic(r, user) != null)) {
            return null;
        }
        List<JsonObject> found = Store.where(collection, o -> Store.is(o, "doctor_id", r.get("doctor_id"))
                && Store.is(o, "clinic_id", r.get("clinic_id")) && Store.is(o, "doctor_service_id", r.get("service_id"))
                && (!collection.equals("orders") || item(o).get("type").getAsInt() == 3));
        found.sort(Comparator.comparing((JsonObject o) -> o.get("created_at").getAsString()).reversed());
        return found;
    }

    private static Backend.Response referralHistory(Backend.Request r, JsonObject user) {
        List<JsonObject> orders = referralRecords(r, user, "orders");
        if (orders == null) {
            return Backend.fail("403", "无权查看转诊记录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : orders) {
            JsonObject target = Store.find("doctors", "id", o.get("target_doctor_id").getAsInt());
            JsonObject h = new JsonObject();
            h.add("order_id", o.get("id"));
            h.add("user_name", Store.find("members", "id", o.get("user_id").getAsInt()).get("realname"));
            h.addProperty("doctor_name", target == null ? "平台委托" : target.get("realname").getAsString());
            h.add("created_at", o.get("created_at"));
            list.add(h);
        }
        return Backend.ok(list);
    }

    private static Backend.Response referralIncome(Backend.Request r, JsonObject user) {
        List<JsonObject> incomes = referralRecords(r, user, "referral_incomes");
        return incomes == null ? Backend.fail("403", "无权查看转诊收入") : Backend.ok(incomes);
    }

    /** Refers a member through one of one's own services to a doctor (target_doctor_id 0: the platform chooses). */
    private static Backend.Response createReferral(Backend.Request r, JsonObject user) {
        JsonObject me = doctorOf(user);
        JsonObject service = Store.find("doctor_services", "id", r.get("doctor_service_id"));
        if (me == null || service == null || !Store.is(service, "doctor_id", me.get("id").getAsInt())) {
            return Backend.fail("403", "该服务不属于您");
        }
        JsonObject member = Store.find("members", "id", r.get("member_id"));
        if (member == null) {
            return Backend.fail("404", "患者不存在");
        }
        int target = r.getInt("target_doctor_id", -1);
        if (target != 0 && Store.find("doctors", "id", target) == null) {
            return Backend.fail("404", "医生不存在");
        }
        if (target == me.get("id").getAsInt()) {
            return Backend.fail("400", "不能转诊给自己");
        }
        long id = 0;
        for (JsonElement e : Store.list("orders")) {
            id = Math.max(id, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", 3);
        item.add("service_name", service.get("service_name"));
        item.add("service_avatar", service.get("service_avatar"));
        item.addProperty("unit", "");
        item.addProperty("request_id", "");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(id + 1));
        order.add("doctor_id", me.get("id"));
        order.add("clinic_id", service.get("clinic_id"));
        order.add("user_id", member.get("id"));
        order.add("doctor_service_id", service.get("id"));
        order.add("title", service.get("service_name"));
        order.add("amount", service.get("price"));
        order.addProperty("status", 2);
        order.addProperty("created_at", now());
        order.addProperty("target_doctor_id", target);
        order.add("order_item", items);
        order.add("messages", new JsonArray());
        Store.insert("orders", order);
        JsonObject data = new JsonObject();
        data.add("order_id", order.get("id"));
        return Backend.ok(data);
    }

    // ---------------------------------------------------------------- meetings and advice

    private static Backend.Response withMeeting(Backend.Request r, JsonObject user, Function<JsonObject, Backend.Response> handler) {
        JsonObject doctor = doctorOf(user);
        JsonObject meeting = Store.find("meetings", "request_token", r.get("request_token"));
        if (doctor == null || meeting == null || !Store.is(meeting, "doctor_id", doctor.get("id").getAsInt())) {
            return Backend.fail("404", "视频不存在");
        }
        return handler.apply(meeting);
    }

    /** Agreeing (2) or refusing (8) is only possible while the meeting waits for the doctor. */
    private static Backend.Response meetingState(Backend.Request r, JsonObject user, int state) {
        return withMeeting(r, user, m -> {
            if (!Store.is(m, "state", 0)) {
                return Backend.fail("400", "视频已结束");
            }
            m.addProperty("state", state);
            return Backend.ok(new JsonObject());
        });
    }

    /** Ends an agreed or open meeting (an ended one stays as it is); its video order is then served. */
    private static Backend.Response endMeeting(Backend.Request r, JsonObject user) {
        return withMeeting(r, user, m -> {
            int state = m.get("state").getAsInt();
            if (state == 0) {
                return Backend.fail("400", "视频尚未接通");
            }
            if (state == 2 || state == 6) {
                m.addProperty("state", 10);
            }
            served(m.get("request_token").getAsString(), 5);
            return Backend.ok(new JsonObject());
        });
    }

    private static Backend.Response endVoice(Backend.Request r, JsonObject user) {
        if (requestOrder(user, r.get("voice_id"), 6) == null) {
            return Backend.fail("404", "语音订单不存在");
        }
        served(r.get("voice_id"), 6);
        return Backend.ok(new JsonObject());
    }

    /** A paid video (5) or voice (6) order whose call ended is served (8). */
    private static void served(String requestId, int type) {
        for (JsonObject o : Store.where("orders", o -> Store.is(item(o), "request_id", requestId) && Store.is(item(o), "type", type)
                && Store.is(o, "status", 2))) {
            o.addProperty("status", 8);
        }
    }

    /** The doctor's own video or voice order of a call. */
    private static JsonObject requestOrder(JsonObject user, String requestId, int type) {
        JsonObject doctor = doctorOf(user);
        return doctor == null || requestId == null ? null : Store.where("orders", o -> Store.is(o, "doctor_id",
                doctor.get("id").getAsInt()) && Store.is(item(o), "request_id", requestId) && Store.is(item(o), "type", type))
                .stream().findFirst().orElse(null);
    }

    /** The doctor's earlier advice texts, newest first, each once. */
    private static Backend.Response adviceList(Backend.Request r, JsonObject user) {
        JsonObject doctor = doctorOf(user);
        List<JsonObject> advices = doctor == null ? new java.util.ArrayList<>()
                : Store.where("advices", a -> Store.is(a, "doctor_id", doctor.get("id").getAsInt()));
        advices.sort(Comparator.comparing((JsonObject a) -> a.get("created_at").getAsString()).reversed());
        Set<String> texts = new LinkedHashSet<>();
        advices.forEach(a -> texts.add(a.get("content").getAsString()));
        return Backend.ok(texts);
    }

    /**
     * Advice and medicines after a video meeting (request_token) or a voice call (voice_id): medicines, numbers and
     * companys are comma lists of the same length. Kept in "advices" and shown on the call's order.
     */
    private static Backend.Response addAdvice(Backend.Request r, JsonObject user, boolean voice) {
        JsonObject doctor = doctorOf(user);
        String requestId = voice ? r.get("voice_id") : r.get("request_token");
        if (voice ? requestOrder(user, requestId, 6) == null : Store.where("meetings", m -> doctor != null
                && Store.is(m, "request_token", requestId) && Store.is(m, "doctor_id", doctor.get("id").getAsInt())).isEmpty()) {
            return Backend.fail("404", voice ? "语音订单不存在" : "视频不存在");
        }
        int state = voice ? 10 : Store.find("meetings", "request_token", requestId).get("state").getAsInt();
        if (state != 2 && state != 6 && state != 10) {
            return Backend.fail("400", "视频未接通，不能填写医嘱");
        }
        if (!Store.where("advices", a -> Store.is(a, voice ? "voice_id" : "request_token", requestId)).isEmpty()) {
            return Backend.fail("400", "已填写过医嘱");
        }
        String content = r.get("content", "").trim();
        if (content.isEmpty()) {
            return Backend.fail("400", "医嘱不能为空");
        }
        String[] names = split(r.get("medicines")), numbers = split(r.get("numbers")), companies = split(r.get("companys"));
        if (names.length != numbers.length || names.length != companies.length) {
            return Backend.fail("400", "建议用药不完整");
        }
        JsonArray prescription = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            int number = numbers[i].matches("[1-9]\\d{0,2}") ? Integer.parseInt(numbers[i]) : 0;
            if (number == 0) {
                return Backend.fail("400", "用药数量不正确");
            }
            JsonObject p = new JsonObject();
            p.addProperty("name", names[i]);
            p.addProperty("number", number);
            p.addProperty("company", companies[i]);
            prescription.add(p);
        }
        JsonObject advice = new JsonObject();
        advice.add("doctor_id", doctor.get("id"));
        advice.addProperty("request_token", voice ? "" : requestId);
        advice.addProperty("voice_id", voice ? requestId : "");
        advice.addProperty("content", content);
        advice.add("prescription", prescription);
        advice.addProperty("created_at", now());
        Store.insert("advices", advice);
        for (JsonObject o : Store.where("orders", o -> Store.is(item(o), "request_id", requestId) && item(o).has("appointment"))) {
            JsonObject shown = new JsonObject();
            shown.addProperty("doctor_advice", content);
            shown.add("doctor_prescription", prescription);
            item(o).getAsJsonObject("appointment").add("advice", shown);
        }
        return Backend.ok(new JsonObject());
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",", -1);
    }

    /** A pharmacy's medicines by type: {"medicine": {id: medicine}, "type_list": [all (-1), types...]}. */
    private static Backend.Response medicines(Backend.Request r, JsonObject user) {
        String tenant = r.get("tenant_id", "");
        if (tenant.isEmpty()) {
            return Backend.fail("400", "缺少药房");
        }
        JsonObject medicine = new JsonObject();
        for (JsonObject m : Store.where("medicines", m -> Store.is(m, "tenant_id", tenant))) {
            medicine.add(m.get("id").getAsString(), m);
        }
        JsonArray types = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", -1);
        all.addProperty("name", "全部");
        all.add("medicine_ids", new JsonArray());
        types.add(all);
        Store.where("medicine_types", t -> Store.is(t, "tenant_id", tenant)).forEach(types::add);
        JsonObject data = new JsonObject();
        data.add("medicine", medicine);
        data.add("type_list", types);
        return Backend.ok(data);
    }

    // ---------------------------------------------------------------- grabbed orders

    /** A grab order as one doctor sees it: 0 open, 1 grabbed by them, 2 grabbed by another, 4 cancelled. */
    private static int grabStatus(JsonObject g, int doctorId) {
        int by = g.get("grabbed_by").getAsInt();
        return g.get("cancelled").getAsBoolean() ? 4 : by == 0 ? 0 : by == doctorId ? 1 : 2;
    }

    private static JsonObject grabDoctor(Backend.Request r, JsonObject user) {
        JsonObject doctor = doctorOf(user);
        return doctor != null && Store.is(doctor, "id", r.get("doctor_id")) ? doctor : null;
    }

    private static Backend.Response grabList(Backend.Request r, JsonObject user) {
        JsonObject doctor = grabDoctor(r, user);
        if (doctor == null) {
            return Backend.fail("403", "您还不是医生");
        }
        List<JsonObject> all = Store.where("grab_orders", g -> true);
        all.sort(Comparator.comparing((JsonObject g) -> g.get("created_at").getAsString()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject g : all) {
            JsonObject o = g.deepCopy();
            o.remove("cancelled");
            o.remove("grabbed_by");
            o.addProperty("status", grabStatus(g, doctor.get("id").getAsInt()));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Backend.ok(data);
    }

    /** Grabs an open order; answers the order's status for this doctor afterwards. */
    private static Backend.Response grab(Backend.Request r, JsonObject user) {
        JsonObject doctor = grabDoctor(r, user);
        if (doctor == null) {
            return Backend.fail("403", "您还不是医生");
        }
        JsonObject g = Store.find("grab_orders", "order_id", r.get("order_id"));
        if (g == null || !Store.is(g, "user_id", r.get("user_id"))) {
            return Backend.fail("404", "订单不存在");
        }
        synchronized (OrderApi.class) {
            if (grabStatus(g, 0) == 0) {
                g.add("grabbed_by", doctor.get("id"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", grabStatus(g, doctor.get("id").getAsInt()));
        return Backend.ok(data);
    }
}
