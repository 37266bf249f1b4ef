/*
 * Stores and reads the signed-in member's details and a few app flags in one private
 * SharedPreferences file named hym_stressu; each method opens that file from the given Context and
 * touches one or more keys. Setters save with apply(), which updates the in-memory copy at once
 * and writes to disk in the background, so a getter called straight after a setter already sees
 * the new value. Getters return 0, an empty string or false for a key that has never been written.
 */
package norsavio.hym3.stresst;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class SharedPreferencesFunc {

    /**
     * These strings are the stored key names; renaming one makes values saved under the old name
     * unreadable to the getters.
     */
    private static final String marketVersion = "version";
    private static final String autoLogIn = "flagAutoLogIn";
    private static final String flagShownDlgPermission = "flagShownDlgPermission";
    private static final String flagReqStoragePermissions = "flagReqStoragePermissions";

    private static final String no = "no";
    private static final String companyNo = "companyNo";
    private static final String flagAuth = "flagAuth";
    private static final String id = "id";
    private static final String pw = "pw";
    private static final String name = "name";
    private static final String nickName = "nickName";

    /**
     * Puts all login fields into one editor so a single apply() saves them together. With
     * p_flagAutoLogin false the password is stored as an empty string, so getUserPw then returns
     * the same result as if no password had ever been saved.
     */
    public static void setLogInInfo(Context p_context, int p_no, int p_companyNo, String p_id, String p_pw, String p_name, String p_nickName, boolean p_flagAutoLogin, boolean p_flagAuth) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(no, p_no);
        editor.putInt(companyNo, p_companyNo);
        editor.putString(id, p_id);
        // The password is kept only for auto-login, the one place that reads it back.
        editor.putString(pw, p_flagAutoLogin ? p_pw : "");
        editor.putString(name, p_name);
        editor.putString(nickName, p_nickName);
        editor.putBoolean(autoLogIn, p_flagAutoLogin);
        editor.putBoolean(flagAuth, p_flagAuth);

        editor.apply();
    }

    /**
     * Returns 0 until setLogInInfo has stored a number, so a stored 0 cannot be told apart from a
     * missing one.
     */
    public static int getMemberNo(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getInt(no, 0));
    }

    /**
     * Reads the same name key as getUserName, so the two always return the same value.
     */
    public static String getName(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getString(name, ""));
    }

    public static int getCompanyNo(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getInt(companyNo, 0));
    }

    /**
     * Changes only the id key; the other login fields keep their values.
     */
    public static void setUserId(Context p_context, String p_id) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(id, p_id);
        editor.apply();
    }
    public static String getUserId(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getString(id, ""));
    }

    public static String getUserName(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getString(name, ""));
    }

    /**
     * Unlike setLogInInfo, this stores the password whatever the auto-login flag is set to.
     */
    public static void setUserPw(Context p_context, String p_pw) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(pw, p_pw);
        editor.apply();
    }
    public static String getUserPw(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getString(pw, ""));
    }

    /**
     * Changes only the flag: turning it off does not clear a password that was saved earlier.
     */
    public static void setFlagAutoLogin(Context p_context, boolean p_flagAutoLogin) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(autoLogIn, p_flagAutoLogin);
        editor.apply();
    }
    public static boolean getFlagAutoLogin(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getBoolean(autoLogIn, false));
    }

    public static void setAppMarketVersion(Context p_context, String p_versionNm) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(marketVersion, p_versionNm);
        editor.apply();
    }
    /**
     * Java evaluates the fallback argument before getString runs, so the installed package's
     * versionName is looked up on every call, even when a stored value exists; the declared
     * exception comes from that lookup.
     */
    public static String getAppMarketVersion(Context p_context) throws PackageManager.NameNotFoundException {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return (pref.getString(marketVersion, p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0).versionName));
    }

    public static void setFlagShownDlgPermission(Context p_context, boolean p_flagShown) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(flagShownDlgPermission, p_flagShown);
        editor.apply();
    }
    /**
     * Returns false until the flag is first set, so a fresh install reads as not yet shown.
     */
    public static boolean getFlagShownDlgPermission(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return pref.getBoolean(flagShownDlgPermission, false);
    }

    public static void setReqPermissionStorage(Context p_context, boolean p_flagReq) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(flagReqStoragePermissions, p_flagReq);
        editor.apply();
    }

    /**
     * Returns false until setReqPermissionStorage has stored a value.
     */
    public static boolean getReqPermissionStorage(Context p_context) {
        SharedPreferences pref = p_context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE);
        return pref.getBoolean(flagReqStoragePermissions, false);
    }
}
