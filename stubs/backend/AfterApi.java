// Stands in for the after-care endpoints (shower/*after*), the session list (list_timesInfo, add_timesInfo) and the result_info page.
package backend;

public final class AfterApi {

    public static void CF_register() {
    }
}
