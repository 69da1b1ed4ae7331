/*
 * Draws a bar one page wide under a ViewPager's tabs and slides it between pages as the user
 * drags. setViewPager registers this view as the pager's listener. onPageScrolled and
 * onPageSelected store the page and offset and invalidate, and onDraw turns them into a rectangle.
 * When fading is on, the shared fadeRunnable lowers the paint's alpha step by step once scrolling
 * rests on a page, and a new drag restores full opacity.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cyrobex.com.project.R;

/**
 * 页签下划线指示器：随 ViewPager 滑动，可设置停止后渐隐
 */
public class UnderlinePageIndicatorBase extends View implements ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between fade steps; also used to turn the fade length into a number of steps.
     */
    private static final int FADE_FRAME_MS = 30;

    protected ViewPager viewPager;
    protected boolean fades;
    /**
     * Each run lowers alpha by fadeBy and reposts itself every FADE_FRAME_MS until the bar is
     * transparent; it stops at once if fading has been switched off.
     */
    protected Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            // Clamped so alpha never goes below 0 on the last step.
            paint.setAlpha(Math.max(paint.getAlpha() - fadeBy, 0));
            invalidate();
            if (paint.getAlpha() > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fadeDelay;
    private int fadeBy;
    private int currentPage;
    private float positionOffset;
    private int scrollState;

    public UnderlinePageIndicatorBase(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
    }

    public UnderlinePageIndicatorBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
        setFades(a.getBoolean(R.styleable.UnderlinePageIndicator_fades, res.getBoolean(R.bool.default_underline_indicator_fades)));
        paint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor, res.getColor(R.color.default_underline_indicator_selected_color)));
        fadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay, res.getInteger(R.integer.default_underline_indicator_fade_delay));
        int fadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength, res.getInteger(R.integer.default_underline_indicator_fade_length));
        // Alpha lost per step, so the fade lasts about fadeLength ms: e.g. 400 gives 400 / 30 = 13
        // steps of 255 / 13 = 19; a length under 30 still gives one step of 255.
        fadeBy = 0xFF / Math.max(fadeLength / FADE_FRAME_MS, 1);
        // The background is set only when the attribute is present.
        if (a.getDrawable(R.styleable.UnderlinePageIndicator_android_background) != null) {
            setBackground(a.getDrawable(R.styleable.UnderlinePageIndicator_android_background));
        }
        a.recycle();
    }

    public void setFades(boolean fades) {
        // Acts only on a change: turning fading on starts a fade straight away, and turning it off
        // cancels pending steps and restores full opacity.
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // The indicator learns of page changes only through these listener callbacks; a null view
        // throws here.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Keeps the bar on screen if the adapter has shrunk below the stored page.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        // Each page gets an equal share of the inner width, and the offset moves the bar part-way
        // to the next page: e.g. width 300, 3 pages, page 1 at offset 0.5 puts left at 150.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        // While the pager is between pages the bar stays fully opaque; when it rests exactly on a
        // page (0 px offset) a fade is scheduled after fadeDelay.
        if (fades) {
            if (positionOffsetPixels > 0) {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
            } else {
                postDelayed(fadeRunnable, fadeDelay);
            }
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection made while the pager is idle moves the bar here; during a scroll
        // onPageScrolled already tracks the position.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
            if (fades) {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                postDelayed(fadeRunnable, fadeDelay);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept only so onPageSelected can tell whether a scroll is in progress.
        scrollState = state;
    }
}
