/*
 * Turns a stored description html into editable Spannable text for the rich editor. parse passes
 * CurrentUserHolder.pictures as the list that collects image addresses. fromHtml lets
 * Html.fromHtml build the spans, then swaps each ImageSpan, bold StyleSpan and ForegroundColorSpan
 * for the editor's own span type, keeping the same range and flags via replace.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.utils;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.util.List;

import cyrobex.com.project.mvp.view.widget.richedittext.ImageSpanInfo;
import cyrobex.com.project.mvp.view.widget.richedittext.config.AppContext;
import cyrobex.com.project.mvp.view.widget.richedittext.span.BoldSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.ColorSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.EmojiSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.StringSpan;
import cyrobex.com.project.utils.CurrentUserHolder;

/**
 * 商品描述 html 解析
 */
public class RichTextParser {

    /**
     * Maps an image source to emoji data; returning null makes the image count as a picture.
     */
    public interface EmojiFactory {
        ImageSpanInfo getEmoji(String name);
    }

    /**
     * 解析商品描述，其中的图片地址收集到 CurrentUserHolder.pictures
     */
    public static Spannable parse(String html, EmojiFactory factory) {
        // Image addresses are added to the shared list; nothing here empties it first.
        return fromHtml(html, factory, CurrentUserHolder.pictures);
    }

    /**
     * html 转为可编辑文本：图片先用 StringSpan 占位（地址加入 imageSources），表情直接显示，
     * 加粗和文字颜色换成编辑器的 span
     */
    public static Spannable fromHtml(String html, EmojiFactory factory, List<String> imageSources) {
        // A null html is parsed as empty text.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            // With no factory every image counts as a picture.
            ImageSpanInfo emoji = factory == null ? null : factory.getEmoji(image.getSource());
            if (emoji != null) {
                replace(text, image, new EmojiSpan(AppContext.getContext(), emoji));
            } else {
                imageSources.add(image.getSource());
                replace(text, image, new StringSpan(image.getSource()));
            }
        }
        for (StyleSpan style : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Only spans of exactly Typeface.BOLD are replaced; italic and bold-italic spans stay
            // as they are.
            if (style.getStyle() == Typeface.BOLD) {
                replace(text, style, new BoldSpan());
            }
        }
        for (ForegroundColorSpan color : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            replace(text, color, new ColorSpan(color.getForegroundColor()));
        }
        return text;
    }

    /**
     * Start, end and flags must be read before removeSpan, since a removed span no longer reports
     * its range.
     */
    private static void replace(Spannable text, Object oldSpan, Object newSpan) {
        int start = text.getSpanStart(oldSpan);
        int end = text.getSpanEnd(oldSpan);
        int flags = text.getSpanFlags(oldSpan);
        text.removeSpan(oldSpan);
        text.setSpan(newSpan, start, end, flags);
    }
}
