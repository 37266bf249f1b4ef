// Stands in for the scale endpoints (shower/*scale*, list_loadAfterProgram) and the scale result page (global_mobile.php).
package backend;

public final class ScaleApi {

    public static void CF_register() {
    }
}
