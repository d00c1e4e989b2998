package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Backend stand-in routes: the clinic manager's account and income. Income records ("incomes", one per paid or
 * refunded order) carry the clinic, the doctor, the service type, the price, the platform's percentage and how the
 * rest is shared ("percent_doc"); the manager sees the shared income of the clinic's orders, a doctor his own share.
 * The wallet's revenue records ("revenues") belong to a manager or a doctor, by the side (OAuth client) signed in.
 */
final class ManagerAccountApi {
    static final String MANAGER_CLIENT = "MANAGER_CLIENT_ID";

    private ManagerAccountApi() {
    }

    static void register() {
        Backend.route("/api/income/doctor", AccountApi.signedIn(ManagerAccountApi::summary));
        Backend.route("/api/income/index", AccountApi.signedIn(ManagerAccountApi::clinicIncomes));
        Backend.route("/api/income/doclist", AccountApi.signedIn(ManagerAccountApi::doctorIncomes));
        Backend.route("/api/income/detail", AccountApi.signedIn(ManagerAccountApi::detail));
        Backend.route("/api/income/docincomes", AccountApi.signedIn(ManagerAccountApi::revenues));
    }

    /** Total income, the doctors to filter by and the service types: user_type 1 for a clinic (manager), else own. */
    private static Backend.Response summary(Backend.Request r, JsonObject user) {
        JsonObject data = new JsonObject();
        JsonArray docs = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        if ("1".equals(r.get("user_type"))) {
            JsonObject clinic = ownClinic(r, user);
            if (clinic == null) {
                return Backend.fail("404", "诊所不存在");
            }
            int clinicId = clinic.get("id").getAsInt();
            for (JsonObject link : Store.where("clinic_doctors", l -> Store.is(l, "clinic_id", clinicId) && Store.is(l, "state", 20))) {
                JsonObject doctor = Store.find("doctors", "id", link.get("doctor_id").getAsInt());
                JsonObject doc = new JsonObject();
                doc.addProperty("doctor_id", doctor.get("id").getAsInt());
                doc.add("realname", doctor.get("realname"));
                docs.add(doc);
            }
            for (JsonObject income : Store.where("incomes", i -> Store.is(i, "clinic_id", clinicId))) {
                total = total.add(signed(income, shared(income)));
            }
        } else {
            JsonObject doctor = AccountApi.doctorOf(user);
            if (doctor == null) {
                return Backend.fail("404", "您还不是医生");
            }
            for (JsonObject income : Store.where("incomes", i -> shareOf(i, doctor) != null)) {
                total = total.add(signed(income, shareOf(income, doctor)));
            }
        }
        data.addProperty("total_price", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        data.add("doc", docs);
        data.add("server_type", Store.list("income_service_types").deepCopy());
        return Backend.ok(data);
    }

    /** The manager's list: the clinic's income records, by doctor (user_id, 0 all), service type and start month. */
    private static Backend.Response clinicIncomes(Backend.Request r, JsonObject user) {
        JsonObject clinic = ownClinic(r, user);
        if (clinic == null) {
            return Backend.fail("404", "诊所不存在");
        }
        int clinicId = clinic.get("id").getAsInt();
        int doctorId = r.getInt("user_id", 0);
        return page(r, i -> Store.is(i, "clinic_id", clinicId) && (doctorId == 0 || Store.is(i, "doctor_id", doctorId)),
                ManagerAccountApi::shared);
    }

    /** A doctor's list: the income records he has a share of, by service type and start month. */
    private static Backend.Response doctorIncomes(Backend.Request r, JsonObject user) {
        JsonObject doctor = AccountApi.doctorOf(user);
        if (doctor == null) {
            return Backend.fail("404", "您还不是医生");
        }
        return page(r, i -> shareOf(i, doctor) != null, i -> shareOf(i, doctor));
    }

    interface Amount {
        BigDecimal of(JsonObject income);
    }

    /** One page of the matching records of the service type (server_type, 0 all) from the month start_time on. */
    private static Backend.Response page(Backend.Request r, Predicate<JsonObject> mine, Amount amount) {
        int serverType = r.getInt("server_type", 0);
        String start = r.get("start_time", "");
        List<JsonObject> found = Store.where("incomes", i -> mine.test(i)
                && (serverType == 0 || Store.is(i, "server_type", serverType))
                && i.get("created_at").getAsString().compareTo(start) >= 0);
        found.sort(Comparator.comparing((JsonObject i) -> i.get("created_at").getAsString()).reversed());
        int size = Math.max(1, r.getInt("page_size", 10));
        JsonArray list = new JsonArray();
        for (JsonObject income : Store.page(found, r.getInt("page_index", 1), size)) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"order_id", "type", "status", "user_name", "service_name", "created_at"}) {
                item.add(key, income.get(key));
            }
            item.addProperty("amount", amount.of(income).setScale(2, RoundingMode.HALF_UP).toPlainString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pagecount", (found.size() + size - 1) / size);
        data.add("list", list);
        return Backend.ok(data);
    }

