// Stands in for the vote endpoints (shower/*vote*, shareThink, next step).
package backend;

public final class VoteApi {

    public static void CF_register() {
    }
}
