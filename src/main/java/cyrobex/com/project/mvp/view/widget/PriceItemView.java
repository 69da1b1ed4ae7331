/*
 * One row of a tiered price table, made of a fixed lower bound in minTv, an editable upper
 * quantity in numEt and an editable price in priceEt. Rows are siblings in one parent ViewGroup.
 * setMaxNumCascade walks the rows after this one so that each next row's minimum is the previous
 * row's maximum plus one. setView marks the final row as open-ended by hiding its upper-bound
 * input and showing "件以上". Both inputs keep the cursor at the end after each change, and the price
 * is cut to two decimals as it is typed.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ToastUtils;

/**
 * 价格区间item
 *
 */
public class PriceItemView extends LinearLayout {


    private EditText numEt;
    private EditText priceEt;
    private TextView minTv;
    private TextView numUnitTv;
    private TextView lineTv;

    public PriceItemView(Context context) {
        this(context, null);
    }

    public PriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.price_item_layout, this);
        initViews();
    }

    private void initViews() {
        numEt = (EditText) findViewById(R.id.num_et);
        priceEt = (EditText) findViewById(R.id.price_et);
        numUnitTv = (TextView) findViewById(R.id.num_unit_tv);
        minTv = (TextView) findViewById(R.id.min_tv);
        lineTv = (TextView) findViewById(R.id.line_tv);

        // Runs both when the field gains focus and when it loses it. Each time it shows the
        // keyboard and, if a quantity is entered, reruns the cascade so later rows follow this
        // row's upper bound. getContext must be an Activity for the cast.
        numEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KeyboardUtils.showSoftInput((Activity) getContext(), numEt);

                if (!TextUtils.isEmpty(numEt.getText().toString())) {
                    setMaxNumCascade(getMaxNum());
                    numEt.setSelection(numEt.getText().toString().length());
                }
            }
        });
        priceEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KeyboardUtils.showSoftInput((Activity) getContext(), priceEt);
            }
        });

        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                numEt.setSelection(numEt.getText().toString().length());
            }
        });

        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strNum = s.toString();
                if (!TextUtils.isEmpty(strNum)) {
                    // Cuts everything after two digits past the first dot; for example, "12.345"
                    // becomes "12.34". The setText call re-enters this watcher, which then finds a
                    // valid value and only moves the cursor.
                    if (strNum.indexOf(".") != -1 && strNum.indexOf(".") + 3 < strNum.length()) {
                        strNum = strNum.substring(0, strNum.indexOf(".") + 3);
                        priceEt.setText(strNum);
                    }
                }
                priceEt.setSelection(priceEt.getText().toString().length());
            }
        });

    }

    public void focusNum() {
        numEt.setFocusable(true);
        numEt.requestFocus();
    }

    /**
     * 设置数字级联
     *
     * @param maxNum
     */
    public void setMaxNumCascade(long maxNum) {
        ViewGroup vg = (ViewGroup) getParent();
        // A maximum below this row's minimum is reset to the minimum, and a toast warns the user.
        // minTv is parsed with Integer.parseInt here, so its text must fit in an int.
        if (maxNum < Integer.parseInt(minTv.getText().toString())) {
            numEt.setText(minTv.getText().toString());
            numEt.setSelection(numEt.getText().length());

            ToastUtils.makeToast(getContext(), "不能小于最小件数", Toast.LENGTH_SHORT).show();
        }
        // getMaxNum is read again so the loop starts from the corrected value. Example: rows with
        // maxima 10, 20 and 30, where the first is changed to 25. The second row's minimum becomes
        // 26, and its maximum is raised from 20 to 26. The third row's minimum becomes 27, and its
        // maximum stays 30.
        long max = getMaxNum();
        if (vg.getChildCount() != 1) {
            // Starts at the sibling right after this row; the getParent cast assumes every later
            // sibling is a PriceItemView.
            for (int i = vg.indexOfChild(this) + 1; i < vg.getChildCount(); i++) { // 遍历当前item后面的，进行级联
                PriceItemView item = (PriceItemView) vg.getChildAt(i);
                item.setMin(max + 1);
                max = item.getMaxNum();
            }
        }
    }


    public void focusPrice() {
        priceEt.setFocusable(true);
        priceEt.requestFocus();
    }

    public boolean isNumFocused() {
        return numEt.isFocused();
    }

    public boolean isAnyInputFocused() {
        return priceEt.isFocused() || numEt.isFocused();
    }

    /**
     * Empty input counts as 0; Long.parseLong throws on text that is not a whole number.
     */
    public long getMaxNum() {
        long num = 0;
        if (!TextUtils.isEmpty(numEt.getText().toString())) {
            num = Long.parseLong(numEt.getText().toString());
        }
        return num;
    }

    public long getMin() {
        long num = 0;
        if (!TextUtils.isEmpty(minTv.getText().toString())) {
            num = Long.parseLong(minTv.getText().toString());
        }
        return num;
    }

    public String getPrice() {
        String price = priceEt.getText().toString();
        // Empty price text is reported as "0".
        return TextUtils.isEmpty(price) ? "0" : price;
    }

    public void setMax(long max) {
        // A negative value clears the field instead of showing a number.
        if (max < 0) {
            numEt.setText("");
        } else {
            numEt.setText(max + "");
        }
    }

    /**
     * 设置最小量
     *
     * @param min
     */
    public void setMin(long min) {
        ViewGroup vg = (ViewGroup) getParent();
        // Raises this row's own maximum when the new minimum passes it, so a row never ends below
        // where it starts; a maximum already at or above the minimum is left unchanged.
        if (min > getMaxNum()) {
            numEt.setText(min + "");
            numEt.setSelection(numEt.getText().length());
        }
        minTv.setText(min + "");

    }

    public void setPricie(String price) {
        priceEt.setText(price);
    }

    /**
     * 设置view
     * 最后一个条目, 件互斥
     *
     * @param left
     */
    public void setView(long left) {
        ViewGroup vg = (ViewGroup) getParent();
        // A lone row is never treated as the last one, so it keeps its upper-bound input;
        // otherwise only the child at the final index counts as last.
        boolean last = vg.getChildCount() == 1 ? false : vg.getChildAt(vg.getChildCount() - 1).equals(this);

        if (last) {
            numEt.setVisibility(GONE);
            lineTv.setVisibility(GONE);
            numUnitTv.setText("件以上");
        } else {

            // A row that used to be last gets its hidden input back empty, rather than showing the
            // value it had before it was hidden.
            if (numEt.getVisibility() == GONE) {
                numEt.setVisibility(VISIBLE);
                numEt.setText("");
            }

            lineTv.setVisibility(VISIBLE);
            numUnitTv.setText(" 件");
        }
        // left becomes this row's lower bound whether or not the row is last.
        minTv.setText(left + "");
    }

}
