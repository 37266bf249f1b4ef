// Stands in for the program and answer endpoints (shower/*: teams, scales, program save/start, session info and save,
// answers, push, end of answering, session list) and the program_info, situation_info, result_info and history pages.
// A program's sessions: program.sessions[n-1] = {numTimes, situation, effect, youtubeID, imgPath, imageWidth,
// imageHeight, voteType (set when the session ends)}; the members' answers of session n are the data file's
// members' answers[n-1]. Sessions before currTimes are over (vote_ok); currTimes is the running one.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public final class ProgramApi {

    /** The statuses in which a program keeps its team busy: Fragment_Think's table but start, after_ok and after_scale_ok. */
    private static final List<String> ING = Arrays.asList("pre_scale_ready", "pre_scale_ing", "pre_scale_ok", "answer_ready",
            "answer_ing", "vote_ready", "vote_ing", "vote_ok", "post_scale_ready", "post_scale_ing", "post_scale_ok", "after_ready",
            "after_ing", "after_scale_ready", "after_scale_ing");
    /** The steps of a session, for the session list's status bar. */
    private static final List<String> STEPS = Arrays.asList("answer_ready", "answer_ing", "vote_ready", "vote_ing", "vote_ok");
    /** The most sessions a program has (Activity_NextStep's maxCurrTimes). */
    private static final int MAX_TIMES = 12;

    public static void CF_register() {
        Backend.CF_route("/z_app/shower/list_teamOfMine.php", ProgramApi::CF_teams);
        Backend.CF_route("/z_app/shower/list_scaleOfCompany.php", p_req -> Backend.CF_ok(Backend.data.getJSONArray("scales")));
        Backend.CF_route("/z_app/shower/save_thinkProgram.php", ProgramApi::CF_saveProgram);
        Backend.CF_route("/z_app/shower/get_thinkDetail.php", ProgramApi::CF_detail);
        Backend.CF_route("/z_app/shower/start_program_v2.php", ProgramApi::CF_start);
        Backend.CF_route("/z_app/shower/get_answerReadyInfo_v2.php", ProgramApi::CF_readyInfo);
        Backend.CF_route("/z_app/shower/save_answerReady_v3.php", ProgramApi::CF_saveSession);
        Backend.CF_route("/z_app/shower/save_book.php", ProgramApi::CF_saveSession);
        Backend.CF_route("/z_app/shower/start_answer.php", ProgramApi::CF_startAnswer);
        Backend.CF_route("/z_app/shower/get_answerProcDetail_v2.php", (p_program, p_req) -> Backend.CF_ok(new JSONObject()
                .put("cntAll", CF_members(p_program).length()).put("cntOk", CF_members(p_program, CF_times(p_req), true).size())));
        Backend.CF_route("/z_app/shower/get_answerNumOk.php", (p_program, p_req) -> Backend.CF_ok(new JSONObject()
                .put("cntOk", CF_members(p_program, CF_times(p_req), true).size())));
        Backend.CF_route("/z_app/shower/list_answerProcMember.php", ProgramApi::CF_answerMembers);
        Backend.CF_route("/z_app/shower/request_answer_again.php", ProgramApi::CF_push);
        Backend.CF_route("/z_app/shower/end_answer_v2.php", ProgramApi::CF_endAnswer);
        Backend.CF_route("/z_app/shower/list_timesInfo.php", ProgramApi::CF_timesList);
        Backend.CF_route("/z_app/shower/add_timesInfo.php", (p_program, p_req) -> {
            CF_session(p_program, CF_count(p_program) + 1);
            return Backend.CF_ok(null);
        });
        Backend.CF_route("/z_app/shower/webview/program_info.php", ProgramApi::CF_programPage);
        Backend.CF_route("/z_app/shower/webview/situation_info.php", ProgramApi::CF_situationPage);
        Backend.CF_route("/z_app/shower/webview/result_info.php", (p_program, p_req) -> Backend.CF_page(CF_times(p_req) + "회기 결과",
                CF_answersHtml(p_program, CF_times(p_req))));
        Backend.CF_route("/admin/menu_thinking_mobile/beforeResult_list_onlyAndroid.php", ProgramApi::CF_historyPage);
    }

    // ---- program

    /** The facilitator's teams; a team is flagIng while one of its programs runs. */
    private static Object CF_teams(Backend.Request p_req) throws Exception {
        JSONArray tmp_teams = Backend.data.getJSONArray("teams");
        JSONArray tmp_list = new JSONArray();
        for (int i = 0; i < tmp_teams.length(); i++) {
            JSONObject tmp_team = tmp_teams.getJSONObject(i);
            if (tmp_team.getInt("memberNo") != p_req.data.getInt("memberNo")) {
                continue;
            }
            boolean tmp_flagIng = false;
            for (JSONObject tmp_program : Backend.programs) {
                tmp_flagIng |= tmp_program.getInt("teamNo") == tmp_team.getInt("teamNo") && ING.contains(tmp_program.getString("status"));
            }
            tmp_list.put(new JSONObject().put("teamNo", tmp_team.getInt("teamNo")).put("teamName", tmp_team.getString("teamName"))
                    .put("cnt_patient", tmp_team.getJSONArray("members").length()).put("flagIng", tmp_flagIng));
        }
        return Backend.CF_ok(tmp_list);
    }

    /** Creates the program (status start) or, with a tsNo, updates it. */
    private static Object CF_saveProgram(Backend.Request p_req) throws Exception {
        JSONObject tmp_program = Backend.CF_program(p_req.data.optInt("tsNo"));
        if (tmp_program == null) {
            if (p_req.data.has("tsNo")) {
                return Backend.CF_noProgram();
            }
            tmp_program = new JSONObject().put("tsNo", Backend.CF_newNo()).put("status", "start").put("currTimes", 0)
                    .put("changeStatusDate", Backend.CF_today()).put("sessions", new JSONArray());
            Backend.programs.add(tmp_program);
        }
        for (String tmp_key : new String[]{"companyNo", "memberNo", "teamNo", "programName", "asscName"}) {
            tmp_program.put(tmp_key, p_req.data.get(tmp_key));
        }
        tmp_program.put("scales", p_req.data.getJSONArray("arr_scaleCode")).put("changeDate", Backend.CF_today());
        return Backend.CF_ok(new JSONObject().put("tsNo", tmp_program.getInt("tsNo")));
    }

    private static Object CF_detail(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_scales = new JSONArray();
        for (int i = 0; i < p_program.getJSONArray("scales").length(); i++) {
            String tmp_code = p_program.getJSONArray("scales").getString(i);
            tmp_scales.put(new JSONObject().put("code", tmp_code).put("name", ScaleApi.CF_scaleName(tmp_code)));
        }
        return Backend.CF_ok(new JSONObject().put("programName", p_program.getString("programName"))
                .put("asscName", p_program.getString("asscName")).put("teamNo", p_program.getInt("teamNo")).put("list_scale", tmp_scales));
    }

    /** The pre-scale comes first when the program has scales (no session yet: currTimes 0), else session 1. */
    private static Object CF_start(JSONObject p_program, Backend.Request p_req) throws Exception {
        boolean tmp_flagScale = p_program.getJSONArray("scales").length() > 0;
        CF_status(p_program, tmp_flagScale ? "pre_scale_ready" : "answer_ready").put("currTimes", tmp_flagScale ? 0 : 1);
        CF_session(p_program, 1);
        return Backend.CF_ok(new JSONObject().put("status", p_program.getString("status")));
    }

    // ---- sessions

    private static Object CF_readyInfo(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONObject tmp_session = CF_session(p_program, CF_times(p_req));
        JSONObject tmp_info = new JSONObject();
        for (String tmp_key : new String[]{"youtubeID", "situation", "effect", "imgPath", "imageWidth", "imageHeight"}) {
            tmp_info.put(tmp_key, tmp_session.opt(tmp_key));
        }
        return Backend.CF_ok(tmp_info);
    }

    /** save_answerReady_v3 (currTimes) and save_book (numTimes): the texts, and the photo kept at /upload/... or removed. */
    private static Object CF_saveSession(JSONObject p_program, Backend.Request p_req) throws Exception {
        int tmp_times = CF_times(p_req);
        JSONObject tmp_session = CF_session(p_program, tmp_times);
        for (String tmp_key : new String[]{"situation", "effect", "youtubeID"}) {
            tmp_session.put(tmp_key, p_req.data.getString(tmp_key));
        }
        byte[] tmp_photo = p_req.files.get("imgfile");
        if (tmp_photo != null) {
            String tmp_path = "/upload/" + p_program.getInt("tsNo") + "_" + tmp_times + "_" + Backend.CF_newNo() + ".jpg";
            BufferedImage tmp_image = ImageIO.read(new ByteArrayInputStream(tmp_photo));
            Backend.files.put(tmp_path, tmp_photo);
            tmp_session.put("imgPath", tmp_path).put("imageWidth", tmp_image.getWidth()).put("imageHeight", tmp_image.getHeight());
        } else if (p_req.data.optInt("flagRemoveImg") == 1) {
            tmp_session.put("imgPath", "");
        }
        return Backend.CF_ok(new JSONObject().put("imgPath", tmp_session.getString("imgPath")));
    }

    private static Object CF_startAnswer(JSONObject p_program, Backend.Request p_req) throws Exception {
        CF_status(p_program, "answer_ing").put("currTimes", CF_times(p_req));
        return Backend.CF_ok(new JSONObject());
    }

    private static Object CF_answerMembers(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_yes = new JSONArray();
        for (JSONObject tmp_member : CF_members(p_program, CF_times(p_req), true)) {
            tmp_yes.put(new JSONObject().put("id", tmp_member.getString("id")).put("name", tmp_member.getString("name"))
                    .put("answer", CF_answer(tmp_member, CF_times(p_req))));
        }
        JSONArray tmp_no = new JSONArray();
        for (JSONObject tmp_member : CF_members(p_program, CF_times(p_req), false)) {
            tmp_no.put(new JSONObject().put("id", tmp_member.getString("id")).put("name", tmp_member.getString("name")));
        }
        return Backend.CF_ok(new JSONObject().put("list_yes", tmp_yes).put("list_no", tmp_no));
    }

    /** Asks the members who have not answered again: the push reaches those signed in (flagPush). */
    private static Object CF_push(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONArray tmp_yes = new JSONArray();
        JSONArray tmp_no = new JSONArray();
        for (JSONObject tmp_member : CF_members(p_program, CF_times(p_req), false)) {
            (tmp_member.optBoolean("flagPush") ? tmp_yes : tmp_no).put(tmp_member.getString("name"));
        }
        return Backend.CF_ok(new JSONObject().put("tsNo", p_program.getInt("tsNo")).put("currTimes", CF_times(p_req))
                .put("arr_pushYes", tmp_yes).put("arr_pushNo", tmp_no));
    }

    /** No answer ends the session at once (vote_ok, voteSkip); answers lead to the vote (vote_ready). */
    private static Object CF_endAnswer(JSONObject p_program, Backend.Request p_req) throws Exception {
        boolean tmp_flagNone = CF_members(p_program, CF_times(p_req), true).size() == 0;
        CF_status(p_program, tmp_flagNone ? "vote_ok" : "vote_ready");
        if (tmp_flagNone) {
            CF_session(p_program, CF_times(p_req)).put("voteType", "voteSkip");
        }
        return Backend.CF_ok(new JSONObject().put("status", p_program.getString("status"))
                .put("flagScale", p_program.getJSONArray("scales").length() > 0));
    }

    /** Sessions before currTimes are over, currTimes runs, the later ones are pre-registered. */
    private static Object CF_timesList(JSONObject p_program, Backend.Request p_req) throws Exception {
        int tmp_curr = p_program.getInt("currTimes");
        String tmp_status = p_program.getString("status");
        int tmp_count = CF_count(p_program);
        JSONArray tmp_list = new JSONArray();
        for (int n = 1; n <= tmp_count; n++) {
            JSONObject tmp_row = new JSONObject().put("numTimes", n);
            if (n < tmp_curr) {
                tmp_row.put("status", "vote_ok").put("voteType", CF_session(p_program, n).optString("voteType"));
            } else if (n == tmp_curr) {
                tmp_row.put("flagCurr", true).put("status", tmp_status).put("status_step", STEPS.indexOf(tmp_status) + 1)
                        .put("status_stepMax", STEPS.contains(tmp_status) ? STEPS.size() : 0);
            }
            tmp_list.put(tmp_row);
        }
        boolean tmp_flagShowBtn = tmp_count < MAX_TIMES && !tmp_status.startsWith("post_") && !tmp_status.startsWith("after");
        return Backend.CF_ok(new JSONObject().put("flagShowBtn", tmp_flagShowBtn).put("list", tmp_list));
    }

    // ---- pages

    private static Object CF_programPage(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONObject tmp_team = Backend.CF_team(p_program.getInt("teamNo"));
        StringBuilder tmp_scales = new StringBuilder();
        JSONArray tmp_all = Backend.data.getJSONArray("scales");
        for (int i = 0; i < tmp_all.length(); i++) {
            if (p_program.getJSONArray("scales").toString().contains("\"" + tmp_all.getJSONObject(i).getString("scaleCode") + "\"")) {
                tmp_scales.append("<li>").append(tmp_all.getJSONObject(i).getString("scaleNameKor")).append("</li>");
            }
        }
        return Backend.CF_page(p_program.getString("programName"), "<p>회의명: " + p_program.getString("asscName") + "</p><p>팀: "
                + tmp_team.getString("teamName") + " (" + tmp_team.getJSONArray("members").length() + "명)</p><p>진행: "
                + p_program.getInt("currTimes") + "회기</p><p>등록일: " + p_program.optString("changeDate") + "</p><ul>" + tmp_scales + "</ul>");
    }

    private static Object CF_situationPage(JSONObject p_program, Backend.Request p_req) throws Exception {
        JSONObject tmp_session = CF_session(p_program, CF_times(p_req));
        String tmp_body = "<h2>나를 돌아보기</h2><p>" + tmp_session.getString("situation") + "</p><h2>목표</h2><p>"
                + tmp_session.getString("effect") + "</p>";
        if (!tmp_session.getString("youtubeID").isEmpty()) {
            tmp_body += "<p><a href=\"https://youtu.be/" + tmp_session.getString("youtubeID") + "\">영상 보기</a></p>";
        }
        if (!tmp_session.getString("imgPath").isEmpty()) {
            tmp_body += "<img src=\"https://images.example" + tmp_session.getString("imgPath") + "\">";
        }
        return Backend.CF_page(CF_times(p_req) + "회기 상황", tmp_body);
    }

    /** The sessions before the running one, each with its situation and answers. */
    private static Object CF_historyPage(JSONObject p_program, Backend.Request p_req) throws Exception {
        StringBuilder tmp_body = new StringBuilder();
        for (int n = 1; n < p_program.getInt("currTimes"); n++) {
            tmp_body.append("<h2>").append(n).append("회기</h2><p>").append(CF_session(p_program, n).getString("situation"))
                    .append("</p>").append(CF_answersHtml(p_program, n));
        }
        return Backend.CF_page(p_program.getString("programName") + " 지난 회기", tmp_body.length() > 0 ? tmp_body.toString() : "<p>지난 회기가 없습니다.</p>");
    }

    /** The members' answers of session n with the votes each got. */
    private static String CF_answersHtml(JSONObject p_program, int p_times) throws Exception {
        StringBuilder tmp_html = new StringBuilder("<ul>");
        JSONArray tmp_members = CF_members(p_program);
        for (JSONObject tmp_member : CF_members(p_program, p_times, true)) {
            int tmp_votes = 0;
            for (int i = 0; i < tmp_members.length(); i++) {
                JSONArray tmp_voted = tmp_members.getJSONObject(i).optJSONArray("votes");
                tmp_votes += tmp_voted != null && tmp_member.getString("id").equals(tmp_voted.optString(p_times - 1)) ? 1 : 0;
            }
            tmp_html.append("<li>").append(tmp_member.getString("name")).append(": ").append(CF_answer(tmp_member, p_times))
                    .append(" (").append(tmp_votes).append("표)</li>");
        }
        return tmp_html.append("</ul>").toString();
    }

    // ---- state

    private static JSONObject CF_status(JSONObject p_program, String p_status) throws Exception {
        return p_program.put("status", p_status).put("changeStatusDate", Backend.CF_today());
    }

    /** currTimes, or save_book's and the pages' numTimes. */
    private static int CF_times(Backend.Request p_req) {
        return p_req.data.optInt("currTimes", p_req.data.optInt("numTimes", Integer.parseInt(p_req.form.getOrDefault("numTimes", "0"))));
    }

    private static JSONArray CF_sessions(JSONObject p_program) throws Exception {
        if (!p_program.has("sessions")) {
            p_program.put("sessions", new JSONArray());
        }
        return p_program.getJSONArray("sessions");
    }

    /** The number of sessions: those recorded, at least up to the running one. */
    private static int CF_count(JSONObject p_program) throws Exception {
        return Math.max(CF_sessions(p_program).length(), p_program.getInt("currTimes"));
    }

    /** Session n's record, made (with the sessions before it) when missing. */
    static JSONObject CF_session(JSONObject p_program, int p_times) throws Exception {
        JSONArray tmp_sessions = CF_sessions(p_program);
        while (tmp_sessions.length() < p_times) {
            tmp_sessions.put(new JSONObject().put("numTimes", tmp_sessions.length() + 1).put("situation", "").put("effect", "")
                    .put("youtubeID", "").put("imgPath", "").put("imageWidth", 0).put("imageHeight", 0));
        }
        return tmp_sessions.getJSONObject(p_times - 1);
    }

    private static JSONArray CF_members(JSONObject p_program) throws Exception {
        return Backend.CF_team(p_program.getInt("teamNo")).getJSONArray("members");
    }

    /** The member's answer in session n (from the data file), or null. */
    private static String CF_answer(JSONObject p_member, int p_times) {
        JSONArray tmp_answers = p_member.optJSONArray("answers");
        return tmp_answers == null || tmp_answers.isNull(p_times - 1) ? null : tmp_answers.optString(p_times - 1);
    }

    /** The team's members who answered session n (p_flagAnswered) or who did not. */
    private static List<JSONObject> CF_members(JSONObject p_program, int p_times, boolean p_flagAnswered) throws Exception {
        List<JSONObject> tmp_list = new ArrayList<>();
        JSONArray tmp_members = CF_members(p_program);
        for (int i = 0; i < tmp_members.length(); i++) {
            if ((CF_answer(tmp_members.getJSONObject(i), p_times) != null) == p_flagAnswered) {
                tmp_list.add(tmp_members.getJSONObject(i));
            }
        }
        return tmp_list;
    }
}
