/*
 * Binds each order line item to a row showing product code, color, size, piece count, unit price
 * and line total, with both prices prefixed by ¥.
 */
package cyrobex.com.project.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_OrderDetail;

public class OrderDetailAdapter extends BaseQuickAdapter {

    public OrderDetailAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindDetail(BaseViewHolder helper, Base_OrderDetail item) {
        helper.setText(R.id.id_tv, item.getProductCode())
                .setText(R.id.color_tv, item.getColor())
                .setText(R.id.size_tv, item.getSize())
                .setText(R.id.num_tv, item.getCount() + "件")
                .setText(R.id.per_price_ev,"¥"+ item.getPrice())
                .setText(R.id.total_price_Tv, "¥"+ item.getAmount());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast expects every data item to be a Base_OrderDetail; any other type throws
        // ClassCastException.
        bindDetail(helper, (Base_OrderDetail) item);
    }
}
