// Stands in for the backend's login endpoint and the main screen's: market version, program list, how-to videos, and the
// settings' web pages (terms, privacy, app info, licences).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LoginApi {

    public static void CF_register() {
        Backend.CF_route("/z_app/auth/login_doctor.php", LoginApi::CF_login);
        Backend.CF_route("/z_app/android/get_stressDoctorAppVersion.php", p_req -> Backend.data.getString("marketVersion"));
        Backend.CF_route("/z_app/shower/list_thinkingShower_v2.php", LoginApi::CF_programs);
        Backend.CF_route("/z_app/shower/list_howShowerVideo.php", LoginApi::CF_videos);
        Backend.CF_route("/z_app/m_term/agree.php", LoginApi::CF_terms);
        Backend.CF_route("/z_app/m_term/personal_info.php", LoginApi::CF_privacy);
        Backend.CF_route("/z_app/webview_appinfo/hym_stressShowerT.php", LoginApi::CF_appInfo);
        Backend.CF_route("/z_app/webview_openSC/opensource.php", LoginApi::CF_licenses);
    }

    /** memberId and pw checked against the data file's accounts. */
    private static Object CF_login(Backend.Request p_req) throws Exception {
        JSONArray tmp_accounts = Backend.data.getJSONArray("accounts");
        for (int i = 0; i < tmp_accounts.length(); i++) {
            JSONObject tmp_account = tmp_accounts.getJSONObject(i);
            if (tmp_account.getString("id").equals(p_req.data.optString("memberId"))) {
                if (!tmp_account.getString("pw").equals(p_req.data.optString("pw"))) {
                    return Backend.CF_fail("비밀번호가 일치하지 않습니다.", 2);
                }
                return Backend.CF_ok(new JSONObject()
                        .put("memberNo", tmp_account.getInt("memberNo"))
                        .put("companyNo", tmp_account.getInt("companyNo"))
                        .put("name", tmp_account.getString("name"))
                        .put("nickName", tmp_account.getString("nickName"))
                        .put("flagAuth", tmp_account.getBoolean("flagAuth"))
                        .put("flagOutByAdmin", tmp_account.getBoolean("flagOutByAdmin")));
            }
        }
        return Backend.CF_fail("등록되지 않은 아이디입니다.", 1);
    }

    /** The facilitator's programs of the company, newest first, each with its status text and step (stages: scales, sessions, after-care). */
    private static Object CF_programs(Backend.Request p_req) throws Exception {
        JSONArray tmp_list = new JSONArray();
        for (int i = Backend.programs.size() - 1; i >= 0; i--) {
            JSONObject tmp_program = Backend.programs.get(i);
            if (tmp_program.getInt("companyNo") != p_req.data.getInt("companyNo") || tmp_program.getInt("memberNo") != p_req.data.getInt("memberNo")) {
                continue;
            }
            String tmp_status = tmp_program.getString("status");
            String tmp_family = tmp_status.contains("_") ? tmp_status.substring(0, tmp_status.lastIndexOf('_')) : tmp_status;
            boolean tmp_flagScale = tmp_program.getJSONArray("scales").length() > 0;
            List<String> tmp_stages = tmp_flagScale ? Arrays.asList("pre_scale", "answer", "post_scale", "after", "after_scale") : Arrays.asList("answer", "after");
            String tmp_times = tmp_program.getInt("currTimes") + "회기 ";
            Map<String, String> tmp_names = Map.of("start", "프로그램 등록", "pre_scale", "사전 스케일 검사", "answer", tmp_times + "답변", "vote", tmp_times + "투표",
                    "post_scale", "사후 스케일 검사", "after", "사후관리", "after_scale", "추후 스케일 검사", "end", "프로그램 종료");
            Map<String, String> tmp_steps = Map.of("_ready", " 준비", "_ing", " 진행중", "_ok", " 완료");
            tmp_list.put(new JSONObject()
                    .put("tsNo", tmp_program.getInt("tsNo"))
                    .put("currTimes", tmp_program.getInt("currTimes"))
                    .put("programName", tmp_program.getString("programName"))
                    .put("asscName", tmp_program.getString("asscName"))
                    .put("status", tmp_status)
                    .put("changeStatusDate", tmp_program.getString("changeStatusDate"))
                    .put("teamName", Backend.CF_team(tmp_program.getInt("teamNo")).getString("teamName"))
                    .put("changeDate", tmp_program.getString("changeDate"))
                    .put("str_status", tmp_names.get(tmp_family) + tmp_steps.getOrDefault(tmp_status.substring(tmp_family.length()), ""))
                    .put("status_step", tmp_family.equals("end") ? tmp_stages.size() : tmp_stages.indexOf(tmp_family.equals("vote") ? "answer" : tmp_family) + 1)
                    .put("status_stepMax", tmp_stages.size())
                    .put("flagScale", tmp_flagScale));
        }
        return Backend.CF_ok(tmp_list);
    }

    /** The data file's videos grouped by category (first-seen order); each image path becomes a full URL on the image host. */
    private static Object CF_videos(Backend.Request p_req) throws Exception {
        Map<String, JSONArray> tmp_groups = new LinkedHashMap<>();
        JSONArray tmp_videos = Backend.data.getJSONArray("videos");
        for (int i = 0; i < tmp_videos.length(); i++) {
            JSONObject tmp_video = tmp_videos.getJSONObject(i);
            String tmp_img = tmp_video.getString("img");
            tmp_groups.computeIfAbsent(tmp_video.getString("category"), k -> new JSONArray()).put(new JSONObject()
                    .put("title", tmp_video.getString("title"))
                    .put("writer", tmp_video.getString("writer"))
                    .put("img", tmp_img.isEmpty() ? "" : "https://images.example" + tmp_img)
                    .put("url", tmp_video.getString("url")));
        }
        return Backend.CF_ok(new JSONObject().put("arr_category", new JSONArray(tmp_groups.keySet())).put("arr_data", new JSONArray(tmp_groups.values())));
    }

    private static String CF_company() throws Exception {
        return Backend.data.getJSONObject("company").getString("name");
    }

    private static Object CF_terms(Backend.Request p_req) throws Exception {
        return Backend.CF_page("서비스 이용약관", "<p>" + CF_company() + "의 스트레스T 서비스 이용에 관한 약관입니다.</p>");
    }

    private static Object CF_privacy(Backend.Request p_req) throws Exception {
        return Backend.CF_page("개인정보 처리방침", "<p>" + CF_company() + "는 진행자의 아이디, 이름, 닉네임을 서비스 제공에만 사용합니다.</p>");
    }

    /** The company named by companyNo and the market version. */
    private static Object CF_appInfo(Backend.Request p_req) throws Exception {
        JSONObject tmp_company = Backend.data.getJSONObject("company");
        String tmp_name = String.valueOf(tmp_company.getInt("companyNo")).equals(p_req.form.get("companyNo")) ? tmp_company.getString("name") : "-";
        return Backend.CF_page("앱 정보", "<p>기관: " + tmp_name + "</p><p>최신 버전: " + Backend.data.getString("marketVersion") + "</p>");
    }

    /** The data file's licences. */
    private static Object CF_licenses(Backend.Request p_req) throws Exception {
        StringBuilder tmp_body = new StringBuilder("<ul>");
        JSONArray tmp_licenses = Backend.data.getJSONArray("licenses");
        for (int i = 0; i < tmp_licenses.length(); i++) {
            tmp_body.append("<li>").append(tmp_licenses.getJSONObject(i).getString("name")).append(" - ").append(tmp_licenses.getJSONObject(i).getString("license")).append("</li>");
        }
        return Backend.CF_page("오픈소스 라이선스", tmp_body.append("</ul>").toString());
    }
}
