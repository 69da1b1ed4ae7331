/*
 * Decodes an image file, scales it to fit a target box while keeping its aspect ratio, then
 * rotates it to match the file's EXIF orientation. decodeScaledBitmap drives this path: decode,
 * scaleBitmap through computeScale, readExifRotation, then rotateBitmap.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 处理图片的工具
 */
public class BitmapUtils {
    /**
     * Takes the smaller of the two axis ratios so the result fits inside both limits; e.g. 400x200
     * into 100x100 gives min(0.25, 0.5)=0.25, which produces 100x50.
     */
    public static float computeScale(int width, int height, float desiredWidth, float desiredHeight) {
        final float sh = desiredHeight / height;
        final float sw = desiredWidth / width;

        return sh < sw ? sh : sw;
    }

    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Builds a new filtered bitmap; for 90 or 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, float desiredWidth, float desiredHeight) {
        final Matrix matrix = new Matrix();
        float scale = computeScale(width, height, desiredWidth, desiredHeight);
        matrix.postScale(scale, scale);
        // Filtering is off here, so downscaling samples the nearest pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap ret = BitmapFactory.decodeFile(path, options);

        // Scaling and rotation run only when the decoder reported positive dimensions; otherwise
        // ret is returned as decoded.
        if (options.outWidth > 0 && options.outHeight > 0) {
            ret = scaleBitmap(ret, options.outWidth, options.outHeight, width, height);
            int rotation = readExifRotation(path);
            if (ret != null && rotation != 0) {
                Bitmap b = rotateBitmap(rotation, ret);
                // Once rotated, the scaled copy is no longer needed, so its pixel memory is
                // released at once.
                ret.recycle();
                ret = b;
            }
        }
        return ret;
    }

    public static int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags map to degrees; mirrored or unknown orientations
            // leave 0, so no rotation happens.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as unrotated.
            e.printStackTrace();
        }

        return rotation;
    }

}
