package stubs.backend;

/** Backend stand-in routes: The clinic manager's account and income. */
final class ManagerAccountApi {
    private ManagerAccountApi() {
    }

    static void register() {
    }
}
