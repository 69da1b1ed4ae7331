/*
 * An ImageView whose background AnimationDrawable is played through start and stop. Both check the
 * running state first, so repeated calls do nothing.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyProgressBar extends ImageView {

    private Context context;
    private AnimationDrawable animation;

    public MyProgressBar(Context context) {
        super(context);
        this.context = context;
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimation();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAnimation();
    }

    /**
     * The background must be an AnimationDrawable or null, since any other drawable type fails the
     * cast. The one-argument constructor does not call this, so animation stays null and start and
     * stop do nothing until it is called.
     */
    public void initAnimation() {
        animation = (AnimationDrawable) this.getBackground();
    }

    public void start() {
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }
    public void stop() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }
}
