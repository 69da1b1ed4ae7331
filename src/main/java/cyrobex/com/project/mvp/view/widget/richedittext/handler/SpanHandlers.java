/*
 * Shared handler instances for bold and color; the static block fills the handlers list, which
 * holds booleanHandler.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.handler;

import java.util.ArrayList;

public class SpanHandlers {
    public static final SpanHandler booleanHandler = new BooleanSpanHandler();
    public static final SpanHandler integerHandler = new IntegerSpanHandler();

    public static final ArrayList<SpanHandler> handlers = new ArrayList<>();

    static {
        handlers.add(booleanHandler);
    }
}
