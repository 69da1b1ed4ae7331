/*
 * One size with an editable quantity and minus/plus buttons that change it. The quantity lives
 * only as text in stockNumEt. getNum parses it on demand, and both buttons rewrite the text from
 * that parsed value. A watcher strips a leading zero and keeps the cursor at the end, and the
 * keyboard opens when the field gains focus.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 每个尺寸item
 *
 */
public class SizeStockItemView extends LinearLayout implements View.OnClickListener {

    private TextView sizeTv;
    private View minusTv;
    private View plusTv;
    private EditText stockNumEt;


    public SizeStockItemView(Context context) {
        this(context, null);
    }

    public SizeStockItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.size_stock_item_layout, this);
        initViews();
    }

    public void initViews() {

        sizeTv = (TextView) findViewById(R.id.size_tv);
        minusTv = findViewById(R.id.minus_tv);
        plusTv = findViewById(R.id.plus_tv);
        stockNumEt = (EditText) findViewById(R.id.stock_num_et);

        minusTv.setOnClickListener(this);
        plusTv.setOnClickListener(this);
        stockNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes one leading zero per pass; setText re-enters this watcher, so "007"
                // becomes "07" and then "7", while a lone "0" is kept.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().charAt(0) == '0' && s.toString().length() > 1) {
                    stockNumEt.setText(s.toString().substring(1));
                }
                stockNumEt.setSelection(stockNumEt.getText().toString().length());
            }
        });
        stockNumEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when the field gains focus; losing focus does nothing.
                if (hasFocus) {
                    KeyboardUtils.showSoftInput(stockNumEt, getContext());
                    stockNumEt.setSelection(stockNumEt.getText().toString().length());
                }

            }
        });

    }

    /**
     * Empty text, non-numeric text or a value outside int range all give 0.
     */
    public int getNum() {
        int num = 0;
        try {
            num = Integer.parseInt(stockNumEt.getText().toString());
        } catch (Exception e) {

        }

        return num;
    }

    public String getSize() {
        return sizeTv.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minus_tv:
                // The count stops at 0; an unparsable field becomes "0" after minus and "1" after
                // plus.
                int num = getNum() - 1;
                if (num < 0) {
                    num = 0;
                }
                stockNumEt.setText(num + "");
                break;
            case R.id.plus_tv:
                // Plus adds one to the parsed count without an upper limit.
                stockNumEt.setText((getNum() + 1) + "");
                break;
        }
    }

    public void setNum(int num) {
        stockNumEt.setText(num + "");
    }

    public void setSize(String size) {
        sizeTv.setText(size);
    }

    public void setView(String size) {
        // An empty size leaves the label's current text, unlike setSize, which always overwrites
        // it.
        if (!TextUtils.isEmpty(size)) {
            sizeTv.setText(size);
        }
    }
}
