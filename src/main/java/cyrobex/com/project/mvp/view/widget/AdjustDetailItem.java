/*
 * Shows one read-only row of color, size and quantity, inflated from adjust_detail_item_layout.
 * Every constructor ends in the two-argument one, which inflates the layout into this LinearLayout
 * and binds the three TextViews, so the setters and getters work as soon as construction returns.
 * The value constructor depends on that order.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class AdjustDetailItem extends LinearLayout {

    private TextView colorTv;
    private TextView sizeTv;
    private TextView numTv;

    public AdjustDetailItem(Context context) {
        this(context, null);
    }

    public AdjustDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.adjust_detail_item_layout, this);
        this.initViews();
    }

    public AdjustDetailItem(Context context, String color, String size, int num) {
        this(context);
        setColor(color);
        setSize(size);
        setNum(num);
    }

    private void initViews() {
        colorTv = (TextView) this.findViewById(R.id.detail_color_tv);
        sizeTv = (TextView) this.findViewById(R.id.detail_size_tv);
        numTv = (TextView) this.findViewById(R.id.detail_num_tv);
    }

    public String getColor() {
        return colorTv.getText().toString();
    }

    /**
     * Parses the shown quantity. Empty or non-numeric text such as "" or "abc" makes parseInt
     * throw; the exception is swallowed and 0 is returned.
     */
    public int getNum() {
        int num = 0;
        try {
            num = Integer.parseInt(numTv.getText().toString());
        } catch (Exception e) {

        }
        return num;
    }

    public String getSize() {
        return sizeTv.getText().toString();
    }

    public void setColor(String color) {
        colorTv.setText(color);
    }

    /**
     * Stores the number as decimal text, e.g. 5 becomes "5", which getNum reads back.
     */
    public void setNum(int num) {
        numTv.setText(num + "");
    }

    public void setSize(String size) {
        sizeTv.setText(size);
    }
}
