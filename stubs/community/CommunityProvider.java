// Stands in for the companion community app's account provider (authority norsavio.hym3.community.provider)
// as installed on the device: insert() answers a Uri whose path segments are the signed-in id and pw, taken from
// the data file's first account (or -Dcommunity.id / -Dcommunity.pw). Tests register it with Robolectric.
package community;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import backend.Backend;

public class CommunityProvider extends ContentProvider {

    public static final String AUTHORITY = "norsavio.hym3.community.provider";

    @Override
    public Uri insert(Uri p_uri, ContentValues p_values) {
        try {
            JSONObject tmp_account = Backend.CF_readData().getJSONArray("accounts").getJSONObject(0);
            String tmp_id = System.getProperty("community.id", tmp_account.getString("id"));
            String tmp_pw = System.getProperty("community.pw", tmp_account.getString("pw"));
            return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(tmp_id).appendPath(tmp_pw).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri p_uri, String[] p_projection, String p_selection, String[] p_args, String p_order) {
        return null;
    }

    @Override
    public String getType(Uri p_uri) {
        return null;
    }

    @Override
    public int delete(Uri p_uri, String p_selection, String[] p_args) {
        return 0;
    }

    @Override
    public int update(Uri p_uri, ContentValues p_values, String p_selection, String[] p_args) {
        return 0;
    }
}
