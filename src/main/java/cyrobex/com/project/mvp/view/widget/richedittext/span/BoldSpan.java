/*
 * A bold StyleSpan that reports Boolean.TRUE as its value, so SpanHandler treats every bold span
 * as carrying the same bold value.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * 加粗span
 */
public class BoldSpan extends StyleSpan implements ValueProvider {
    public BoldSpan() {
        super(Typeface.BOLD);
    }

    @Override
    public Object getValue() {
        return getTypedValue();
    }

    public Boolean getTypedValue() {
        return Boolean.TRUE;
    }


}
