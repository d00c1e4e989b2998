/*
 * Registers each module's routes and serves stored uploads by path, else JSON 404.
 */
package stubs.backend;

/** Every part of the backend stand-in registers its routes here. */
final class Modules {
    private Modules() {
    }

    static void registerAll() {
        Auth.register();
        HelpDeskApi.register();
        ChatApi.register();
        AccountApi.register();
        ConsultApi.register();
        OrderApi.register();
        ServiceApi.register();
        ClinicApi.register();
        DoctorAccountApi.register();
        ManagerAccountApi.register();
        ContentApi.register();
        Backend.route("/uploads/", r -> {
            Backend.Upload upload = Store.upload(r.path.substring("/uploads/".length()));
            return upload == null ? Backend.Response.json(404, "{\"status\":\"404\",\"msg\":\"not found\"}")
                    : new Backend.Response(200, upload.contentType, upload.data);
        });
    }
}