    /** One income record in full, for the clinic's manager or a doctor who shares in it. */
    private static Backend.Response detail(Backend.Request r, JsonObject user) {
        JsonObject income = Store.where("incomes", i -> Store.is(i, "order_id", r.get("order_id"))
                && Store.is(i, "type", r.get("type"))).stream().findFirst().orElse(null);
        JsonObject doctor = AccountApi.doctorOf(user);
        if (income == null || !(AccountApi.clinicsOf(user).stream().anyMatch(c -> Store.is(c, "id", income.get("clinic_id").getAsInt()))
                || doctor != null && shareOf(income, doctor) != null)) {
            return Backend.fail("404", "收益记录不存在");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[] {"order_id", "title", "price", "percent_yee", "user_name", "phone", "reason", "updated_at"}) {
            data.add(key, income.get(key));
        }
        JsonArray shares = new JsonArray();
        for (JsonElement e : income.getAsJsonArray("percent_doc")) {
            JsonObject share = new JsonObject();
            share.add("name", e.getAsJsonObject().get("name"));
            share.add("percent", e.getAsJsonObject().get("percent"));
            shares.add(share);
        }
        data.add("percent_doc", shares);
        data.add("doctor_name", Store.find("doctors", "id", income.get("doctor_id").getAsInt()).get("realname"));
        return Backend.ok(data);
    }

    /** The wallet's revenue records of the side signed in (manager or doctor), newest first, paged. */
    private static Backend.Response revenues(Backend.Request r, JsonObject user) {
        boolean manager = MANAGER_CLIENT.equals(Auth.clientOf(r.get("access_token")));
        JsonObject owner = manager ? AccountApi.managerOf(user) : AccountApi.doctorOf(user);
        if (owner == null) {
            return Backend.fail("404", manager ? "您还不是管理员" : "您还不是医生");
        }
        String side = manager ? "manager" : "doctor";
        List<JsonObject> found = Store.where("revenues", v -> Store.is(v, "owner", side)
                && Store.is(v, "owner_id", owner.get("id").getAsString()));
        found.sort(Comparator.comparing((JsonObject v) -> v.get("created_at").getAsString()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject v : Store.page(found, r.getInt("page_index", 1), Math.max(1, r.getInt("page_size", 20)))) {
            JsonObject item = v.deepCopy();
            item.remove("owner");
            item.remove("owner_id");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Backend.ok(data);
    }

    private static JsonObject ownClinic(Backend.Request r, JsonObject user) {
        return AccountApi.clinicsOf(user).stream().filter(c -> Store.is(c, "id", r.get("clinic_id"))).findFirst().orElse(null);
    }

    /** What the doctors and partners share: the price less the platform's percentage. */
    private static BigDecimal shared(JsonObject income) {
        return income.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(100 - income.get("percent_yee").getAsInt()))
                .divide(BigDecimal.valueOf(100));
    }

    /** The doctor's part of the shared income, or null when he has none. */
    private static BigDecimal shareOf(JsonObject income, JsonObject doctor) {
        for (JsonElement e : income.getAsJsonArray("percent_doc")) {
            JsonObject share = e.getAsJsonObject();
            if (Store.is(share, "doctor_id", doctor.get("id").getAsInt())) {
                return shared(income).multiply(share.get("percent").getAsBigDecimal()).divide(BigDecimal.valueOf(100));
            }
        }
        return null;
    }

    /** A refund (status "2") takes the amount back. */
    private static BigDecimal signed(JsonObject income, BigDecimal amount) {
        return "2".equals(income.get("status").getAsString()) ? amount.negate() : amount;
    }
}
