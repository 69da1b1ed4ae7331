/*
 * A dialog with a title, a message, a labelled text field with a unit label, and cancel and
 * confirm buttons, built from one inflated layout. The int type given to the constructor and again
 * to setData steers the field: a nonzero value is applied as the raw input type with masked
 * characters, while setData maps 0 to whole numbers and 1 to decimals limited to two places.
 * Confirm hands the typed text to a DialogCallback and then to an optional click listener; cancel
 * dismisses first. After setData the back key and outside touches no longer close it.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class InputDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView editNameView;
    private TextView unitView;
    private EditText inputEdit;
    private Button cancelButton;
    private Button confirmButton;

    private View contentView;

    public InputDialog(Context context, int type) {
        this(context, R.style.loading_frame, type);
    }

    public InputDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        int width = -1;
        int height = -1;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.edit_dialog_layout, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(width, height));
        initViews(type);
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        // Opens the soft keyboard for the input field through KeyboardUtils; setData has already
        // requested focus on that field.
        KeyboardUtils.showSoftInput(inputEdit, getContext());
    }

    /**
     * 子控件初始化
     */
    public void initViews(int type) {
        titleView = (TextView) contentView.findViewById(R.id.title_tv);
        messageView = (TextView) contentView.findViewById(R.id.msg_tv);
        editNameView = (TextView) contentView.findViewById(R.id.edit_name_tv);
        unitView = (TextView) contentView.findViewById(R.id.unit_tv);
        inputEdit = (EditText) contentView.findViewById(R.id.edit_et);
        // A nonzero type is taken as an InputType value and the text is masked; 0 keeps the
        // layout's own input type until setData runs.
        if (type != 0) {
            inputEdit.setInputType(type);
            inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
    }


    public void setData(final DialogUtils.DialogCallback inputCallback, String title, String msg, String editName, String unit, final int type, final View.OnClickListener listener) {
        // Type 0 allows digits only; type 1 adds the decimal flag so a point can be typed; other
        // values leave the input type from initViews untouched.
        if (type == 0) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (type == 1) {
            inputEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        // An empty title or message hides its view, whereas an empty field name or unit only
        // blanks the text and leaves the view visible.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(msg);
        }
        if (!TextUtils.isEmpty(editName)) {
            editNameView.setText(editName);
        } else {
            editNameView.setText("");
        }
        if (!TextUtils.isEmpty(unit)) {
            unitView.setText(unit);
        } else {
            unitView.setText("");
        }
        // Each setData call adds another watcher to the same field.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type == 1) {
                    // 小数最多保留两位
                    String s1 = s.toString();
                    // Keeps at most two digits after the point; e.g. "3.14159" has the point at 1,
                    // and 1 + 3 = 4 is below length 7, so the text becomes "3.14". The setText
                    // call re-enters this watcher, where 4 is not below 4, so the truncation
                    // happens only once.
                    if (!TextUtils.isEmpty(s1) && s1.indexOf(".") != -1 && s1.indexOf(".") + 3 < s1.length()) {
                        int index = s1.indexOf(".");
                        s1 = s1.substring(0, index + 3);
                        inputEdit.setText(s1);
                    }
                }
                // The cursor goes to the end after every edit, the truncation included, so typing
                // continues at the tail.
                inputEdit.setSelection(inputEdit.getText().toString().length());
            }
        });
        inputEdit.requestFocus();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(cancelButton);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the raw text, which may be empty; the dialog stays open, so
                // the callback or listener must dismiss it.
                if (inputCallback != null) {
                    inputCallback.onConfirm(inputEdit.getText().toString());
                }
                if (listener != null) {
                    listener.onClick(confirmButton);
                }
            }
        });

    }
}
