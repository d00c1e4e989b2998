package stubs.backend;

/** Backend stand-in routes: Clinic management: clinics, their doctors, services, projects, types, hospitals, managers, invitations, qualifications. */
final class ClinicApi {
    private ClinicApi() {
    }

    static void register() {
    }
}
