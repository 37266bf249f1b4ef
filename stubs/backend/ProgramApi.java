// Stands in for the program and answer endpoints (shower/*: teams, scales, program save/start, answers) and the program_info, situation_info and history pages.
package backend;

public final class ProgramApi {

    public static void CF_register() {
    }
}
