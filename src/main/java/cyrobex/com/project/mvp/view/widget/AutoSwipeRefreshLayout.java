/*
 * A SwipeRefreshLayout that can start its refresh animation from code as if the user had pulled.
 * It does this by reaching private members of the base class through reflection;
 * showRefreshingIndicator is its only added behaviour.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showRefreshingIndicator() {
        try {
            // show the progress view and start refreshing through the private setter so the listener is notified
            Field field = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            field.setAccessible(true);
            View view = (View) field.get(this);
            view.setVisibility(View.VISIBLE);

            Method method = SwipeRefreshLayout.class.getDeclaredMethod("setRefreshing", new Class[]{Boolean.TYPE, Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(this, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
