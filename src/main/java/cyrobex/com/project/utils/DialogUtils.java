/*
 * Builds four dialogs from layouts (payment, message, colour picker, numeric edit) and returns
 * them unshown; showFullWidth or one of its aliases shows a dialog and sets its width. Each dialog
 * ignores back presses and outside touches, so it closes only when code calls dismiss. Some cancel
 * buttons dismiss their own dialog, but no confirm button does, so the caller's click listener
 * must dismiss after a confirm. Each callback may be null and is then skipped. On confirm, the
 * value callback runs before the generic click listener, so the value arrives while the dialog is
 * still open.
 */
package cyrobex.com.project.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;

import cyrobex.com.project.R;

/**
 * 弹出框工具类
 */
public class DialogUtils {

    /**
     * 显示支付弹出框
     *
     * @param context       上下文
     * @param payAmount     需要支付的金额
     * @param listener      选择支付方式的监听事件
     * @param inputListener 支付框回调
     * @param clickListener 点击回调
     */
    public static Dialog showPayDialog(final Activity context, final double payAmount, final PayMethodListener listener,
                                       final DialogCallback inputListener, final View.OnClickListener clickListener) {
        // The layout is inflated with no parent. Its size comes from the layout params passed to
        // setContentView further down.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pay_dialog_layout, null);
        final EditText number = (EditText) contentView.findViewById(R.id.edit_et);
        final Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);
        final Button confirm_btn = (Button) contentView.findViewById(R.id.confirm_btn);
        final CheckBox clear_debt_ck = (CheckBox) contentView.findViewById(R.id.clear_debt_ck);
        final TextView need_payAmount_tv = (TextView) contentView.findViewById(R.id.need_payAmount_tv);
        final TextView debt_amount_tv = (TextView) contentView.findViewById(R.id.debt_amount_tv);
        final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        // Only a positive amount fills in the input and both labels. With zero or a negative
        // amount, the layout's own text stays.
        if (payAmount > 0) {
            number.setText(payAmount + "");
            number.setSelection(number.getText().toString().length());
            need_payAmount_tv.setText(payAmount + "");
            debt_amount_tv.setText(0 + "");
        }
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the remaining debt as the due amount minus the typed amount; for example, due
            // 100.0 with input 60 shows 40.0. Empty or unparseable input counts as 0, so the full
            // due amount is shown. The cursor is also moved to the end after every edit.
            @Override
            public void afterTextChanged(Editable s) {
                //移动光标到末尾
                number.setSelection(number.getText().toString().length());
                double debtAmount = 0;
                if (!TextUtils.isEmpty(s)) {
                    try {
                        debtAmount = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        debtAmount = 0;
                    }
                }
                debt_amount_tv.setText((payAmount - debtAmount) + "");
            }
        });

        final Dialog loadding = new Dialog(context, R.style.loading_frame);
        loadding.setCancelable(false);
        loadding.setCanceledOnTouchOutside(false);

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                loadding.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(cancel_btn);
                }
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm reports, in order: the id of the checked radio button; the typed amount
                // and the clear-debt checkbox state joined by a dash, e.g. "60-true"; and then the
                // raw click.
                if (listener != null) {
                    listener.onPayMethodSelected(radioGroup.getCheckedRadioButtonId());
                }
                if (inputListener != null) {
                    inputListener.onConfirm(number.getText().toString() + "-" + clear_debt_ck.isChecked());
                }
                if (clickListener != null) {
                    clickListener.onClick(confirm_btn);
                }
            }
        });
        // FILL_PARENT makes the content fill the dialog window. The window's width is set later,
        // in showFullWidth.
        loadding.setContentView(contentView, new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, such as the UI thread. The 150 ms delay makes the keyboard request run after
        // this method has returned and the caller has had time to show the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(number, context);
            }
        }, 150);
        return loadding;
    }

    /**
     * 显示消息弹出框
     *
     * @param context       上下文
     * @param title         标题
     * @param msg           消息
     * @param clickListener 点击回调
     */
    public static Dialog showMessageDialog(final Activity context, String title, String msg,
                                           final View.OnClickListener clickListener) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.msg_dialog_layout, null);
        final Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);
        final Button confirm_btn = (Button) contentView.findViewById(R.id.confirm_btn);
        final TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        final TextView msg_tv = (TextView) contentView.findViewById(R.id.msg_tv);
        // An empty title or message keeps the layout's default text rather than hiding the view,
        // unlike in showEditDialog.
        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            msg_tv.setText(msg);
        }
        final Dialog dialog = new Dialog(context, R.style.loading_frame);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Neither button here dismisses the dialog; the click listener must do it. With a null
        // listener, the dialog stays open.
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.onClick(cancel_btn);
                }
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.onClick(confirm_btn);
                }
            }
        });
        dialog.setContentView(contentView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        return dialog;
    }

    /**
     * 显示颜色选择框
     *
     * @param context       上下文
     * @param listener      颜色选择回调
     * @param clickListener 点击回调
     */
    public static Dialog showColorDialog(final Activity context, final OnColorSelectedListener listener,
                                         final View.OnClickListener clickListener) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.color_dialog_layout, null);
        final Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);
        final Button confirm_btn = (Button) contentView.findViewById(R.id.confirm_btn);
        final ColorPickerView colorPickerView = (ColorPickerView) contentView.findViewById(R.id.color_picker_view);
        final AlphaSlider mAlphaSlider = (AlphaSlider) contentView.findViewById(R.id.v_alpha_slider);
        mAlphaSlider.setAlpha(1.0f);

        final Dialog dialog = new Dialog(context, R.style.loading_frame);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed first, then the listener is told which button was
                // pressed.
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(cancel_btn);
                }
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    // Passes on the colour int selected in the picker when confirm is pressed. The
                    // dialog stays open until a listener dismisses it.
                    listener.onColorSelected(colorPickerView.getSelectedColor());
                }
                if (clickListener != null) {
                    clickListener.onClick(confirm_btn);
                }
            }
        });
        dialog.setContentView(contentView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        return dialog;
    }

    /**
     * 显示编辑框
     *
     * @param context       上下文
     * @param inputListener 编辑框回调
     * @param title         标题
     * @param text          输入框提示文字
     * @param caption       编辑名称
     * @param unit          编辑单位
     * @param inputType     输入类型 0- 数字输入框  1- 小数输入
     * @param clickListener 点击回调
     */
    public static Dialog showEditDialog(final Activity context, final DialogCallback inputListener, String title,
                                        String text, String caption, String unit, final int inputType, final View.OnClickListener clickListener) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        final TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        final TextView msg_tv = (TextView) contentView.findViewById(R.id.msg_tv);
        final TextView caption_tv = (TextView) contentView.findViewById(R.id.edit_name_tv);
        final TextView unit_tv = (TextView) contentView.findViewById(R.id.unit_tv);
        final EditText input_et = (EditText) contentView.findViewById(R.id.edit_et);
        final Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);
        final Button confirm_btn = (Button) contentView.findViewById(R.id.confirm_btn);
        // A value of 0 gives integer-only input and 1 also allows a decimal point. Any other value
        // keeps the input type set in the layout.
        if (inputType == 0) {
            input_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (inputType == 1) {
            input_et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        // An empty title or message hides its view. An empty caption or unit only blanks the text
        // and leaves the view in place.
        if (TextUtils.isEmpty(title)) {
            title_tv.setVisibility(View.GONE);
        } else {
            title_tv.setText(title);
        }
        if (TextUtils.isEmpty(text)) {
            msg_tv.setVisibility(View.GONE);
        } else {
            msg_tv.setText(text);
        }
        if (!TextUtils.isEmpty(caption)) {
            caption_tv.setText(caption);
        } else {
            caption_tv.setText("");
        }
        if (!TextUtils.isEmpty(unit)) {
            unit_tv.setText(unit);
        } else {
            unit_tv.setText("");
        }
        input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputType == 1) {
                    String editable = s.toString();
                    if (!TextUtils.isEmpty(editable) && (editable.indexOf(".") != -1)) {
                        // 最多保留两位小数
                        int cursorPos = editable.indexOf(".") + 3;
                        if (cursorPos < editable.length()) {
                            editable = editable.substring(0, cursorPos);
                            input_et.setText(editable);
                        }
                    }
                }
                //移动光标到末尾
                input_et.setSelection(input_et.getText().toString().length());
            }
        });
        // Focus is requested now so the field already has it when the dialog is shown.
        input_et.requestFocus();
        final Dialog dialog = new Dialog(context, R.style.loading_frame);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(cancel_btn);
                }
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (inputListener != null) {
                    // The text is passed on exactly as typed, including an empty string. Any
                    // parsing is left to the callback.
                    inputListener.onConfirm(input_et.getText().toString());
                }
                if (clickListener != null) {
                    clickListener.onClick(confirm_btn);
                }
            }
        });
        dialog.setContentView(contentView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        return dialog;
    }

    /**
     * 显示窗口并设置宽度
     *
     * @param dialog  弹出框
     * @param context 上下文
     */
    public static void showFitWidth(Dialog dialog, Activity context) { showFullWidth(dialog, context); }

    /**
     * Does the same as showFitWidth and showFullWidth.
     */
    public static void showDialog(Dialog dialog, Activity context) { showFullWidth(dialog, context); }

    public static void showFullWidth(Dialog dialog, Activity context) {
        if (dialog != null) {
            dialog.show();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // Only the width is changed: it is the screen width minus ScreenUtils.dipToPx(context,
            // 50.0F). For example, 1080 minus 150 gives 930 when that call returns 150. A null
            // dialog is ignored.
            p.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 50.0F);
            dialog.getWindow().setAttributes(p);
        }
    }

    /**
     * 颜色选择回调
     */
    public interface OnColorSelectedListener {
        /**
         * Receives the colour int from the picker when the colour dialog is confirmed.
         */
        void onColorSelected(int selectedColor);
    }

    /**
     * 支付方式选择回调
     */
    public interface PayMethodListener {
        /**
         * selectId is the view id of the checked RadioButton in the pay dialog, or -1 when none is
         * checked.
         */
        void onPayMethodSelected(int selectId);
    }

    /**
     * 编辑框文本内容回调
     */
    public interface DialogCallback {
        /**
         * Receives the edit dialog's raw text. From the pay dialog, it receives the amount and the
         * checkbox state joined by a dash.
         */
        void onConfirm(String text);
    }
}
