/*
 * Decodes an image file to a full-size RGB_565 bitmap and encodes a bitmap as a Base64 JPEG
 * string.
 */
package cyrobex.com.project.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeFile(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        // RGB_565 uses two bytes per pixel and drops alpha; inSampleSize 1 keeps the full
        // resolution.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(fileName, options);
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String base64 = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality; Base64.DEFAULT output contains line
                // breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the bitmap is null or an IOException occurs.
        return base64;
    }
}
