package norsavio.hym3.stresst;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import norsavio.hym3.stresst.control.CustomDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Static helpers shared by the screens, controls and the transport.
 */
public final class CommonFunction {

    /**
     * Strips a leading UTF-8 byte order mark from a server reply.
     */
    public static String CF_removeBOM(String p_str) {
        if (p_str.startsWith("\uFEFF")) return p_str.substring(1);
        return p_str;
    }

    /**
     * One-button CustomDialog with the message; it only closes itself.
     */
    public static void CF_showCustomAlertDialog(Context p_context, String p_message, String p_btnText) {
        CustomDialog tmp_dlg = new CustomDialog(p_context);
        tmp_dlg.show();
        tmp_dlg.CF_setTextContent(p_message);
        tmp_dlg.CF_setSingleButtonText(p_btnText);
    }

    public static void CF_closeVirtualKeyboard(Context p_context, IBinder p_windowToken) {
        InputMethodManager tmp_imm = (InputMethodManager) p_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        tmp_imm.hideSoftInputFromWindow(p_windowToken, 0);
    }

    public static String CF_getAppVersionName(Context p_context) throws PackageManager.NameNotFoundException {
        return p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0).versionName;
    }

    public static int CF_convertDipToPixel(Context p_context, float p_dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p_dip, p_context.getResources().getDisplayMetrics());
    }

    public static boolean CF_isTablet(Context p_context) {
        return (p_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * File cache key of a url or path: its MD5 as 32 hex digits, the same on every call.
     */
    public static String CF_getFileCacheName(String p_str) {
        try {
            byte[] tmp_digest = MessageDigest.getInstance("MD5").digest(p_str.getBytes());
            return String.format("%032x", new BigInteger(1, tmp_digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * EXIF rotation of an image file in degrees (0, 90, 180 or 270); 0 when it cannot be read.
     */
    public static int CF_getImageOrientation(String p_filePath) {
        try {
            int tmp_orientation = new ExifInterface(p_filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tmp_orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:  return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the bitmap turned by p_degrees; the source is recycled only when a new one was made.
     */
    public static Bitmap CF_rotateBitmap(Bitmap p_bitmap, int p_degrees) {
        if (p_degrees == 0 || p_bitmap == null) return p_bitmap;

        Matrix tmp_matrix = new Matrix();
        tmp_matrix.postRotate(p_degrees);
        Bitmap tmp_rotated = Bitmap.createBitmap(p_bitmap, 0, 0, p_bitmap.getWidth(), p_bitmap.getHeight(), tmp_matrix, true);
        if (tmp_rotated != p_bitmap) p_bitmap.recycle();
        return tmp_rotated;
    }

    public static void CF_recycleBitmap(ImageView p_imageView) {
        Drawable tmp_drawable = p_imageView.getDrawable();
        p_imageView.setImageDrawable(null);

        if (tmp_drawable instanceof BitmapDrawable) {
            Bitmap tmp_bitmap = ((BitmapDrawable) tmp_drawable).getBitmap();
            if (tmp_bitmap != null && !tmp_bitmap.isRecycled()) tmp_bitmap.recycle();
        }
    }

    /**
     * Drops backgrounds and image drawables of the view tree. Children are removed except from an
     * AdapterView, which does not support removeAllViews.
     */
    public static void CF_setViewClearMemory(View p_view) {
        if (p_view.getBackground() != null) p_view.getBackground().setCallback(null);
        p_view.setBackground(null);
        if (p_view instanceof ImageView) ((ImageView) p_view).setImageDrawable(null);

        if (p_view instanceof ViewGroup) {
            ViewGroup tmp_group = (ViewGroup) p_view;
            for (int i = 0; i < tmp_group.getChildCount(); i++) CF_setViewClearMemory(tmp_group.getChildAt(i));
            if (!(p_view instanceof AdapterView)) tmp_group.removeAllViews();
        }
    }

    public static boolean CF_checkImageFileExtension(File p_file) {
        String tmp_name = p_file.getName().toLowerCase();
        return tmp_name.endsWith(".jpg") || tmp_name.endsWith(".jpeg") || tmp_name.endsWith(".png") || tmp_name.endsWith(".gif");
    }

    /**
     * Byte count as a label, e.g. 1258291 gives "1.2 MB".
     */
    public static String CF_readableFileSize(long p_size) {
        if (p_size <= 0) return "0 B";
        final String[] tmp_units = {"B", "KB", "MB", "GB", "TB"};
        int tmp_group = (int) (Math.log10(p_size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(p_size / Math.pow(1024, tmp_group)) + " " + tmp_units[tmp_group];
    }

    public static boolean CF_checkPermission(Context p_context, String p_permission) {
        return ContextCompat.checkSelfPermission(p_context, p_permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One Korean weekday letter ("일" to "토") of a date whose month runs 1 to 12.
     */
    public static String CF_getDayOfWeek(int p_year, int p_month, int p_day) {
        Calendar tmp_calendar = Calendar.getInstance();
        tmp_calendar.set(p_year, p_month - 1, p_day);
        int tmp_dayOfWeek = tmp_calendar.get(Calendar.DAY_OF_WEEK);
        return "일월화수목금토".substring(tmp_dayOfWeek - 1, tmp_dayOfWeek);
    }
}
