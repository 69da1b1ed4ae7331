/*
 * A span with no visual effect that only attaches a string to a text range; updateDrawState leaves
 * the paint unchanged, and getValue returns the string.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class StringSpan extends CharacterStyle implements ValueProvider {

    private String text;

    public StringSpan(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public Object getValue() {
        return getText();
    }

    @Override
    public void updateDrawState(TextPaint tp) {

    }
}
