/*
 * Handler for text color: ColorSpan instances are matched and removed, and each Integer value
 * becomes a new ColorSpan drawn in that color.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.handler;

import cyrobex.com.project.mvp.view.widget.richedittext.span.ColorSpan;
import cyrobex.com.project.mvp.view.widget.richedittext.span.ValueProvider;

/**
 * 颜色变化的handler
 */

public class IntegerSpanHandler extends SpanHandler<Integer> {

    @Override
    protected Class<? extends ValueProvider> getSpanClass() {
        return ColorSpan.class;
    }

    @Override
    protected ValueProvider<Integer> createSpan(Integer obj) {
        return new ColorSpan(obj);
    }
}
