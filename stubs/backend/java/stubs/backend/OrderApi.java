package stubs.backend;

/** Backend stand-in routes: Appointments and orders, their messages, refunds, referrals, meetings, advice and medicines, grabbed orders. */
final class OrderApi {
    private OrderApi() {
    }

    static void register() {
    }
}
