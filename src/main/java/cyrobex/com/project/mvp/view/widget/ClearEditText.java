/*
 * An EditText that shows a clear icon as its right compound drawable only while it is focused and
 * non-empty, and empties the field when a touch is released over that icon. It registers itself as
 * its own focus listener and text watcher, so icon visibility follows focus and text changes. It
 * also forwards the three text callbacks to an optional TextChangeListener.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ScreenUtils;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * delete icon
     */
    private Drawable clearIcon;

    /**
     * whether the edittext is get the focus
     */
    private boolean hasFocus;

    private TextChangeListener textChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 of the compound drawables is the right one, so an icon set in the layout is
        // kept; otherwise the default icon is loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            // default delete icon
            clearIcon = getResources().getDrawable(R.mipmap.et_delete_icon);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so a 20 dp square is set here
        // once.
        clearIcon.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 20.0F), ScreenUtils.dp2px(getContext(), 20.0F));

        setClearIconVisible(false);
        // Because it registers itself here, a later setOnFocusChangeListener call replaces it, and
        // icon visibility then stops tracking focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangeListener != null) {
            textChangeListener.onAfterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (textChangeListener != null) {
            textChangeListener.onBeforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // On gaining focus the icon appears only if there is text; losing focus always hides
            // it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused the icon stays hidden, even if text is set from code.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }

        if (textChangeListener != null) {
            textChangeListener.onTextChanging(s, start, before, count);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is null whenever the icon is hidden, so taps in that area do
            // nothing then.
            if (getCompoundDrawables()[2] != null) {
                // Hit test on the strip between the icon's left edge and the inner right padding:
                // with width 300, total right padding 50 and padding 10, a tap clears for 250 < x
                // < 290.
                boolean isClean = (event.getX() > getWidth() - getTotalPaddingRight())
                        && (event.getX() < getWidth() - getPaddingRight());
                if (isClean) {
                    // While focused, setText fires onTextChanged, which hides the icon because the
                    // text is now empty.
                    setText("");
                }
            }
        }

        // The event still reaches EditText, so the same tap also moves focus and the cursor.
        return super.onTouchEvent(event);
    }

    /**
     * show or hide the delete icon according to the state of edittext
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom drawables are passed back unchanged; only the right slot is
        // swapped.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * interface for text changing
     */
    public interface TextChangeListener {
        void onAfterTextChanged(Editable s);

        void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanging(CharSequence s, int start, int before, int count);
    }
}
