/*
 * Binds online order rows: it maps the numeric order status to a label, fills count, order id,
 * buyer nickname, date and price, and hides the divider under the last row. A click anywhere on a
 * row opens OnlineOrderDetailActivity with the buyer's nickname and the order id. The
 * three-argument constructor supplies both the Activity used to start that screen and the list
 * used to find the last row.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.view.activity.OnlineOrderDetailActivity;

/**
 * 线上订单adapter
 */

public class OnlineOrderAdapter extends BaseQuickAdapter {
    private List<Base_Order> orders;
    private Activity activity;
    private String paymentType="现金";

    public OnlineOrderAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    /**
     * @param layoutResId 布局资源id
     * @param orders      数据
     * @param activity    当前页面
     */
    public OnlineOrderAdapter(Activity activity, int layoutResId, List orders) {
        this(layoutResId, orders);
        this.activity = activity;
        this.orders = orders;

    }

    protected void bindOrder(BaseViewHolder helper, final Base_Order item) {
        TextView orderStatus = helper.getView(R.id.status_tv);
        // 0 is awaiting payment, 1 awaiting shipment, 2 shipped and -1 cancelled; any other value,
        // e.g. 3, is labelled completed.
        if (item.getOrderStatus() == 0) {
            orderStatus.setText("待付款");
        } else if (item.getOrderStatus() == 1) {
            orderStatus.setText("待发货");
        } else if (item.getOrderStatus() == 2) {
            orderStatus.setText("已发货");
        } else if (item.getOrderStatus() == (-1)) {
            orderStatus.setText("已取消");
        } else {
            orderStatus.setText("已完成");
        }
        // Compares the adapter position with the size of the list from the constructor; with 5
        // orders only position 4 hides its divider.
        if (helper.getAdapterPosition() == orders.size() - 1) {
            helper.setVisible(R.id.divide_view, false);
        } else {
            helper.setVisible(R.id.divide_view, true);
        }
        // The parentheses make paid amount and express fee combine with each other first, and the
        // result is then appended to the price label.
        helper.setText(R.id.num_tv, "数量：" + item.getGoodCount() + "件")
                .setText(R.id.order_num_tv, "订单号：" + item.getMyId())
                .setText(R.id.client_tv, "下单人：" + item.getNick())
                .setText(R.id.time_tv, item.getCreateDate())
                .setText(R.id.price_tv, "价格：¥" + (item.getPaidAmount()+item.getExpressFee()));
        //查看详情
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled row opens the order it
                // currently shows.
                Intent intent = new Intent(activity, OnlineOrderDetailActivity.class);
                intent.putExtra("nick", item.getNick());
                intent.putExtra("orderId", item.getMyId());
                activity.startActivity(intent);

            }
        });

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindOrder(helper, (Base_Order) item);
    }
}
