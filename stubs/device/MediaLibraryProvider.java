// Stands in for the device's photo library: MediaStore's images (authority "media") over the image files in
// stubs/images/<folder>/, one bucket per folder. Queries run through SQLiteQueryBuilder as the older MediaProvider's
// did, so a selection holding ") GROUP BY (" and a "count(...) as cnt" column work; an item Uri (.../media/<id>)
// selects that image (the device shadow decodes its _data for MediaStore's thumbnails).
// Register it with Robolectric.setupContentProvider(MediaLibraryProvider.class, "media").
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;

public class MediaLibraryProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
        for (File tmp_dir : new File(System.getProperty("backend.dir", "stubs"), "images").getAbsoluteFile().listFiles(File::isDirectory)) {
            for (File tmp_file : tmp_dir.listFiles()) {
                ContentValues tmp_values = new ContentValues();
                tmp_values.put(Media.DISPLAY_NAME, tmp_file.getName());
                tmp_values.put(Media.DATA, tmp_file.getPath());
                tmp_values.put(Media.SIZE, tmp_file.length());
                tmp_values.put(Media.BUCKET_ID, String.valueOf(tmp_dir.getPath().toLowerCase().hashCode()));
                tmp_values.put(Media.BUCKET_DISPLAY_NAME, tmp_dir.getName());
                tmp_values.put(Media.DATE_TAKEN, tmp_file.lastModified());
                db.insert("images", null, tmp_values);
            }
        }
        return true;
    }

    /** Images only: the library holds no video. */
    @Override
    public Cursor query(Uri p_uri, String[] p_projection, String p_selection, String[] p_args, String p_sortOrder) {
        if (!p_uri.getPathSegments().contains("images")) {
            return null;
        }
        SQLiteQueryBuilder tmp_builder = new SQLiteQueryBuilder();
        tmp_builder.setTables("images");
        if (TextUtils.isDigitsOnly(p_uri.getLastPathSegment())) {
            tmp_builder.appendWhere(Media._ID + "=" + p_uri.getLastPathSegment());
        }
        return tmp_builder.query(db, p_projection, p_selection, p_args, null, null, p_sortOrder);
    }

    @Override
    public String getType(Uri p_uri) {
        return null;
    }

    @Override
    public Uri insert(Uri p_uri, ContentValues p_values) {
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
