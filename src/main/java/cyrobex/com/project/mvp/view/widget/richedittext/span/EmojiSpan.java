/*
 * An image span for an emoji, built from an ImageSpanInfo: its bitmap is drawn at a fixed size,
 * and its label and url are kept, with the url feeding getValue and getSource.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cyrobex.com.project.mvp.view.widget.richedittext.ImageSpanInfo;
import cyrobex.com.project.mvp.view.widget.richedittext.config.ScreenUtils;

/**
 * emoji span
 */
public class EmojiSpan extends ImageSourceSpan {
    private String label;

    public EmojiSpan(Context context, ImageSpanInfo info) {
        super(createDrawable(context, info.getBitmap()));
        label = info.getLabel();
        setUrl(info.getUrl());
    }


    private static Drawable createDrawable(Context context, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Sets a 22dp square regardless of the bitmap's size; ScreenUtils.initMetrics must have
        // run for the conversion.
        drawable.setBounds(0, 0, ScreenUtils.dpToPx(22), ScreenUtils.dpToPx(22));
        return drawable;
    }

    public String getLabel() {
        return label;
    }

}
