// Stands in for the after-care endpoints (shower/*after*) and the team member list.
// Per program: "afterSendTime" ("HH:00:00"), "afterEnd", and "afters" [{afterNo, num, sendDate, sendTime (the row's own: fixed
// when sent, or kept when a change comes after today's hour), message, yes (ids signed in when it went), flagEnd, endMsg}]. A row with a message counts as
// sent once its date and time have passed on the clock: Backend.data "afterNow" ("yyyy-MM-dd HH:mm:ss") when set, else now;
// a message for a row whose time has passed is refused.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AfterApi {

    public static void CF_register() {
        Backend.CF_route("/z_app/shower/save_afterInfo.php", AfterApi::CF_saveInfo);
        Backend.CF_route("/z_app/shower/list_afterInfo.php", AfterApi::CF_list);
        Backend.CF_route("/z_app/shower/save_afterSendTime.php", AfterApi::CF_saveSendTime);
        Backend.CF_route("/z_app/shower/get_afterMessage.php", AfterApi::CF_getMessage);
        Backend.CF_route("/z_app/shower/save_afterMessage.php", AfterApi::CF_saveMessage);
        Backend.CF_route("/z_app/shower/list_loadAfterMessage.php", AfterApi::CF_loadMessages);
        Backend.CF_route("/z_app/shower/list_loadAfterProgram.php", AfterApi::CF_loadPrograms);
        Backend.CF_route("/z_app/shower/list_afterDetailMember.php", AfterApi::CF_detailMember);
        Backend.CF_route("/z_app/shower/end_after.php", AfterApi::CF_end);
        Backend.CF_route("/z_app/shower/list_afterInfo_forOk.php", AfterApi::CF_listForOk);
        Backend.CF_route("/z_app/shower/list_teamMember.php", AfterApi::CF_teamMember);
    }

    // ---- state

    private static String CF_now() {
        return Backend.data.optString("afterNow", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static String CF_time(JSONObject p_program, JSONObject p_after) {
        return p_after.optString("sendTime", p_program.optString("afterSendTime", "09:00:00"));
    }

    /** The row's date and time have come on the clock. */
    private static boolean CF_passed(JSONObject p_program, JSONObject p_after) throws Exception {
        return (p_after.getString("sendDate") + " " + CF_time(p_program, p_after)).compareTo(CF_now()) <= 0;
    }

    private static boolean CF_sent(JSONObject p_after) {
        return p_after.has("yes");
    }

    /** The program's rows, after marking those whose time has passed as sent to the members signed in now. */
    private static JSONArray CF_afters(JSONObject p_program) throws Exception {
        JSONArray tmp_afters = p_program.optJSONArray("afters");
        if (tmp_afters == null) {
            tmp_afters = new JSONArray();
            p_program.put("afters", tmp_afters);
        }
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            if (!CF_sent(tmp_after) && tmp_after.optInt("flagEnd") != 1 && tmp_after.optString("message").length() > 0
                    && CF_passed(p_program, tmp_after)) {
                JSONArray tmp_yes = new JSONArray();
                JSONArray tmp_members = Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
                for (int j = 0; j < tmp_members.length(); j++) {
                    if (tmp_members.getJSONObject(j).optBoolean("flagPush")) {
                        tmp_yes.put(tmp_members.getJSONObject(j).getString("id"));
                    }
                }
                tmp_after.put("yes", tmp_yes).put("sendTime", CF_time(p_program, tmp_after));
            }
        }
        return tmp_afters;
    }

    private static JSONObject CF_after(JSONObject p_program, int p_afterNo) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        for (int i = 0; i < tmp_afters.length(); i++) {
            if (tmp_afters.getJSONObject(i).getInt("afterNo") == p_afterNo) {
                return tmp_afters.getJSONObject(i);
            }
        }
        return null;
    }

    private static void CF_setStatus(JSONObject p_program, String p_status) throws Exception {
        p_program.put("status", p_status).put("changeStatusDate", Backend.CF_today());
    }

    /** Header of a program whose messages can be reused: dates of its first and last send. */
    private static JSONObject CF_programInfo(JSONObject p_program) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        String tmp_first = tmp_afters.length() > 0 ? tmp_afters.getJSONObject(0).getString("sendDate") : "";
        String tmp_last = tmp_afters.length() > 0 ? tmp_afters.getJSONObject(tmp_afters.length() - 1).getString("sendDate") : "";
        return new JSONObject().put("tsNo", p_program.getInt("tsNo")).put("programName", p_program.getString("programName"))
                .put("asscName", p_program.getString("asscName")).put("startDate", tmp_first).put("endDate", tmp_last)
                .put("flagEnd", p_program.optBoolean("afterEnd") ? 1 : 0);
    }

    private static JSONArray CF_messages(JSONObject p_program) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            if (tmp_after.optString("message").length() > 0) {
                tmp_list.put(new JSONObject().put("num", tmp_after.getInt("num")).put("message", tmp_after.getString("message"))
                        .put("sendDate", tmp_after.getString("sendDate")));
            }
        }
        return tmp_list;
    }

    /** This facilitator's programs with messages to reuse, the newest first. */
    private static JSONArray CF_programsWithMessages(Backend.Request p_req) throws Exception {
        JSONArray tmp_list = new JSONArray();
        for (int i = Backend.programs.size() - 1; i >= 0; i--) {
            JSONObject tmp_program = Backend.programs.get(i);
            if (tmp_program.getInt("memberNo") == p_req.data.getInt("memberNo") && tmp_program.getInt("companyNo") == p_req.data.getInt("companyNo")
                    && CF_messages(tmp_program).length() > 0) {
                tmp_list.put(tmp_program);
            }
        }
        return tmp_list;
    }

    // ---- routes

    /** One row per date (arr_date "Y-M-D"); after_ready -> after_ing. */
    private static Object CF_saveInfo(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_dates = p_req.data.getJSONArray("arr_date");
        JSONArray tmp_afters = new JSONArray();
        for (int i = 0; i < tmp_dates.length(); i++) {
            String[] tmp_ymd = tmp_dates.getString(i).split("-");
            String tmp_date = String.format("%04d-%02d-%02d", Integer.parseInt(tmp_ymd[0]), Integer.parseInt(tmp_ymd[1]), Integer.parseInt(tmp_ymd[2]));
            tmp_afters.put(new JSONObject().put("afterNo", Backend.CF_newNo()).put("num", i + 1).put("sendDate", tmp_date));
        }
        p_program.put("afters", tmp_afters).put("afterSendTime", p_program.optString("afterSendTime", "09:00:00"));
        CF_setStatus(p_program, "after_ing");
        return Backend.CF_ok(null);
    }

    private static Object CF_list(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        JSONArray tmp_list = new JSONArray();
        int tmp_cntBook = 0;
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            boolean tmp_flagMsg = tmp_after.optString("message").length() > 0;
            tmp_cntBook += tmp_flagMsg && !CF_sent(tmp_after) ? 1 : 0;
            tmp_list.put(new JSONObject().put("afterNo", tmp_after.getInt("afterNo")).put("num", tmp_after.getInt("num"))
                    .put("cntSend", CF_sent(tmp_after) ? tmp_after.getJSONArray("yes").length() : 0)
                    .put("flagSend", CF_sent(tmp_after) ? 1 : 0).put("flagMsg", tmp_flagMsg ? 1 : 0)
                    .put("sendDate", tmp_after.getString("sendDate")));
        }
        return Backend.CF_ok(new JSONObject().put("list", tmp_list).put("teamNo", p_program.getInt("teamNo"))
                .put("cntBook", tmp_cntBook).put("sendTime", p_program.optString("afterSendTime", "09:00:00")));
    }

    /** Moves every unsent row to the new hour, except today's when that hour has already passed (they keep theirs, answered as old_sendTime). */
    private static Object CF_saveSendTime(JSONObject p_program, Backend.Request p_req) throws Exception {
        String tmp_old = p_program.optString("afterSendTime", "09:00:00");
        String tmp_new = p_req.data.getString("sendTime");
        String tmp_today = CF_now().substring(0, 10);
        boolean tmp_flagLater = (tmp_today + " " + tmp_new).compareTo(CF_now()) > 0;
        JSONArray tmp_afters = CF_afters(p_program);
        int tmp_cntToday = 0;
        int tmp_cntUpdateToday = 0;
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            if (CF_sent(tmp_after) || tmp_after.optInt("flagEnd") == 1) {
                continue;
            }
            if (tmp_after.getString("sendDate").equals(tmp_today)) {
                tmp_cntToday++;
                if (!tmp_flagLater) {
                    tmp_old = CF_time(p_program, tmp_after);
                    tmp_after.put("sendTime", tmp_old);
                    continue;
                }
                tmp_cntUpdateToday++;
            }
            tmp_after.remove("sendTime");
        }
        p_program.put("afterSendTime", tmp_new);
        return Backend.CF_ok(new JSONObject().put("cntToday", tmp_cntToday).put("cntUpdateToday", tmp_cntUpdateToday)
                .put("old_sendTime", tmp_old).put("sendTime", tmp_new));
    }

    private static Object CF_getMessage(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONObject tmp_after = CF_after(p_program, p_req.data.getInt("afterNo"));
        if (tmp_after == null) {
            return Backend.CF_noProgram();
        }
        return Backend.CF_ok(new JSONObject().put("message", tmp_after.optString("message")));
    }

    private static Object CF_saveMessage(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONObject tmp_after = CF_after(p_program, p_req.data.getInt("afterNo"));
        if (tmp_after == null) {
            return Backend.CF_noProgram();
        }
        if (CF_passed(p_program, tmp_after)) {
            return Backend.CF_fail("전송 시각이 지난 메시지는 저장할 수 없습니다.", 5);
        }
        tmp_after.put("message", p_req.data.getString("message"));
        return Backend.CF_ok(null);
    }

    /** Messages of the chosen program (chooseTsNo 0: this facilitator's newest other program with messages). */
    private static Object CF_loadMessages(Backend.Request p_req) throws Exception {
        JSONObject tmp_program = Backend.CF_program(p_req.data.getInt("chooseTsNo"));
        JSONArray tmp_programs = CF_programsWithMessages(p_req);
        for (int i = 0; tmp_program == null && i < tmp_programs.length(); i++) {
            if (tmp_programs.getJSONObject(i).getInt("tsNo") != p_req.data.getInt("tsNo")) {
                tmp_program = tmp_programs.getJSONObject(i);
            }
        }
        if (tmp_program == null) {
            return Backend.CF_ok(new JSONObject().put("flagFind", false).put("chooseTsNo", 0).put("programName", "").put("asscName", "")
                    .put("startDate", "").put("endDate", "").put("flagEnd", 0).put("list_msg", new JSONArray()));
        }
        JSONObject tmp_data = CF_programInfo(tmp_program);
        tmp_data.put("chooseTsNo", tmp_data.remove("tsNo")).put("list_msg", CF_messages(tmp_program));
        return Backend.CF_ok(tmp_data.put("flagFind", tmp_data.getJSONArray("list_msg").length() > 0));
    }

    private static Object CF_loadPrograms(Backend.Request p_req) throws Exception {
        JSONArray tmp_programs = CF_programsWithMessages(p_req);
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_programs.length(); i++) {
            tmp_list.put(CF_programInfo(tmp_programs.getJSONObject(i)));
        }
        return Backend.CF_ok(tmp_list);
    }

    /** Who received a send (signed in when it went) and who did not. */
    private static Object CF_detailMember(Backend.Request p_req) throws Exception {
        JSONObject tmp_program = Backend.CF_program(p_req.data.getInt("tsNo"));
        JSONObject tmp_after = tmp_program == null ? null : CF_after(tmp_program, p_req.data.getInt("afterNo"));
        if (tmp_after == null || !CF_sent(tmp_after)) {
            return Backend.CF_fail("전송된 메시지가 아닙니다.", 4);
        }
        JSONArray tmp_members = Backend.CF_team(tmp_program.getInt("teamNo")).getJSONArray("members");
        JSONArray tmp_yes = new JSONArray();
        JSONArray tmp_no = new JSONArray();
        for (int i = 0; i < tmp_members.length(); i++) {
            JSONObject tmp_member = tmp_members.getJSONObject(i);
            boolean tmp_flagYes = tmp_after.getJSONArray("yes").toString().contains("\"" + tmp_member.getString("id") + "\"");
            (tmp_flagYes ? tmp_yes : tmp_no).put(new JSONObject().put("id", tmp_member.getString("id")).put("name", tmp_member.getString("name"))
                    .put("note", tmp_flagYes ? "" : "앱 미로그인"));
        }
        return Backend.CF_ok(new JSONObject().put("sendDate", tmp_after.getString("sendDate")).put("sendTime", tmp_after.getString("sendTime"))
                .put("list_yes", tmp_yes).put("list_no", tmp_no));
    }

    /** Unsent rows end (force_end with a message, no_msg without); after_ing -> after_ok. */
    private static Object CF_end(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            if (!CF_sent(tmp_after)) {
                tmp_after.put("flagEnd", 1).put("endMsg", tmp_after.optString("message").length() > 0 ? "force_end" : "no_msg");
            }
        }
        p_program.put("afterEnd", true);
        CF_setStatus(p_program, "after_ok");
        return Backend.CF_ok(null);
    }

    /** Every row; flagScale: the program has scales, so the after scale can follow. */
    private static Object CF_listForOk(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_afters = CF_afters(p_program);
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_afters.length(); i++) {
            JSONObject tmp_after = tmp_afters.getJSONObject(i);
            tmp_list.put(new JSONObject().put("afterNo", tmp_after.getInt("afterNo")).put("num", tmp_after.getInt("num"))
                    .put("cntSend", CF_sent(tmp_after) ? tmp_after.getJSONArray("yes").length() : 0)
                    .put("sendDate", tmp_after.getString("sendDate")).put("sendTime", CF_time(p_program, tmp_after))
                    .put("endMsg", tmp_after.optString("endMsg")).put("flagEnd", tmp_after.optInt("flagEnd")));
        }
        JSONArray tmp_scales = p_program.optJSONArray("scales");
        return Backend.CF_ok(tmp_list).put("flagScale", tmp_scales != null && tmp_scales.length() > 0);
    }

    private static Object CF_teamMember(Backend.Request p_req) throws Exception {
        JSONObject tmp_team = Backend.CF_team(p_req.data.getInt("teamNo"));
        if (tmp_team == null) {
            return Backend.CF_fail("팀을 찾을 수 없습니다.", 4);
        }
        JSONArray tmp_list = new JSONArray();
        JSONArray tmp_members = tmp_team.getJSONArray("members");
        for (int i = 0; i < tmp_members.length(); i++) {
            tmp_list.put(new JSONObject().put("name", tmp_members.getJSONObject(i).getString("name")).put("id", tmp_members.getJSONObject(i).getString("id")));
        }
        return Backend.CF_ok(tmp_list);
    }
}
