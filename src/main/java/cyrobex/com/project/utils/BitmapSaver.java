/*
 * Renders a string as a black-on-white QR image with ZXing, can stamp a logo into its centre, and
 * writes the result to a file as JPEG. createQrCode builds the pixel grid and passes it to
 * overlayLogo, which returns a new composited bitmap, the input bitmap unchanged, or null. A null
 * result skips the save, so createQrCode returns false.
 */
package cyrobex.com.project.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存二维码工具类
 */
public class BitmapSaver {
    /**
     * A null bitmap, or an image with zero width or height, gives null. A null logo, or a logo
     * with zero width or height, returns the input bitmap itself. An exception while drawing also
     * gives null.
     */
    private static Bitmap overlayLogo(Bitmap bitmap, Bitmap logo) {
        Bitmap bitmapOut = null;
        if (bitmap != null) {
            if (logo == null) {
                bitmapOut = bitmap;
            } else {
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                int logoWidth = logo.getWidth();
                int logoHeight = logo.getHeight();

                if (imgWidth != 0 && imgHeight != 0) {
                    if (logoWidth != 0 && logoHeight != 0) {
                        // The logo is scaled so its drawn width is one fifth of the image width,
                        // and its height by the same factor. Example: a 500px image and a 200px
                        // logo give scaleRate 100 and scale 0.5.
                        float canvasWidth = 1.0f * imgWidth;
                        float scaleSize = 5f;
                        float scaleRate = canvasWidth / scaleSize;
                        float scale = scaleRate / logoWidth;

                        bitmapOut = Bitmap.createBitmap(imgWidth, imgHeight,
                                Bitmap.Config.ARGB_8888);
                        try {
                            Canvas canvas = new Canvas(bitmapOut);

                            // The QR image is drawn before the canvas is scaled, so only the logo
                            // is shrunk.
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            // Scaling about the image centre keeps the logo centred when it is
                            // drawn at its unscaled centred offset. With the numbers above, the
                            // logo is drawn at 150, which maps to 250 + (150 - 250) * 0.5 = 200,
                            // and its 100px scaled width ends at 300.
                            canvas.scale(scale, scale, imgWidth / 2, imgHeight / 2);
                            canvas.drawBitmap(logo, (imgWidth - logoWidth) / 2,
                                    (imgHeight - logoHeight) / 2, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            canvas.restore();
                        } catch (Exception e) {
                            LogUtils.logError("TAG22", e.toString());
                            bitmapOut = null;
                            e.getStackTrace();
                        }
                    } else {
                        bitmapOut = bitmap;
                    }
                }
            }
        }

        return bitmapOut;
    }

    /**
     * 生成二维码
     *
     * @param content 二维码的内容
     * @param width   宽
     * @param height  高
     * @param logo    logo图
     * @param path    保存地址
     * @return 是否保存成功
     */
    public static boolean createQrCode(String content, int width, int height, Bitmap logo, String path) {
        boolean success = false;
        try {
            // Null or empty content writes no file and returns false.
            if (content != null && !"".equals(content)) {
                //设置编码格式
                Map<EncodeHintType, Object> hints = new HashMap<>();
                // UTF-8 lets non-ASCII content be encoded. The next hints choose error correction
                // level H, the highest ZXing offers, and a quiet zone three modules wide.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                //设置纠错等级
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                //设置边界空间
                hints.put(EncodeHintType.MARGIN, 3);
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                // The buffer is row-major, so pixel (x, y) sits at y * width + x; for example, x
                // 3, y 2 in a 100-wide image is index 203. Set modules become opaque black and all
                // others opaque white.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            // 设置二维码颜色
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            // 设置二维码中的背景颜色
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // Without a logo the overlay step is skipped. With one, overlayLogo may still
                // return null, which is checked next.
                if (logo != null) {
                    bitmap = overlayLogo(bitmap, logo);
                }
                if (bitmap != null) {
                    // compress reports whether encoding succeeded. A path that cannot be opened
                    // throws FileNotFoundException, an IOException, which is caught below and
                    // leaves success false.
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(path));
                }
            }

        } catch (WriterException e) {
            // Encoding and file errors are logged and reported as false. Other exception types are
            // not caught here.
            LogUtils.logError("TAG22", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.logError("TAG22", e.toString());
            e.printStackTrace();
        }
        return success;
    }


}
