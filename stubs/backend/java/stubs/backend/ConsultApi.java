package stubs.backend;

/** Backend stand-in routes: Consultations and chat data: friends, invitations, message records, scanned codes (issue: consultations and chat). */
final class ConsultApi {
    private ConsultApi() {
    }

    static void register() {
    }
}
