/*
 * Read-only preview of up to two price tiers, each shown as min–max quantity and a price prefixed
 * with the yen sign. setPrices fills both tiers in one call. A right bound equal to
 * Integer.MAX_VALUE marks a tier as open-ended: its divider and max are hidden and its unit reads
 * "件以上". A second tier whose bounds and price are all zero hides item2Layout.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

/**
 * 价格区间预览view
 *
 */
public class PricePreviewItemView extends LinearLayout {


    private TextView minTv;
    private TextView maxTv;
    private TextView divideTv;
    private TextView priceTv;
    private TextView unitTv;

    private TextView min2Tv;
    private TextView max2Tv;
    private TextView divide2Tv;
    private TextView price2Tv;
    private TextView unit2Tv;

    private View item2Layout; // 第二条布局

    public PricePreviewItemView(Context context) {
        this(context, null);
    }

    public PricePreviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.preview_price_item_layout, this);
        initViews();
    }

    private void initViews() {
        minTv = (TextView) findViewById(R.id.min_tv);
        maxTv = (TextView) findViewById(R.id.max_tv);
        divideTv = (TextView) findViewById(R.id.divide_tv);
        unitTv = (TextView) findViewById(R.id.unit_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);

        min2Tv = (TextView) findViewById(R.id.min2_tv);
        max2Tv = (TextView) findViewById(R.id.max2_tv);
        divide2Tv = (TextView) findViewById(R.id.divide2_tv);
        unit2Tv = (TextView) findViewById(R.id.unit2_tv);
        price2Tv = (TextView) findViewById(R.id.price2_tv);

        item2Layout = findViewById(R.id.item2_layout);
    }

    public void setPrices(long left, long right, double price, long left2, long right2, double price2) {

        // Example: (1, 10, 5.0, 11, Integer.MAX_VALUE, 4.5) shows "1–10 件 ¥5.0" on the first row
        // and "11 件以上 ¥4.5" on the second.
        if (right == Integer.MAX_VALUE) {
            divideTv.setVisibility(GONE);
            maxTv.setVisibility(GONE);
            unitTv.setText("件以上");
        }
        if (right2 == Integer.MAX_VALUE) {
            divide2Tv.setVisibility(GONE);
            max2Tv.setVisibility(GONE);
            unit2Tv.setText("件以上");
        }

        // Only the all-zero case hides the second row; the second row's text is still written
        // below, just not visible.
        if (left2 == 0 && right2 == 0 && price2 == 0) {
            item2Layout.setVisibility(GONE);
        }
        // The price goes through Java's double-to-string conversion, so 5 shows as "¥5.0" and 4.5
        // as "¥4.5".
        priceTv.setText("\u00a5" + price);
        minTv.setText(left + "");
        maxTv.setText(right + "");

        price2Tv.setText("\u00a5" + price2);
        min2Tv.setText(left2 + "");
        max2Tv.setText(right2 + "");
    }

}
