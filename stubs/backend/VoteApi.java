// Stands in for the vote endpoints (shower/*vote*, shareThink, next step).
// It keeps in each session record of the program (ProgramApi's sessions[n-1]): ansNo {memberId:ansNo}, candidates [ansNo], voteType, voteText;
// the answers and votes themselves are the team members' replies in the data file (answers[n-1], votes[n-1]).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class VoteApi {

    public static void CF_register() {
        Backend.CF_route("/z_app/shower/list_answerAll.php", VoteApi::CF_answerAll);
        Backend.CF_route("/z_app/shower/start_vote.php", (p_program, p_req) -> CF_choose(p_program, p_req, "vote_ing", "voteProc"));
        Backend.CF_route("/z_app/shower/start_shareThink.php", (p_program, p_req) -> CF_choose(p_program, p_req, "vote_ok", "shareThink"));
        Backend.CF_route("/z_app/shower/skip_vote.php", VoteApi::CF_skip);
        Backend.CF_route("/z_app/shower/get_voteText.php", VoteApi::CF_getText);
        Backend.CF_route("/z_app/shower/save_voteText.php", VoteApi::CF_saveText);
        Backend.CF_route("/z_app/shower/get_voteProcDetail_v2.php", (p_program, p_req) -> CF_detail(p_program, p_req, false));
        Backend.CF_route("/z_app/shower/get_voteNumOk.php", (p_program, p_req) -> CF_detail(p_program, p_req, false));
        Backend.CF_route("/z_app/shower/get_voteOkDetail_v2.php", (p_program, p_req) -> CF_detail(p_program, p_req, true));
        Backend.CF_route("/z_app/shower/list_voteProcMember.php", VoteApi::CF_voteMembers);
        Backend.CF_route("/z_app/shower/get_voteAnswerDetail.php", VoteApi::CF_answerDetail);
        Backend.CF_route("/z_app/shower/end_vote.php", (p_program, p_req) -> CF_status(p_program, "vote_ok", new JSONObject()));
        Backend.CF_route("/z_app/shower/goToAnswerReady.php", VoteApi::CF_nextSession);
        Backend.CF_route("/z_app/shower/end_program_v2.php", (p_program, p_req) -> CF_status(p_program, "end", null));
        Backend.CF_route("/z_app/shower/goToAfterReady.php", (p_program, p_req) -> CF_status(p_program, "after_ready", null));
        Backend.CF_route("/z_app/shower/ready_postScale.php", (p_program, p_req) -> CF_status(p_program, "post_scale_ready", null));
        Backend.CF_route("/z_app/shower/ready_afterScale.php", (p_program, p_req) -> CF_status(p_program, "after_scale_ready", null));
    }

    // ---- routes

    private static Object CF_answerAll(JSONObject p_program, Backend.Request p_req) throws Exception {
        return Backend.CF_ok(CF_answers(p_program, p_req.data.optInt("currTimes"), null));
    }

    /** start_vote / start_shareThink: the chosen candidates, in the order sent. */
    private static Object CF_choose(JSONObject p_program, Backend.Request p_req, String p_status, String p_voteType) throws Exception {
        CF_session(p_program, p_req.data.optInt("currTimes")).put("candidates", p_req.data.getJSONArray("arr_ansNo")).put("voteType", p_voteType);
        return CF_status(p_program, p_status, null);
    }

    private static Object CF_skip(JSONObject p_program, Backend.Request p_req) throws Exception {
        CF_session(p_program, p_req.data.optInt("currTimes")).put("candidates", new JSONArray()).put("voteType", "voteSkip");
        return CF_status(p_program, "vote_ok", new JSONObject().put("flagScale", CF_flagScale(p_program)));
    }

    private static Object CF_getText(JSONObject p_program, Backend.Request p_req) throws Exception {
        return Backend.CF_ok(new JSONObject().put("voteText", CF_session(p_program, p_req.data.optInt("currTimes")).optString("voteText")));
    }

    private static Object CF_saveText(JSONObject p_program, Backend.Request p_req) throws Exception {
        CF_session(p_program, p_req.data.optInt("currTimes")).put("voteText", p_req.data.getString("voteText"));
        return Backend.CF_ok(null);
    }

    /** The candidates with their votes so far; get_voteProcDetail_v2 and get_voteNumOk read a part, get_voteOkDetail_v2 the type too. */
    private static Object CF_detail(JSONObject p_program, Backend.Request p_req, boolean p_flagResult) throws Exception {
        int tmp_times = p_req.data.optInt("currTimes");
        JSONObject tmp_session = CF_session(p_program, tmp_times);
        JSONArray tmp_members = Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
        int tmp_cntOk = 0;
        for (int i = 0; i < tmp_members.length(); i++) {
            tmp_cntOk += CF_reply(tmp_members.getJSONObject(i), "votes", tmp_times) != null ? 1 : 0;
        }
        JSONObject tmp_data = new JSONObject()
                .put("cntAll", tmp_members.length())
                .put("cntOk", tmp_cntOk)
                .put("voteText", tmp_session.optString("voteText"))
                .put("list_answer", CF_answers(p_program, tmp_times, tmp_session.optJSONArray("candidates")));
        if (p_flagResult) {
            tmp_data.put("flagScale", CF_flagScale(p_program)).put("voteType", tmp_session.optString("voteType", "voteProc"));
        }
        return Backend.CF_ok(tmp_data);
    }

    private static Object CF_voteMembers(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_yes = new JSONArray();
        JSONArray tmp_no = new JSONArray();
        JSONArray tmp_members = Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
        for (int i = 0; i < tmp_members.length(); i++) {
            JSONObject tmp_member = tmp_members.getJSONObject(i);
            (CF_reply(tmp_member, "votes", p_req.data.optInt("currTimes")) != null ? tmp_yes : tmp_no).put(CF_person(tmp_member));
        }
        return Backend.CF_ok(new JSONObject().put("list_yes", tmp_yes).put("list_no", tmp_no));
    }

    /** The members who voted for the answer ansNo (looked up in every program's sessions). */
    private static Object CF_answerDetail(Backend.Request p_req) throws Exception {
        int tmp_ansNo = p_req.data.optInt("ansNo");
        for (JSONObject tmp_program : Backend.programs) {
            JSONArray tmp_sessions = tmp_program.optJSONArray("sessions");
            for (int tmp_times = 1; tmp_sessions != null && tmp_times <= tmp_sessions.length(); tmp_times++) {
                JSONObject tmp_ansNos = tmp_sessions.getJSONObject(tmp_times - 1).optJSONObject("ansNo");
                if (tmp_ansNos == null) {
                    continue;
                }
                for (Iterator<String> tmp_ids = tmp_ansNos.keys(); tmp_ids.hasNext(); ) {
                    String tmp_id = tmp_ids.next();
                    if (tmp_ansNos.getInt(tmp_id) == tmp_ansNo) {
                        JSONArray tmp_list = new JSONArray();
                        JSONArray tmp_members = Backend.CF_team(tmp_program.getInt("teamNo")).getJSONArray("members");
                        for (int i = 0; i < tmp_members.length(); i++) {
                            if (tmp_id.equals(CF_reply(tmp_members.getJSONObject(i), "votes", tmp_times))) {
                                tmp_list.put(CF_person(tmp_members.getJSONObject(i)));
                            }
                        }
                        return Backend.CF_ok(new JSONObject().put("list_member", tmp_list));
                    }
                }
            }
        }
        return Backend.CF_fail("답변을 찾을 수 없습니다.", 4);
    }

    private static Object CF_nextSession(JSONObject p_program, Backend.Request p_req) throws Exception {
        p_program.put("currTimes", p_program.getInt("currTimes") + 1);
        return CF_status(p_program, "answer_ready", new JSONObject().put("numTimes", p_program.getInt("currTimes")));
    }

    /** Moves the program to p_status and answers with p_data (null: no data key). */
    private static Object CF_status(JSONObject p_program, String p_status, JSONObject p_data) throws Exception {
        p_program.put("status", p_status).put("changeStatusDate", Backend.CF_today());
        return Backend.CF_ok(p_data);
    }

    // ---- state

    private static JSONObject CF_session(JSONObject p_program, int p_times) throws Exception {
        JSONObject tmp_session = ProgramApi.CF_session(p_program, p_times);
        if (!tmp_session.has("ansNo")) {
            tmp_session.put("ansNo", new JSONObject());
        }
        return tmp_session;
    }

    /** The session's answers {ansNo, id, name, answer, cntVote}, every member's in team order, or only p_candidates in their order (null: all). */
    private static JSONArray CF_answers(JSONObject p_program, int p_times, JSONArray p_candidates) throws Exception {
        JSONObject tmp_ansNos = CF_session(p_program, p_times).getJSONObject("ansNo");
        JSONArray tmp_members = Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
        JSONArray tmp_all = new JSONArray();
        for (int i = 0; i < tmp_members.length(); i++) {
            JSONObject tmp_member = tmp_members.getJSONObject(i);
            String tmp_id = tmp_member.getString("id");
            String tmp_answer = CF_reply(tmp_member, "answers", p_times);
            if (tmp_answer == null) {
                continue;
            }
            if (!tmp_ansNos.has(tmp_id)) {
                tmp_ansNos.put(tmp_id, Backend.CF_newNo());
            }
            int tmp_cnt = 0;
            for (int k = 0; k < tmp_members.length(); k++) {
                tmp_cnt += tmp_id.equals(CF_reply(tmp_members.getJSONObject(k), "votes", p_times)) ? 1 : 0;
            }
            tmp_all.put(CF_person(tmp_member).put("ansNo", tmp_ansNos.getInt(tmp_id)).put("answer", tmp_answer).put("cntVote", tmp_cnt));
        }
        if (p_candidates == null) {
            return tmp_all;
        }
        JSONArray tmp_list = new JSONArray();
        for (int c = 0; c < p_candidates.length(); c++) {
            for (int i = 0; i < tmp_all.length(); i++) {
                if (tmp_all.getJSONObject(i).getInt("ansNo") == p_candidates.getInt(c)) {
                    tmp_list.put(tmp_all.getJSONObject(i));
                }
            }
        }
        return tmp_list;
    }

    /** A member's reply in session p_times (answers or votes), null when none. */
    private static String CF_reply(JSONObject p_member, String p_key, int p_times) throws Exception {
        JSONArray tmp_replies = p_member.optJSONArray(p_key);
        return tmp_replies == null || p_times < 1 || tmp_replies.isNull(p_times - 1) ? null : tmp_replies.getString(p_times - 1);
    }

    private static JSONObject CF_person(JSONObject p_member) throws Exception {
        return new JSONObject().put("id", p_member.getString("id")).put("name", p_member.getString("name"));
    }

    /** A post-scale comes next when the program measures any scale. */
    private static boolean CF_flagScale(JSONObject p_program) {
        JSONArray tmp_scales = p_program.optJSONArray("scales");
        return tmp_scales != null && tmp_scales.length() > 0;
    }
}
