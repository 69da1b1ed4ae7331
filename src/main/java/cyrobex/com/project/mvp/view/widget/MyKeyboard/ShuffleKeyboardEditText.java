/*
 * Presents an EditText whose input comes from a Keyboard shown in a PopupWindow at the bottom of
 * the Activity window, instead of the system input method. Gaining focus, a touch, or attaching
 * with autoShow set hides the soft input and calls showKeyboard, which can shuffle the digit keys
 * before each showing. Key presses arrive through onKey, which appends, deletes or closes and then
 * moves the cursor to the end. Detaching hides the popup and clears the window, popup and keyboard
 * references, after which showKeyboard does nothing.
 */
package cyrobex.com.project.mvp.view.widget.MyKeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import cyrobex.com.project.mvp.model.KeyModel;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 使用自定义键盘的输入框(输入框是系统的，里面键盘是自定义，数字键可乱序)
 */


public class ShuffleKeyboardEditText extends EditText implements KeyboardView.OnKeyboardActionListener {
    /**
     * These coordinates and the scale are static, so a single value is shared by every instance.
     */
    public static int touchDownX = -1;
    public static int touchDownY = -1;
    public static int touchUpX = -1;
    public static int touchUpY = -1;
    public static float scale = 1;
    public static int baseDensity = DisplayMetrics.DENSITY_MEDIUM;
    private KeyboardView keyboardView;
    private Keyboard keyboard;
    private ShuffleKeyboardEditText.ShowDismissListener showListener;
    private KeyInputListener keyInputListener;
    private Window window;
    private View anchorView, contentView;
    private PopupWindow popupWindow;
    private boolean shuffleKeys;//是否生成随机键盘
    private boolean autoShow;//是否自动弹出键盘

    protected ShuffleKeyboardEditText() {
        super(null);
    }

    /**
     * Only keys with a numeric label take part. They keep their positions and receive a random
     * permutation of labels "0" to "n-1", with codes 48+i, which are the character codes of those
     * digits when there are up to ten keys. Each step picks uniformly among the pairs still left
     * and removes it: with three keys, picks at index 1, then 0, then 0 give labels 1, 0, 2.
     * Non-numeric keys keep their label and code.
     */
    private void shuffleKeyLabels(Keyboard keyboard) {
        if (keyboard != null) {
            List<Keyboard.Key> keyList = keyboard.getKeys();
            List<Keyboard.Key> keyLabel_list = new ArrayList<Keyboard.Key>();
            Iterator iterator = keyList.iterator();
            Keyboard.Key key;
            while (iterator.hasNext()) {
                key = (Keyboard.Key) iterator.next();
                if (key.label != null && KeyboardUtils.isNumeric(key.label.toString())) {
                    keyLabel_list.add(key);
                }
            }
            int len = keyLabel_list.size(), inx;
            List<KeyModel> label_code_list = new ArrayList<KeyModel>();
            LinkedList<KeyModel> label_code_linked_list = new LinkedList<KeyModel>();
            for (inx = 0; inx < len; ++inx) {
                label_code_linked_list.add(new KeyModel(Integer.valueOf(inx + 48), "" + inx));
            }
            Random random = new SecureRandom();
            int ran;
            KeyModel key_label_code;
            for (inx = 0; inx < len; ++inx) {
                ran = random.nextInt(len - inx);
                key_label_code = (KeyModel) label_code_linked_list.get(ran);
                label_code_list.add(new KeyModel(key_label_code.getCode(), key_label_code.getLable()));
                label_code_linked_list.remove(ran);
            }
            inx = 0;
            for (Iterator iterator1 = keyLabel_list.iterator(); iterator1.hasNext(); ++inx) {
                key = (Keyboard.Key) iterator1.next();
                key_label_code = (KeyModel) label_code_list.get(inx);
                key.label = key_label_code.getLable();
                // Each numeric key must have at least one code, because its first code is
                // overwritten.
                key.codes[0] = key_label_code.getCode();
            }

        }
    }

