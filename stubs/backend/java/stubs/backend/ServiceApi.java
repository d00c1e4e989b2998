package stubs.backend;

/** Backend stand-in routes: The doctor's services, prices, service times, profit sharing, partners and online hours. */
final class ServiceApi {
    private ServiceApi() {
    }

    static void register() {
    }
}
