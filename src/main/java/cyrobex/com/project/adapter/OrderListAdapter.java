/*
 * Binds a read-only order summary row: operator name, status text, counts, amounts and the derived
 * customer debt, with the divider hidden on the final row. No click listeners are attached.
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

public class OrderListAdapter extends BaseQuickAdapter
{
    private Activity activity;
    private List orders;

    public OrderListAdapter(Activity activity, int layoutResId, List data)
    {
        super(layoutResId, data);
        this.activity = activity;
        this.orders = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item)
    {
        this.bindOrder(helper, (Base_Order) item);
    }

    protected void bindOrder(BaseViewHolder helper, Base_Order order)
    {
        int position = helper.getLayoutPosition();

        // Looks up the operator by MyId; when none is found, the current user's name is shown
        // instead.
        System_Users user = DataSupport.where("MyId = ?", order.getOperator() + "").findFirst(System_Users.class);
        if (user == null)
        {
            helper.setText(R.id.operator_tv, "开单人：" + KeyboardUtils.getCurrentUser().getName());
        } else
        {
            helper.setText(R.id.operator_tv, "开单人：" + user.getName());
        }
        // Defaults to awaiting shipment, so any status other than -1, 2 or 4 (0 and 1 included)
        // shows that label.
        String status = "待发货";
        if (order.getOrderStatus() == -1)
        {
            status = "已取消";
        } else if (order.getOrderStatus() == 2)
        {
            status = "待收货";
        } else if (order.getOrderStatus() == 4)
        {
            status = "已完成";
        }

        // Debt is the order amount minus the paid amount, e.g. 100 - 60 shows 40.
        helper.setText(R.id.num_tv, "数量：" + order.getGoodCount() + "件")
                .setText(R.id.amount_tv, "订单额：¥" + order.getAmount())
                .setText(R.id.debt_tv, "客户欠款：¥" + (order.getAmount() - order.getPaidAmount()))
                .setText(R.id.real_pay_tv, "实收：¥" + order.getPaidAmount())
                .setText(R.id.pay_type_tv, "付款方式：" + order.getStorePayMethod())
                .setText(R.id.date_tv, order.getCreateDate())
                .setText(R.id.order_num_tv, "订单号：" + order.getMyId())
                .setText(R.id.status_tv, status);

        // orders is the same list as the adapter data, so only the final layout position hides the
        // divider. The else branch restores it on recycled views.
        if (position == orders.size()-1)
        {
            helper.setVisible(R.id.last_divide, false);
        }else
        {
            helper.setVisible(R.id.last_divide, true);
        }
    }
}