    /**
     * 在输入框末尾追加文本
     */
    private void insertText(String text) {
        // The listener receives only the appended text, not the whole field.
        setText(this.getText().toString() + text);
        if (keyInputListener != null) {
            keyInputListener.onInput(text);
        }
    }

    /**
     * 删除最后一个字符
     */
    private void deleteLast() {
        String text = this.getText().toString();
        if (text.length() > 0) {
            this.setText(text.substring(0, text.length() - 1));
        }
        // onDelete fires even when the field was already empty and nothing was removed.
        if (keyInputListener != null) {
            keyInputListener.onDelete();
        }
    }


    //显示自定义键盘
    public void showKeyboard() {
        // Requires a popup, focus on this field, and a popup that is not already showing, so
        // repeated focus or touch events while it is open do not reshuffle. Shuffling happens
        // before setKeyboard so the view receives the new labels.
        if(popupWindow != null && this.isFocused() && !popupWindow.isShowing()) {
            if(this.showListener != null) {
                this.showListener.onShow();
            }
            if (shuffleKeys) {
                shuffleKeyLabels(keyboard);
            }
            keyboardView.setKeyboard(keyboard);
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }
    }

    //隐藏自定义键盘
    public void hideKeyboard() {
        // onDismiss is reported only if the popup was actually showing.
        if(popupWindow != null && popupWindow.isShowing()) {
            if(this.showListener != null) {
                this.showListener.onDismiss();
            }
            popupWindow.dismiss();
        }
    }

    //隐藏系统键盘
    public void hideSoftInput() {
        if(this.getWindowToken() != null)
            ((InputMethodManager) this.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //获取窗口相关的view
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context must be an Activity. The decor view becomes the anchor that showKeyboard
        // positions the popup against.
        window = ((Activity) getContext()).getWindow();
        anchorView = window.getDecorView();
        contentView = window.findViewById(android.R.id.content);
        this.hideSoftInput();
        // showKeyboard still needs this field to be focused, so autoShow alone does not open the
        // popup here.
        if(autoShow) {
            this.showKeyboard();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hiding comes before clearing popupWindow, because hideKeyboard needs it to dismiss.
        this.hideKeyboard();
        popupWindow = null;
        keyboardView = null;
        keyboard = null;
        anchorView = null;
        contentView = null;
        window = null;
    }

    //焦点改变时显示自定义键盘
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus does not hide the popup here.
        if(focused) {
            this.hideSoftInput();
            this.showKeyboard();
        }
    }

    //键盘操作方法
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // -5 deletes, -6 closes the popup, and 527 and -2 are ignored. Any other code is appended
        // as a character, so a shuffled key with code 52 inserts "4".
        if (primaryCode == -5) {
            deleteLast();
        } else if (primaryCode == -6) {
            hideKeyboard();
        } else if ((primaryCode != 527) && (primaryCode != -2)) {
            insertText(Character.toString((char) primaryCode));
        }
        this.setSelection(this.getText().length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes the popup through dismiss directly, so showListener.onDismiss is not called
        // on this path. The event is consumed only in this case.
        if(keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * This and the remaining callbacks are empty, so onKey is the only way the keyboard changes
     * the text.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    //触摸时获取焦点，需要时弹出自定义键盘
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The superclass result is ignored and true is returned, so this view always consumes the
        // touch. Without autoShow, the popup opens only through onFocusChanged, that is, when this
        // touch newly gives the field focus.
        super.onTouchEvent(motionEvent);
        this.requestFocus();
        this.requestFocusFromTouch();
        if(this.autoShow) {
            this.hideSoftInput();
            this.showKeyboard();
        }
        return true;
    }

    public void setShowListener(ShowDismissListener showListener) {
        this.showListener = showListener;
    }

    public interface ShowDismissListener {
        void onShow();

        void onDismiss();
    }

    public interface KeyInputListener {
        void onInput(String text);

        void onDelete();
    }

}
