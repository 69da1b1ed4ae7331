/*
 * Colors text with the theme_3 color resource and attaches a string as its value. The color is
 * read through AppContext when the span is built, so setContext must have run first.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.text.style.ForegroundColorSpan;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.view.widget.richedittext.config.AppContext;

/**
 * 主题色span
 */
public class ThemeColorSpan extends ForegroundColorSpan implements ValueProvider {
    private String text;//本文

    public ThemeColorSpan(String text) {
        super(AppContext.getContext().getResources().getColor(R.color.theme_3));
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public Object getValue() {
        return getText();
    }
}
