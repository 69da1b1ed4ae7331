package cyrobex.com.project.mvp.view.widget.richedittext.config;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    private static DisplayMetrics metrics = null;

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int dpToPx(int dp) {
        return (int) (dp * metrics.density + (dp > 0 ? 0.5f : -0.5f));

    }

    public static void initMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
