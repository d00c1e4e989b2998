package stubs.backend;

/** Backend stand-in routes: The doctor's account: profile, certification, wallet, gifts, fans, QR code and status. */
final class DoctorAccountApi {
    private DoctorAccountApi() {
    }

    static void register() {
    }
}
