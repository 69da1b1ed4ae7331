/*
 * An EditText that keeps formatting and images as spans: setRichText loads html, setBold and
 * setFontColor delegate to shared span handlers, and insertImage puts a local picture at the
 * cursor. Image placeholders are StringSpan spans; a caller lists them with getFakeImageSpans and
 * swaps each for an ImageSourceSpan once its bitmap is downloaded or found on disk. Bitmaps are
 * sized through BitmapUtils with imageWidth() as the width bound.
 */
package cyrobex.com.project.mvp.view.widget.richedittext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

import cyrobex.com.project.mvp.view.widget.richedittext.config.BitmapUtils;
import cyrobex.com.project.mvp.view.widget.richedittext.handler.SpanHandlers;
import cyrobex.com.project.mvp.view.widget.richedittext.span.ImageSourceSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.StringSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.utils.RichTextParser;
import cyrobex.com.project.utils.StoragePaths;

/**
 * 图文编辑框：加粗、文字颜色、插入图片，html 载入（图片先占位，载入后替换）
 */
public class RichEditText extends EditText {

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichText(String html) {
        setText(RichTextParser.fromHtml(html, null, new ArrayList<String>()));
    }

    public StringSpan[] getFakeImageSpans() {
        return getText().getSpans(0, length(), StringSpan.class);
    }

    public void setBold(boolean bold) {
        SpanHandlers.booleanHandler.applySpan(this, bold);
    }

    public void setFontColor(int color) {
        SpanHandlers.integerHandler.applySpan(this, color);
    }

    /**
     * 占位图换成下载好的图片
     */
    public void replaceSpanWithBitmap(StringSpan span, Bitmap bitmap, String url) {
        ImageSourceSpan imageSpan = new ImageSourceSpan(getContext(), fitWidth(bitmap), null);
        imageSpan.setUrl(url);
        replaceSpan(span, imageSpan);
    }

    /**
     * 占位图换成本地图片（"/Uploads/..." 为服务器文件在本地的镜像）
     */
    public void replaceSpanWithLocalImage(StringSpan span, String path) {
        Bitmap bitmap = decodeImage(path);
        if (bitmap != null) {
            replaceSpan(span, new ImageSourceSpan(getContext(), bitmap, path));
        }
    }

    /**
     * 在光标处插入本地图片
     */
    public void insertImage(String absPath) {
        Bitmap bitmap = decodeImage(absPath);
        if (bitmap == null) {
            return;
        }
        // A single object-replacement character carries the image; the exclusive flags keep text
        // typed at its edges out of the span.
        SpannableString image = new SpannableString("\uFFFC");
        image.setSpan(new ImageSourceSpan(getContext(), bitmap, absPath), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        // Ordered because a backward selection has its start after its end; selecting from 8 back
        // to 3 replaces characters 3 to 8, and a bare cursor just inserts.
        getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), image);
    }

    private void replaceSpan(StringSpan span, Object newSpan) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // -1 means the placeholder is no longer in this text, for example after setRichText
        // replaced the content, so the swap is skipped.
        if (start < 0) {
            return;
        }
        text.removeSpan(span);
        text.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int imageWidth() {
        // Before layout getWidth() is 0, so the screen width stands in; a 1080 px screen with 16
        // px padding on each side gives 1048.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width - getPaddingLeft() - getPaddingRight();
    }

    private Bitmap decodeImage(String path) {
        // Drops the leading slash and prefixes BASE_DIR, so "/Uploads/a.jpg" becomes BASE_DIR +
        // "Uploads/a.jpg"; other paths are used unchanged.
        String file = path.startsWith("/Uploads/") ? StoragePaths.BASE_DIR + path.substring(1) : path;
        return BitmapUtils.decodeScaledBitmap(file, imageWidth(), Integer.MAX_VALUE);
    }

    private Bitmap fitWidth(Bitmap bitmap) {
        return BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), imageWidth(), Integer.MAX_VALUE);
    }
}
