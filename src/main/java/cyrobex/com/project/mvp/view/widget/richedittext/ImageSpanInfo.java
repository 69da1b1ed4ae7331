/*
 * Holds one emoji image, its label, source url and bitmap, all set once in the constructor; an
 * EmojiFactory returns it so RichTextParser can build an EmojiSpan.
 */
package cyrobex.com.project.mvp.view.widget.richedittext;

import android.graphics.Bitmap;

/**
 * 表情图片信息
 */
public class ImageSpanInfo {
    private String label;
    private String url;
    private Bitmap bitmap;

    public ImageSpanInfo(String label, String url, Bitmap bitmap) {
        this.label = label;
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
