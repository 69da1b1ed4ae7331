/*
 * Static helpers that read the display metrics for screen size and density, look up system bar
 * heights in the framework's dimen resources, convert dp to px and set a view's size or padding;
 * the extra dp and size methods are aliases.
 */
package cyrobex.com.project.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸、dp转px、设置控件大小
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getSystemDimension(Context context, String name) {
        // A dimen name the system lacks gives id 0 and so a height of 0.
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) { return dp2px(context, dp); }

    public static int dip2px(Context context, int dp) { return dp2px(context, dp); }

    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }

    /**
     * 设置控件宽高
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params; getLayoutParams is null for a view that never
        // had any, and this line would throw.
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Takes height before width, the reverse of setViewSize.
     */
    public static void setSize(View view, int height, int width) { setViewSize(view, width, height); }

    /**
     * 顶部留出状态栏高度,底部留出导航栏高度
     */
    public static void applyPadding(View view, int top, int bottom) {
        // Left and right padding are reset to 0.
        view.setPadding(0, top, 0, bottom);
    }
}
