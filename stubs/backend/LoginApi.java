// Stands in for the backend's login endpoint (and, later, the main screen's: market version, how-to videos, program list).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginApi {

    public static void CF_register() {
        Backend.CF_route("/z_app/auth/login_doctor.php", LoginApi::CF_login);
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
}
