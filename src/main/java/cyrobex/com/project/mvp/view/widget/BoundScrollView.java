/*
 * A ScrollView whose first child can be dragged past the top or bottom edge with half resistance
 * and springs back when released. Layout caches the child's height and top margin, and touch moves
 * shift the child's Y translation and set pullState. On release, a ReleaseRunnable reposted every
 * 16 ms eases the child back to its top margin over about 400 ms and then resets pullState to
 * RESET.
 */
package cyrobex.com.project.mvp.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

public class BoundScrollView extends ScrollView {
    private View contentView;
    private float deltaX;
    private float deltaY;
    private float downX;
    private float downY;
    private float moveDistance;
    private ReleaseRunnable releaseRunnable;
    /**
     * Which edge the child is currently pulled past; RESET means it rests and a release needs no
     * animation.
     */
    private PullState pullState = PullState.RESET;
    private boolean isIntercepting = false;

    private float startY;

    /**
     * Cached child height, refreshed in onLayout only when it changes; the edge checks compare
     * against it.
     */
    private int contentHeight;

    /**
     * The child's top margin, which is the Y the release animation returns to.
     */
    private int contentMarginTop;

    public BoundScrollView(Context context) {
        super(context);
    }

    public BoundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BoundScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * True when unscrolled, or when the viewport bottom lies beyond the content end, so content
     * shorter than the view always counts: content 500 and height 800 give 500 < 800.
     */
    private boolean isAtTop() {
        return getScrollY() == 0 || contentHeight < getHeight() + getScrollY();
    }

    /**
     * True once the viewport bottom reaches the content end, e.g. content 1200, height 800 and
     * scrollY 400 give 1200 <= 1200.
     */
    private boolean isAtBottom() {
        return contentHeight <= getHeight() + getScrollY();
    }

    /**
     * Reports scrollable in both directions whatever the offset, so any caller checking it always
     * sees room to scroll.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the first child is tracked, and onLayout and the touch handling dereference it
        // without a check, so a child must exist.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                startY = ev.getY();
                isIntercepting = false;
                // DOWN goes to super for ScrollView's own setup but is never intercepted, so
                // children still receive taps.
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = ev.getY() - startY;
                deltaX = ev.getX() - downX;
                // A move is taken over only once it strays vertically from the down point by more
                // than the touch slop; horizontal drift plays no part in the decision.
                final int distance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(deltaY) > distance) {
                    isIntercepting = true;
                } else {
                    isIntercepting = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                isIntercepting = false;
                break;
        }
        return isIntercepting;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentHeight != contentView.getHeight()) {
            contentHeight = contentView.getHeight();
            // This cast requires the child's layout params to be MarginLayoutParams.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            contentMarginTop = lp.topMargin;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downY = 0;
                // A release animation is posted only after an actual pull, so nothing runs when
                // the child is already at rest.
                if (pullState != PullState.RESET) {
                    releaseRunnable = new ReleaseRunnable((int) contentView.getY(),
                            contentMarginTop);
                    post(releaseRunnable);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // downY is reset to the current Y at the end of each move, so moveDistance is the
                // step since the last event, not since touch down.
                moveDistance = ev.getY() - downY;
                if (moveDistance > 0) { // 下拉
                    // Reversing out of an upward pull jumps to the bottom and moves the child back
                    // by the full step, undoing the offset without resistance.
                    if (pullState == PullState.PULL_UP && contentView.getY() < 0) {
                        fullScroll(FOCUS_DOWN);
                        contentView.setY(contentView.getY() + moveDistance);
                    }
                    if (isAtTop()) {
                        // Only half of the finger step is applied, which gives the drag
                        // resistance: a 40 px move shifts the child 20 px.
                        contentView.setY(contentView.getY() + moveDistance / 2);
                        if (contentView.getY() >= 0) {
                            pullState = PullState.PULL_DOWN;
                        }
                    }

                } else { // 上拉
                    // Mirror of the downward case: leaving a downward pull moves the child back by
                    // the full step.
                    if (pullState == PullState.PULL_DOWN && contentView.getY() > 0) {
                        fullScroll(FOCUS_UP);
                        contentView.setY(contentView.getY() + moveDistance);
                    }
                    if (isAtBottom()) {
                        contentView.setY(contentView.getY() + moveDistance / 2);
                        if (contentView.getY() <= 0) {
                            pullState = PullState.PULL_UP;
                        }
                    }
                }
                downY = ev.getY();
                break;
        }
        // super still runs on every event, so normal scrolling and flinging continue alongside the
        // offset.
        return super.onTouchEvent(ev);
    }

    private enum PullState {
        RESET, PULL_DOWN, PULL_UP;
    }

    private class ReleaseRunnable implements Runnable {
        /**
         * -1 marks that the first run only records the start time and moves nothing.
         */
        private long startTime = -1;
        private int currentY;
        private int targetY;
        private final Interpolator interpolator;

        public ReleaseRunnable(int currentY, int targetY) {
            this.targetY = targetY;
            this.currentY = currentY;
            interpolator = new DecelerateInterpolator();
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time expressed in thousandths of 400 ms, then clamped to 0..1000.
                long normalizationTime =
                        (1000 * (System.currentTimeMillis() - startTime)) / 400;
                normalizationTime = Math.max(Math.min(normalizationTime, 1000), 0);
                // Each frame moves the decelerated fraction of the remaining distance. For
                // example, going from 100 toward 0 at 200 ms, the fraction 500/1000 gives
                // 1-(0.5)^2 = 0.75, so the offset is 75 and the new Y is 25. At 400 ms the
                // fraction is 1 and the child lands exactly on targetY.
                int offset = Math.round(
                        (currentY - targetY) * interpolator.getInterpolation(normalizationTime / 1000f));
                currentY = currentY - offset;
                contentView.setY(currentY);
            }

            // Reposts about every 16 ms until the target is reached, then clears pullState so a
            // later release does nothing until a new pull.
            if (currentY != targetY) {
                postDelayed(this, 16);
            } else {
                pullState = PullState.RESET;
            }
        }
    }
}
