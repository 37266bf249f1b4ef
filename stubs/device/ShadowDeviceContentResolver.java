// Stands in for the device's ContentResolver where Robolectric's differs: like Android, insert() into an
// authority no installed app provides throws IllegalArgumentException("Unknown URL ...") (Robolectric's
// default shadow would invent a Uri). Tests apply it with @Config(shadows = ShadowDeviceContentResolver.class).
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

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
}
