/*
 * Holds one static Context; setContext must run before getContext callers such as ThemeColorSpan
 * use it.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.config;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
