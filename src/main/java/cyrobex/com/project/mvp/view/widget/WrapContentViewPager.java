/*
 * A ViewPager that can turn off swipe paging and can size its own height to the page at
 * currentPosition instead of following the parent's height spec.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WrapContentViewPager extends ViewPager {

    private int measuredHeight = 0;
    private boolean wrapHeight = false;
    private HashMap<Integer, View> childViews = new LinkedHashMap<>();
    /**
     * When true, touch interception and touch handling both return false, so the user cannot swipe
     * between pages; setCurrentItem still changes pages from code.
     */
    private boolean noScroll = false;

    private int currentPosition;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stored child is measured with an UNSPECIFIED height so it reports its natural
        // height, which then becomes an EXACTLY spec for the pager. When no stored child is found,
        // the previous measuredHeight is reused, starting from 0.
        if(wrapHeight) {
            // Find the child view of the current position
            if(childViews.size() > currentPosition){
                View view = childViews.get(currentPosition);

                // Measure this child
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                measuredHeight = view.getMeasuredHeight();
            }
            // Use the last measured child height for the whole view

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Passing true turns swiping off, despite the parameter name.
     */
    public void setNoScroll(boolean scroll) {
        this.noScroll = scroll;
    }
}
