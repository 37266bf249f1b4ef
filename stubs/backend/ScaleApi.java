// Stands in for the scale endpoints (shower/*scale*: start, counts, resend, end, member list) and the scale result page (global_mobile.php).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class ScaleApi {

    /** scaleType 0/1/2 as the status prefix: pre_scale_*, post_scale_*, after_scale_*. */
    private static final String[] TYPES = {"pre", "post", "after"};
    private static final String[] TYPE_NAMES = {"사전", "사후", "추후"};

    public static void CF_register() {
        for (int i = 0; i < TYPES.length; i++) {
            final String tmp_prefix = TYPES[i] + "_scale_";
            String tmp_name = TYPES[i] + "Scale.php";
            Backend.CF_route("/z_app/shower/start_" + tmp_name, (p_program, p_req) -> CF_status(p_program, tmp_prefix + "ing"));
            Backend.CF_route("/z_app/shower/end_" + tmp_name, (p_program, p_req) -> CF_status(p_program, tmp_prefix + "ok"));
        }
        Backend.CF_route("/z_app/shower/get_scaleProcDetail_v2.php", ScaleApi::CF_detail);
        Backend.CF_route("/z_app/shower/get_scaleNumOk_v2.php", ScaleApi::CF_numOk);
        Backend.CF_route("/z_app/shower/request_scale_again.php", ScaleApi::CF_again);
        Backend.CF_route("/z_app/shower/list_scaleProcMember_v2.php", ScaleApi::CF_memberList);
        Backend.CF_route("/admin/menu_myMember_mobile/global_mobile.php", ScaleApi::CF_resultPage);
    }

    /** start_* and end_*: the program's status moves on (ready -> ing -> ok). */
    private static Object CF_status(JSONObject p_program, String p_status) throws Exception {
        p_program.put("status", p_status).put("changeStatusDate", Backend.CF_today());
        return Backend.CF_ok(new JSONObject());
    }

    /** One block per scale of the program: all members and those done. */
    private static Object CF_detail(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_codes = p_program.getJSONArray("scales");
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_codes.length(); i++) {
            String tmp_code = tmp_codes.getString(i);
            tmp_list.put(new JSONObject().put("code", tmp_code).put("name", CF_scaleName(tmp_code))
                    .put("cntAll", CF_teamMembers(p_program).length())
                    .put("cntOk", CF_countOk(p_program, tmp_code, p_req.data.getInt("scaleType"))));
        }
        return Backend.CF_ok(new JSONObject().put("list_scale", tmp_list));
    }

    /** The done counts of the asked scales, as the members' replies stand now. */
    private static Object CF_numOk(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_codes = p_req.data.getJSONArray("arr_scaleCode");
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_codes.length(); i++) {
            tmp_list.put(new JSONObject().put("scaleCode", tmp_codes.getString(i))
                    .put("cntOk", CF_countOk(p_program, tmp_codes.getString(i), p_req.data.getInt("scaleType"))));
        }
        return Backend.CF_ok(tmp_list);
    }

    /** Push again to the members signed in who have not done every scale of the program. */
    private static Object CF_again(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_codes = p_program.getJSONArray("scales");
        JSONArray tmp_members = CF_teamMembers(p_program);
        JSONArray tmp_pushYes = new JSONArray();
        for (int i = 0; i < tmp_members.length(); i++) {
            JSONObject tmp_member = tmp_members.getJSONObject(i);
            boolean tmp_done = true;
            for (int k = 0; k < tmp_codes.length(); k++) {
                tmp_done &= CF_score(tmp_member, tmp_codes.getString(k), p_req.data.getInt("scaleType")) != null;
            }
            if (!tmp_done && tmp_member.optBoolean("flagPush")) {
                tmp_pushYes.put(tmp_member.getString("name"));
            }
        }
        return Backend.CF_ok(new JSONObject().put("arr_pushYes", tmp_pushYes));
    }

    /** Members done (score, resultNo) and not done for one scale. */
    private static Object CF_memberList(JSONObject p_program, Backend.Request p_req) throws Exception {
        String tmp_code = p_req.data.getString("scaleCode");
        int tmp_type = p_req.data.getInt("scaleType");
        JSONObject tmp_results = p_program.optJSONObject("scaleResults");
        if (tmp_results == null) {
            tmp_results = new JSONObject();
            p_program.put("scaleResults", tmp_results);
        }
        JSONArray tmp_members = CF_teamMembers(p_program);
        JSONArray tmp_yes = new JSONArray();
        JSONArray tmp_no = new JSONArray();
        for (int i = 0; i < tmp_members.length(); i++) {
            JSONObject tmp_member = tmp_members.getJSONObject(i);
            JSONObject tmp_row = new JSONObject().put("id", tmp_member.getString("id")).put("name", tmp_member.getString("name"));
            String tmp_score = CF_score(tmp_member, tmp_code, tmp_type);
            if (tmp_score == null) {
                tmp_no.put(tmp_row);
                continue;
            }
            // one resultNo per member, scale and type, kept so the result page finds it
            String tmp_key = tmp_type + "/" + tmp_code + "/" + tmp_member.getString("id");
            if (!tmp_results.has(tmp_key)) {
                tmp_results.put(tmp_key, Backend.CF_newNo());
            }
            tmp_yes.put(tmp_row.put("score", tmp_score).put("resultNo", tmp_results.getInt(tmp_key)));
        }
        return Backend.CF_ok(new JSONObject().put("list_yes", tmp_yes).put("list_no", tmp_no));
    }

    /** The member's result for the posted resultNo (pk), as one plain HTML page. */
    private static Object CF_resultPage(Backend.Request p_req) throws Exception {
        for (JSONObject tmp_program : Backend.programs) {
            JSONObject tmp_results = tmp_program.optJSONObject("scaleResults");
            Iterator<String> tmp_keys = tmp_results == null ? new JSONObject().keys() : tmp_results.keys();
            while (tmp_keys.hasNext()) {
                String tmp_key = tmp_keys.next();
                if (String.valueOf(tmp_results.getInt(tmp_key)).equals(p_req.form.get("pk"))) {
                    String[] tmp_parts = tmp_key.split("/", 3); // scaleType, scaleCode, member id
                    int tmp_type = Integer.parseInt(tmp_parts[0]);
                    JSONArray tmp_members = CF_teamMembers(tmp_program);
                    JSONObject tmp_member = null;
                    for (int i = 0; i < tmp_members.length(); i++) {
                        tmp_member = tmp_members.getJSONObject(i).getString("id").equals(tmp_parts[2]) ? tmp_members.getJSONObject(i) : tmp_member;
                    }
                    return Backend.CF_page(CF_scaleName(tmp_parts[1]) + " 검사 결과",
                            "<p>" + tmp_program.getString("programName") + " · " + TYPE_NAMES[tmp_type] + " 검사</p>"
                            + "<p>" + tmp_member.getString("name") + " (" + tmp_parts[2] + ")</p>"
                            + "<p>점수: " + CF_score(tmp_member, tmp_parts[1], tmp_type) + "</p>");
                }
            }
        }
        return Backend.CF_page("검사 결과", "<p>결과를 찾을 수 없습니다.</p>");
    }

    // ---- state

    private static JSONArray CF_teamMembers(JSONObject p_program) throws Exception {
        return Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
    }

    private static int CF_countOk(JSONObject p_program, String p_code, int p_type) throws Exception {
        JSONArray tmp_members = CF_teamMembers(p_program);
        int tmp_count = 0;
        for (int i = 0; i < tmp_members.length(); i++) {
            tmp_count += CF_score(tmp_members.getJSONObject(i), p_code, p_type) == null ? 0 : 1;
        }
        return tmp_count;
    }

    /** The member's score as their phone sent it (scores[code][type]), or null when not done. */
    private static String CF_score(JSONObject p_member, String p_code, int p_type) {
        JSONObject tmp_scores = p_member.optJSONObject("scores");
        JSONArray tmp_byType = tmp_scores == null ? null : tmp_scores.optJSONArray(p_code);
        return tmp_byType == null || tmp_byType.isNull(p_type) ? null : tmp_byType.opt(p_type).toString();
    }

    /** The company's name of the scale (get_thinkDetail's list_scale too). */
    static String CF_scaleName(String p_code) throws Exception {
        JSONArray tmp_scales = Backend.data.getJSONArray("scales");
        for (int i = 0; i < tmp_scales.length(); i++) {
            if (tmp_scales.getJSONObject(i).getString("scaleCode").equals(p_code)) {
                return tmp_scales.getJSONObject(i).getString("scaleNameKor");
            }
        }
        return p_code;
    }
}
