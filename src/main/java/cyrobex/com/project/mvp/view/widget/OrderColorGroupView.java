/*
 * One order group for a product: a header with product code, total count, editable unit price,
 * total price and delete icon, above a collapsible container of OrderDetailRow children, one per
 * color and size. Counts live only in the views: each row keeps its number in an edit field, and
 * the header writes count and total price as text ("12件", "¥37.5") that the getters parse back.
 * When counts change, refreshTotal sums the rows and setTotalNum rewrites the count and looks up
 * the tier price in Product_Prices; the price field's watcher, installed by bindDetails or
 * bindSpecs, then recomputes the total price and notifies the owner. Deleting the last row or
 * tapping the delete icon removes the whole group from its parent.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;

public class OrderColorGroupView extends LinearLayout implements View.OnClickListener {

    private TextView productCodeView;
    private TextView countView;
    private EditText priceEdit;
    private TextView totalPriceView;
    private ImageView deleteIcon;
    private LinearLayout detailContainer;
    private View rootView;
    /**
     * Set by bindDetails or bindSpecs; setPrice(int) needs it for the tier lookup and clears the
     * price while it is null.
     */
    private Base_Products product;

    public OrderColorGroupView(Context context) {
        this(context, null);
    }

    public OrderColorGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.order_list_group_item_layout, this);
        initViews();
    }

    private void initViews() {
        detailContainer = (LinearLayout) findViewById(R.id.container_view);
        productCodeView = (TextView) findViewById(R.id.detail_tv1);
        countView = (TextView) findViewById(R.id.detail_tv2);
        priceEdit = (EditText) findViewById(R.id.price_et);
        totalPriceView = (TextView) findViewById(R.id.detail_tv3);
        deleteIcon = (ImageView) findViewById(R.id.del_iv);
        rootView = findViewById(R.id.root_view);
        deleteIcon.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * 更新总数
     */
    public void refreshTotal() {
        // Sums every row's count, e.g. rows of 3 and 5 give 8, and goes through setTotalNum, so
        // the unit price is also re-chosen for the new total.
        int total = 0;
        for (int i = 0; i < detailContainer.getChildCount(); i++) {
            OrderDetailRow row = (OrderDetailRow) detailContainer.getChildAt(i);
            total += row.getNum();
        }
        setTotalNum(total);
    }

    /**
     * 添加明细项,如果存在相同颜色/尺码,则累加数量
     *
     * @param color
     * @param size
     * @param count
     */
    public void addDetailItem(String color, String size, int count) {
        // Rows match on equal color and size text; a match adds count to the existing row, e.g.
        // red/M with 2 plus another red/M with 3 becomes one row of 5. Changing an existing row's
        // number fires that row's watcher, which refreshes the totals.
        boolean isFind = false;
        for (int i = 0; i < detailContainer.getChildCount(); i++) {
            OrderDetailRow row = (OrderDetailRow) detailContainer.getChildAt(i);
            if (color.equals(row.getColor()) && size.equals(row.getSize())) {
                isFind = true;
                row.setNum(row.getNum() + count);
                break;
            }
        }
        if (!isFind) {
            final OrderDetailRow row = new OrderDetailRow(getContext());
            row.bind(color, size, count, new OrderDetailRow.OnNumChangedListener() {
                @Override
                public void onChanged() {
                    // Runs on every edit of a row's count, including the "0" a deleting row writes
                    // before it removes itself.
                    refreshTotal();
                    // The check waits 100 ms because a deleting row is still a child when its
                    // watcher fires and removes itself only afterwards; by then the container is
                    // empty if it was the last row. new Handler() posts to the looper of the
                    // current UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (detailContainer.getChildCount() == 0) {
                                // 明细全部删除后,数量清零并移除整组
                                setTotalNum(0);
                                detailContainer.removeAllViews();
                                ((ViewGroup) getParent()).removeView(OrderColorGroupView.this);
                            }
                        }
                    }, 100);

                }
            });
            detailContainer.addView(row);
        }
    }

    /**
     * 添加多个明细项
     *
     * @param map
     */
    public void addDetails(Map<String, List<TempOrderDetailBean>> map) {
        for (Map.Entry<String, List<TempOrderDetailBean>> entry : map.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                addDetailItem(entry.getKey(), entry.getValue().get(i).getSize(), entry.getValue().get(i).getCount());
            }
        }
        // a new colour/size row does not report its count: update the group's count, tier price and total
        refreshTotal();
    }

    public interface OnPriceChangedListener {
        void onChanged();
    }

    /**
     * 绑定详情
     *
     * @param product
     * @param detailBeen
     */
    public void bindDetails(Base_Products product, List<Base_OrderDetail> detailBeen, final OnPriceChangedListener listener) {
        // The product must be stored before refreshTotal, because the tier lookup in setTotalNum
        // reads it.
        this.product = product;
        for (int i = 0; i < detailBeen.size(); i++) {
            Base_OrderDetail dt = detailBeen.get(i);
            addDetailItem(dt.getColor(), dt.getSize(), dt.getCount());
        }
        // With no stored details the header stays empty and no price is written.
        if (detailBeen.size() > 0) {
            setProductCode(product.getProductCode());
            refreshTotal();
            // refreshTotal has just written a tier price; this overwrites it with the price stored
            // on the first detail, so a saved order keeps its own price rather than the current
            // tier.
            setPrice(detailBeen.get(0).getPrice());
            setTotalPrice(getTotalNum() * getUnitPrice());
        }
        // The watcher is added after the initial price is written, so binding itself does not call
        // the listener; later count changes rewrite the price text and fire it. Each bind call
        // adds another watcher.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setTotalPrice(getTotalNum() * getUnitPrice());
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    /**
     * 绑定规格
     */
    public void bindSpecs(Base_Products product, Map<String, List<TempOrderDetailBean>> map, final OnPriceChangedListener listener) {
        this.product = product;
        for (Map.Entry<String, List<TempOrderDetailBean>> entry : map.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                addDetailItem(entry.getKey(), entry.getValue().get(i).getSize(), entry.getValue().get(i).getCount());
            }
        }
        setProductCode(product.getProductCode());
        refreshTotal();
        // Passes an int, so the tier overload runs and repeats the lookup refreshTotal already did
        // for the same count.
        setPrice(getTotalNum());
        setTotalPrice(getTotalNum() * getUnitPrice());
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setTotalPrice(getTotalNum() * getUnitPrice());
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    public Base_Products getProductBean() {
        return product;
    }

    public String getProuctCode() {
        return productCodeView.getText().toString();
    }

    /**
     * Drops the last character, the "件" suffix written by setTotalNum, and parses the rest; "12件"
     * gives 12, and any unparsable text gives 0.
     */
    public int getTotalNum() {
        int count = 0;
        try {
            String text = countView.getText().toString();
            count = Integer.parseInt(text.substring(0, text.length() - 1));
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * Drops the leading "¥" written by setTotalPrice; "¥37.5" gives 37.5, and a failed parse gives
     * 0.
     */
    public double getTotalPrice() {
        double totalPrice = 0;
        try {
            String text = totalPriceView.getText().toString();
            totalPrice = Double.parseDouble(text.substring(1));
        } catch (Exception e) {

        }
        return totalPrice;
    }

    /**
     * Empty or unparsable price text, as left when no product is bound, gives 0.
     */
    public double getUnitPrice() {
        double unitPrice = 0;
        try {
            unitPrice = Double.parseDouble(priceEdit.getText().toString());
        } catch (Exception e) {

        }
        return unitPrice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_iv:
                // Zeroing the count also rewrites the price text, which fires the price watcher,
                // so the owner is told before the group leaves its parent.
                setTotalNum(0);
                detailContainer.removeAllViews();
                ((ViewGroup) getParent()).removeView(OrderColorGroupView.this);
                break;
            case R.id.root_view:
                // Tapping the header collapses or expands the rows.
                if (detailContainer.getVisibility() == View.VISIBLE) {
                    detailContainer.setVisibility(View.GONE);
                } else {
                    detailContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void setPrice(double unitPrice) {
        // Written as Java's double text, so 12 becomes "12.0".
        priceEdit.setText(unitPrice + "");
    }

    /**
     * 根据数量自动设置对应的单价
     *
     * @param total
     */
    public void setPrice(int total) {
        // Starts from the product's base price; the first Product_Prices record for this product
        // whose StartNum..EndNum range contains total and whose Status is not -9 replaces it. E.g.
        // total 8 with a record for 5..10 at 11.0 gives "11.0".
        if (product != null) {
            double unitPrice = product.getPrice();
            Product_Prices price = DataSupport.where(" ? between StartNum and EndNum and Status<> ? and ProductId=?", total + "", "-9", product.getMyId()).findFirst(Product_Prices.class);
            if (price != null) {
                unitPrice = price.getPrice().doubleValue();
            }
            priceEdit.setText(unitPrice + "");
        } else {
            priceEdit.setText("");
        }
    }

    public void setProductCode(String productCode) {
        productCodeView.setText(productCode);
    }

    public void setTotalNum(int total) {
        countView.setText(total + "件");
        setPrice(total);
    }

    public void setTotalPrice(double totalPrice) {
        // E.g. 8 × 11.0 gives "¥88.0", which getTotalPrice parses back to 88.0.
        totalPriceView.setText("¥" + totalPrice);
    }

}
