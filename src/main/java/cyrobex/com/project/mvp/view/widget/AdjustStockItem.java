/*
 * An editable stock row: color and size labels plus a quantity EditText that the minus and plus
 * views step down or up by one. Every change of the EditText text, whether typed, stepped or set
 * with setNum, ends in afterTextChanged, which calls the registered StockChangedListener, so a
 * listener can recompute totals from each row's getNum. Rows sit in a ViewGroup whose child order
 * drives the alternating backgrounds set by updateBackground.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class AdjustStockItem extends LinearLayout implements View.OnClickListener{

    private TextView colorTv;
    private TextView sizeTv;
    private View minusView;
    private View plusView;
    private EditText stockNumEt;

    /**
     * Null until setStockChangedListener is called. The value constructor's setNum runs before any
     * listener can be set, so the initial value raises no event.
     */
    private StockChangedListener stockChangedListener;

    public AdjustStockItem(Context context) {
        this(context, null);
    }

    public AdjustStockItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.adjust_stock_item_layout, this);
        this.initViews();
    }

    public AdjustStockItem(Context context, String color, String size, int num) {
        this(context);
        setColor(color);
        setSize(size);
        setNum(num);
    }

    /**
     * Runs right after inflation; each id must exist in adjust_stock_item_layout, or the casts and
     * the listener registration below fail.
     */
    private void initViews() {
        colorTv = (TextView) this.findViewById(R.id.color_tv);
        sizeTv = (TextView) this.findViewById(R.id.size_tv);
        minusView = (View) this.findViewById(R.id.minus_tv);
        plusView = (View) this.findViewById(R.id.plus_tv);
        stockNumEt = (EditText) this.findViewById(R.id.stock_num_et);
        stockNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only the after-change callback is used, so the listener fires once per text change
            // with the new text already in place.
            @Override
            public void afterTextChanged(Editable s) {
                if (stockChangedListener != null) stockChangedListener.onStockChanged();
            }
        });
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
    }

    /**
     * Colours the row by its index in the parent: indexes 0, 2, 4 get color_red_min and 1, 3, 5
     * get color_white. The row must already be in a ViewGroup, since getParent is cast and used
     * directly. Call this on every row again after inserting or removing rows so the stripes stay
     * alternating.
     */
    public void updateBackground() {
        ViewGroup parent = (ViewGroup) this.getParent();
        int index = parent.indexOfChild(this);
        if (index % 2 == 0) {
            this.setBackgroundResource(R.color.color_red_min);
        } else {
            this.setBackgroundResource(R.color.color_white);
        }
    }

    public String getColor() {
        return colorTv.getText().toString();
    }

    /**
     * Empty or non-numeric text makes parseInt throw; the exception is swallowed and 0 is
     * returned.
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
        // Both buttons step from getNum and write the result back as text, which triggers the text
        // watcher. No bound is applied: 0 minus one becomes -1, and text like "abc" counts as 0,
        // so plus gives 1.
        switch (v.getId()) {
            case R.id.minus_tv:
                int num = getNum();
                num--;
                stockNumEt.setText("" + num);
                break;
            case R.id.plus_tv:
                num = getNum();
                num++;
                stockNumEt.setText("" + num);
                break;
        }
    }

    public void setBg(int resId) {
        this.setBackgroundResource(resId);
    }

    public void setColor(String color) {
        colorTv.setText(color);
    }

    public void setNum(int num) {
        stockNumEt.setText(num + "");
    }

    public void setSize(String size) {
        sizeTv.setText(size);
    }

    public void setStockChangedListener(StockChangedListener stockChangedListener) {
        this.stockChangedListener = stockChangedListener;
    }

    public interface StockChangedListener {
        void onStockChanged();
    }
}
