/*
 * An underline page indicator that attaches to a ViewPager and, when fading is enabled, schedules
 * the fade after attaching. The XML constructor uses vpiUnderlinePageIndicatorStyle as its default
 * style attribute.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cyrobex.com.project.R;

public class UnderlinePageIndicatorEx extends UnderlinePageIndicatorBase {

    public UnderlinePageIndicatorEx(Context context) {
        super(context, null);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Attaching the same pager again does nothing.
        if (viewPager == view) {
            return;
        }
        // A pager without an adapter is rejected, so the adapter must be set before this call.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        invalidate();
        // The outer post delays the fade check until already queued view work has run; the fade
        // runnable is then posted in turn.
        post(new Runnable() {
            @Override
            public void run() {
                if (fades) {
                    post(fadeRunnable);
                }
            }
        });
    }
}
