// Device side of the Sunmi built-in printer stand-in (not part of the Sunmi API): the printer service's binder. A test or
// the start class hands it to Robolectric as the service bound for the intent package "woyou.aidlservice.jiuiv5", action
// "woyou.aidlservice.jiuiv5.IWoyouService". It keeps the printed text (columns laid out, line wraps as new lines) and the
// raw data sent (e.g. the GS v 0 raster images of QR codes), and reports every call as done through the callback.
// Alignment and font size are accepted; the kept text does not show them.
package woyou.aidlservice.jiuiv5;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterDevice extends IWoyouService.Stub {
    private static final Charset GBK = Charset.forName("GBK");
    private final StringBuilder text = new StringBuilder();
    private final List<byte[]> rawData = new ArrayList<>();

    private void done(ICallback callback) {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public synchronized void printerInit(ICallback callback) {
        done(callback);
    }

    @Override
    public synchronized void setFontSize(float fontSize, ICallback callback) {
        done(callback);
    }

    @Override
    public synchronized void setAlignment(int alignment, ICallback callback) {
        done(callback);
    }

    @Override
    public synchronized void printText(String text, ICallback callback) {
        this.text.append(text);
        done(callback);
    }

    @Override
    public synchronized void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) {
        this.text.append(text);
        done(callback);
    }

    @Override
    public synchronized void lineWrap(int n, ICallback callback) {
        for (int i = 0; i < n; i++) {
            text.append('\n');
        }
        done(callback);
    }

    // Each column is padded to its width (a CJK character counts 2): 0 left, 1 centre, 2 right.
    @Override
    public synchronized void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) {
        for (int i = 0; i < colsTextArr.length; i++) {
            String cell = colsTextArr[i] == null ? "" : colsTextArr[i];
            int space = Math.max(0, colsWidthArr[i] - cell.getBytes(GBK).length);
            int left = colsAlign[i] == 2 ? space : colsAlign[i] == 1 ? space / 2 : 0;
            text.append(spaces(left)).append(cell).append(spaces(space - left));
        }
        text.append('\n');
        done(callback);
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    public synchronized void sendRAWData(byte[] data, ICallback callback) {
        rawData.add(data.clone());
        done(callback);
    }

    public synchronized String getPrintedText() {
        return text.toString();
    }

    public synchronized List<byte[]> getRawData() {
        return new ArrayList<>(rawData);
    }
}
