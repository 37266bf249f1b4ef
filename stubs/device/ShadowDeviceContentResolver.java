// Stands in for the device's ContentResolver where Robolectric's differs: like Android, insert() into an
// authority no installed app provides throws IllegalArgumentException("Unknown URL ...") (Robolectric's
// default shadow would invent a Uri); loadThumbnail() (behind MediaStore's getThumbnail) decodes the image file
// the photo library names, as the device's MediaProvider did. Tests apply it with @Config(shadows = ShadowDeviceContentResolver.class).
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;

@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected Uri insert(Uri p_uri, ContentValues p_values) {
        if (ShadowContentResolver.getProvider(p_uri) == null) {
            throw new IllegalArgumentException("Unknown URL " + p_uri);
        }
        return super.insert(p_uri, p_values);
    }

    /** The image's file (its _data) decoded; IOException when the library has no such image, as on a device. */
    @Implementation
    protected Bitmap loadThumbnail(Uri p_uri, Size p_size, CancellationSignal p_signal) throws IOException {
        Bitmap tmp_bitmap = null;
        try (Cursor tmp_cursor = query(p_uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (tmp_cursor != null && tmp_cursor.moveToFirst()) {
                tmp_bitmap = BitmapFactory.decodeFile(tmp_cursor.getString(0));
            }
        }
        if (tmp_bitmap == null) {
            throw new IOException("no thumbnail for " + p_uri);
        }
        return tmp_bitmap;
    }
}
