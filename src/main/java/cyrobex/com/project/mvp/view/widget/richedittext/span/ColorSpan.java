/*
 * A foreground color span that keeps its color, so getValue can return it as an Integer that
 * IntegerSpanHandler compares and copies.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.text.style.ForegroundColorSpan;

/**
 * 颜色span
 */
public class ColorSpan extends ForegroundColorSpan implements ValueProvider {

    private int color;

    public ColorSpan(int color) {
        super(color);
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public Object getValue() {
        return getColor();
    }
}
