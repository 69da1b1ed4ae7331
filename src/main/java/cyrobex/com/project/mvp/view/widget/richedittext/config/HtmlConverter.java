/*
 * Rewrites Html.toHtml output into the stored description format: it drops paragraph open tags,
 * turns each paragraph end into two breaks and colour spans into font tags, strips newlines and
 * trailing breaks, then turns numeric entities of code 128 and above back into characters.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把 Html.toHtml 的结果整理成保存的商品描述：去掉段落标签（段落间用两个换行），
 * 颜色写成 font 标签，中文等字符不再转义
 */
public class HtmlConverter {

    private static final Pattern CHAR_ENTITY = Pattern.compile("&#(\\d+);");

    public static String convert(String html) {
        String text = html.replaceAll("<p dir=\"\\w+\">", "")
                .replaceAll("</p>", "<br><br>")
                .replaceAll("<span style=\"color:(#[0-9A-Fa-f]{6});\">(.*?)</span>", "<font color=\"$1\">$2</font>")
                .replace("\n", "")
                .replaceAll("(<br>)+$", "");
        Matcher matcher = CHAR_ENTITY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int code = Integer.parseInt(matcher.group(1));
            // Codes below 0x80 stay as entities so markup characters such as &#60; remain escaped.
            String replacement = code < 0x80 ? matcher.group() : new String(Character.toChars(code));
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
