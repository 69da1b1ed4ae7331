/*
 * Binds order records into list rows. Each row shows the operator's name, the goods count, the
 * amounts, the pay method, the date, the order number and a status label, and the last row hides
 * its bottom divider. convert casts each item to Base_Order and passes it to bindOrder, which
 * makes one database query per row to find the operator.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.utils.KeyboardUtils;

public class OrderAdapter2 extends BaseQuickAdapter {
    private Activity activity;
    /**
     * Holds the same list that is passed to the superclass; only its size is read here, to find
     * the last row.
     */
    private List orders;

    public OrderAdapter2(Activity activity, int layoutRes, List data) {
        super(layoutRes, data);
        this.activity = activity;
        this.orders = data;
    }

    protected void bindOrder(BaseViewHolder holder, Base_Order order) {
        int position = holder.getLayoutPosition();
        // Finds the user whose MyId equals the order's operator; if there is no match, the current
        // user's name is shown instead.
        System_Users users = DataSupport.where("MyId = ?", order.getOperator() + "").findFirst(System_Users.class);
        if (users == null) {
            holder.setText(R.id.operator_tv, "开单人：" + KeyboardUtils.getCurrentUser().getName());
        } else {
            holder.setText(R.id.operator_tv, "开单人：" + users.getName());
        }
        // Status codes -1, 2 and 4 map to cancelled, awaiting receipt and completed; any other
        // code, such as 0 or 3, keeps the awaiting-shipment label.
        String status = "待发货";
        if (order.getOrderStatus() == -1) {
            status = "已取消";
        } else if (order.getOrderStatus() == 2) {
            status = "待收货";
        } else if (order.getOrderStatus() == 4) {
            status = "已完成";
        }
        // The rounding-off amount is the order amount minus the paid amount; for example, 100 and
        // 98 give 2.
        holder.setText(R.id.num_tv, "数量：" + order.getGoodCount() + "件")
                .setText(R.id.amount_tv, "订单额：¥" + order.getAmount())
                .setText(R.id.rebate_tv, "抹零金额：¥" + (order.getAmount() - order.getPaidAmount()))
                .setText(R.id.real_pay_tv, "实收：¥" + order.getPaidAmount())
                .setText(R.id.pay_type_tv, "付款方式：" + order.getStorePayMethod())
                .setText(R.id.date_tv, order.getCreateDate())
                .setText(R.id.order_num_tv, "订单号：" + order.getMyId())
                .setText(R.id.status_tv, status);
        // Rows are recycled, so every row that is not last must set the divider visible again, not
        // only the last one hide it.
        if (position == orders.size() - 1) {
            holder.setVisible(R.id.last_divide, false);
        } else {
            holder.setVisible(R.id.last_divide, true);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindOrder(baseViewHolder, (Base_Order) item);
    }

}
