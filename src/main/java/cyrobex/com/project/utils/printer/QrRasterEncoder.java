/*
 * Turns text into a QR code and packs it as a GS v 0 raster image command for a printer.
 * encodeQrRaster builds a square BitMatrix with ZXing. toRasterBytes then writes an 8-byte header
 * and one bit per module, eight modules per byte, row by row. pixelAt supplies each bit and
 * returns zero past the right edge as padding.
 */
package cyrobex.com.project.utils.printer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrRasterEncoder {

    public static byte[] toRasterBytes(BitMatrix matrix) {
        if (matrix == null) {
            return null;
        }
        int h = matrix.getHeight();
        int w = matrix.getWidth();
        // Each row is rounded up to whole bytes: a width of 21 gives (21+7)/8 = 3 bytes, so the
        // last 3 bits of each row are padding.
        int bytesInLine = (w + 7) / 8;

        byte[] data = new byte[h * bytesInLine + 8];

        // GS v 0 raster image header: mode, bytes per line and line count (little endian)
        data[0] = '\u001D';
        data[1] = 'v';
        data[2] = '0';
        data[3] = 0;
        data[4] = (byte) bytesInLine;
        data[5] = (byte) (bytesInLine >> 8);
        data[6] = (byte) h;
        data[7] = (byte) (h >> 8);
        int pos = 8;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < bytesInLine; ++x) {
                for (int k = 0; k < 8; ++k) {
                    // shift the previous bits left and append the next pixel
                    final byte pixel = pixelAt(matrix, x * 8 + k, y);
                    // The sum doubles the byte and adds the bit, so bits 1, 0, 1 leave 1, 2, then
                    // 5. After eight steps the first pixel sits in the top bit.
                    data[pos] += pixel + data[pos];
                }
                ++pos;
            }
        }
        return data;
    }

    private static byte pixelAt(BitMatrix matrix, int x, int y) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        if ((x < w) && (y < h) && (x >= 0) && (y >= 0)) {
            if (matrix.get(x, y) == true) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The same width is requested for both sides. Returns null when ZXing cannot encode the
     * content.
     */
    public static byte[] encodeQrRaster(String content, int width) {

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            final QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitmatrix = writer.encode(content, BarcodeFormat.QR_CODE,
                    width, width, hints);
            System.out.println("bitmatrix height:" + bitmatrix.getHeight() + " width:" + bitmatrix.getWidth());
            return QrRasterEncoder.toRasterBytes(bitmatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
