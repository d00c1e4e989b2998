package stubs.backend;

/** Backend stand-in routes: Article channels and articles, web pages, app version info, heartbeat. */
final class ContentApi {
    private ContentApi() {
    }

    static void register() {
    }
}
