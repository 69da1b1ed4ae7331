/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class, logs them and returns false, so the event is
 * treated as not intercepted and goes on to the child views.
 */
package cyrobex.com.project.utils.ImageBroswer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 拦截触摸事件时吞掉ViewPager抛出的异常
 */
public class HackyViewPager extends ViewPager {
    /**
     * Passes a null Context to the base class.
     */
    protected HackyViewPager() {
		super(null);
	}
	// 布局文件 image_detail_pager 中声明时使用
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        	Log.e("HackyViewPager", "hacky viewpager error1");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
        	Log.e("HackyViewPager", "hacky viewpager error2");
            return false;
        }
    }

}
