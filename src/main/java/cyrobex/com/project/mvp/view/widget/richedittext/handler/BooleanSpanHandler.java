/*
 * Handler for bold text: only BoldSpan is found or removed, and false yields no span, so applying
 * false just clears bold from the range.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.handler;

import cyrobex.com.project.mvp.view.widget.richedittext.span.BoldSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.ValueProvider;

/**
 * bool型的handle
 */

public class BooleanSpanHandler extends SpanHandler<Boolean> {

    @Override
    protected Class<? extends ValueProvider> getSpanClass() {
        return BoldSpan.class;
    }

    @Override
    protected ValueProvider<Boolean> createSpan(Boolean obj) {
        return obj.booleanValue() ? new BoldSpan() : null;
    }
}
