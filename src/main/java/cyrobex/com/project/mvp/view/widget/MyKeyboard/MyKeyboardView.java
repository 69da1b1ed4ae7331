/*
 * Draws every key of the attached Keyboard itself instead of calling KeyboardView's onDraw. For
 * each key it paints a state-aware background chosen by key code, then either the label text or
 * the key icon. The two background drawables are loaded once per instance and reused on every
 * frame.
 */
package cyrobex.com.project.mvp.view.widget.MyKeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * 自定义KeyboardView，负责绘制按键的背景、文字和图标
 */

public class MyKeyboardView extends KeyboardView{
    private Drawable keyDrawable, opKeyDrawable;
    private Resources resources;

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context);
    }
    public MyKeyboardView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        loadDrawables(context);
    }
    private void loadDrawables(Context context) {
        resources = context.getResources();
        keyDrawable = resources.getDrawable(R.drawable.btn_keyboard_key);
        opKeyDrawable = resources.getDrawable(R.drawable.btn_keyboard_opkey);
    }

    @Override
    public void onDraw(Canvas canvas) {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            canvas.save();
            // Keys on the first row start their clip one pixel lower, so their top edge stays
            // unpainted. The bottom still ends at key.y + key.height.
            int topOffset = key.y == 0 ? 1 : 0;
            int top = key.y + topOffset;
            Rect rect = new Rect(key.x, top, key.x + key.width, key.y + key.height);
            canvas.clipRect(rect);//为这个key设置一个剪切区域，背景只画在按键自身范围内
            Drawable drawable = null;
            // A key without codes gets -1 and no background. Codes 527 and -5 use the function-key
            // background, and every other code uses the normal one.
            int code = key.codes != null && key.codes.length != 0 ? key.codes[0] : -1;
            if (code == 527 || code == -5) {//功能键（含删除键）使用功能键背景
                drawable = opKeyDrawable;
            } else if (-1 != code) {
                drawable = keyDrawable;
            }
            if (drawable != null) {
                // Copying the key's drawable state lets the background show its pressed look.
                drawable.setState(key.getCurrentDrawableState());
                drawable.setBounds(rect);
                //先在canvas上画一个drawable
                drawable.draw(canvas);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The -6 key gets 15 dp blue text, and every other key gets 22 dp black text.
            if (code != -6) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(ScreenUtils.dp2px(getContext(), 22));
                paint.setColor(resources.getColor(R.color.color_black));
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(ScreenUtils.dp2px(getContext(), 15));
                paint.setColor(resources.getColor(R.color.color_oval_blue));
            }
            if (key.label != null) {
                if (code == -6) {//画完成
                    // The -6 label is centred 30 dp in from the right screen edge rather than on
                    // its own key. The baseline formula centres the text vertically: for example,
                    // height 120, size 60 and descent 15 give top + 82.5.
                    canvas.drawText(key.label.toString(), ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 30),
                            top + (key.height + paint.getTextSize() - paint.descent()) / 2, paint);
                }else {//画数字
                    canvas.drawText(key.label.toString(), key.x + key.width/2,
                            top + (key.height + paint.getTextSize() - paint.descent()) / 2, paint);
                }
            }else if (key.icon != null) {//画图
                int drawableWidth = key.icon.getIntrinsicWidth();
                int drawableHeight = key.icon.getIntrinsicHeight();
                int drawableX = key.x + (key.width - drawableWidth) / 2;
                int drawableY = top + (key.height - drawableHeight) / 2;
                key.icon.setBounds(drawableX, drawableY, drawableWidth + drawableX, drawableHeight + drawableY);
                key.icon.draw(canvas);
            }
            // Restoring drops this key's clip before the next key is drawn.
            canvas.restore();
        }
    }
}
