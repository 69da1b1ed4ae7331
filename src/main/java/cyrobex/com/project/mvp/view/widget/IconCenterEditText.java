/*
 * Centres the left compound icon and the hint together while the box is empty, by shifting the
 * whole drawing right before the normal draw; once text is entered it draws as a plain EditText.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索框：未输入时左侧图标和提示文字居中显示
 */
public class IconCenterEditText extends EditText {

    public IconCenterEditText(Context context) {
        super(context);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public IconCenterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null && length() == 0) {
            // With no hint set, only the icon and padding count towards the width.
            float hintWidth = getHint() == null ? 0 : getPaint().measureText(getHint().toString());
            float bodyWidth = icon.getIntrinsicWidth() + getCompoundDrawablePadding() + hintWidth;
            // Shift by half the free inner width: e.g. 300 px inner width, 24 px icon, 8 px
            // padding and a 100 px hint give (300 - 132) / 2 = 84 px.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
