/*
 * Shows one color label above a list of per-size quantity editors and turns the entered quantities
 * into order detail beans. The three-argument constructor first chains to the inflating
 * constructor, so colorTv and operatorLayout exist before the color text is set. It then appends
 * one SizeStockItemView per size string to operatorLayout. getCheckBean later walks those children
 * in order and turns each one with a positive count into a bean holding that count and its size.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;

/**
 * 尺寸组合
 *
 */
public class ColorSizeGroupView extends LinearLayout implements View.OnClickListener {

    private TextView colorTv;

    private LinearLayout operatorLayout;

    private List<String> sizes;

    private String colorName;

    public ColorSizeGroupView(Context context) {
        this(context, null);
    }

    public ColorSizeGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.order_dialog_item_layout, this);

        initViews();
    }

    /**
     * colorName and sizes must be stored before addSizeItems runs, because that method reads the
     * sizes field rather than taking a parameter. A null or empty color leaves the label with
     * whatever text the layout gives it.
     */
    public ColorSizeGroupView(Context context, String colorName, List<String> sizes) {
        this(context);
        this.colorName = colorName;
        this.sizes = sizes;

        if (!TextUtils.isEmpty(colorName)) {
            colorTv.setText(colorName);
        }
        addSizeItems();
    }

    public void initViews() {
        colorTv = (TextView) findViewById(R.id.color_tv);
        operatorLayout = (LinearLayout) findViewById(R.id.operator_ll);
    }

    public void addSizeItems() {
        // A null or empty sizes list adds no rows, but the layout is still asked to relayout.
        if (sizes != null && sizes.size() > 0) {
            for (int i = 0; i < sizes.size(); i++) {
                SizeStockItemView item = new SizeStockItemView(getContext());
                item.setView(sizes.get(i));
                operatorLayout.addView(item);
            }

        }
        operatorLayout.requestLayout(); // 更新view
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only sizes with a count above zero become beans; for example, children holding 0, 2 and 1
     * give two beans, for the second and third sizes in that order. Every child of operatorLayout
     * is cast to SizeStockItemView, so only addSizeItems should add views there.
     */
    public List<TempOrderDetailBean> getCheckBean() {
        List<TempOrderDetailBean> beans = new ArrayList<>();

        for (int i = 0; i < operatorLayout.getChildCount(); i++) {
            SizeStockItemView item = (SizeStockItemView) operatorLayout.getChildAt(i);

            if (item.getNum() > 0) {
                TempOrderDetailBean bean = new TempOrderDetailBean();
                bean.setCount(item.getNum());
                bean.setSize(item.getSize());
                beans.add(bean);
            }
        }

        return beans;
    }

    /**
     * Returns the label text, which is the layout's default when the constructor got an empty
     * color.
     */
    public String getColor() {
        return colorTv.getText().toString();
    }
}
