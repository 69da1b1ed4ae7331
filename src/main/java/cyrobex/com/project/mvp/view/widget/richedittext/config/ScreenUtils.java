/*
 * Wraps the project-wide screen helpers with a stored Context so callers need not pass one;
 * initMetrics must run before getScreenWidth or dpToPx.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.config;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    private static Context context = null;

    public static int getScreenWidth() {
        return cyrobex.com.project.utils.ScreenUtils.getScreenWidth(context);
    }

    public static int dpToPx(int dp) {
        return cyrobex.com.project.utils.ScreenUtils.dp2px(context, dp);

    }

    public static void initMetrics(Context context) {
        ScreenUtils.context = context;
    }
}
