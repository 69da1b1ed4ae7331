/*
 * Binds customer refund history records into list rows with alternating white and light-red
 * backgrounds. Each row finds the operator and the customer through LitePal queries on MyId and
 * shows their names, together with the amount, the pay method name and the formatted creation
 * date. convert casts each item and passes it to bindRefundHistory.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class RefundHistoryAdapter extends BaseQuickAdapter {
    private Activity activity;

    public RefundHistoryAdapter(Activity activity, int layoutRes, List data) {
        super(layoutRes, data);
        this.activity = activity;
    }

    protected void bindRefundHistory(BaseViewHolder holder, Store_CustomerRefundHistory refundHistory) {
        int position = holder.getLayoutPosition();
        System_Users users = DataSupport.where("MyId = ?", refundHistory.getOperator() + "").findFirst(System_Users.class);
        // Even layout positions get white and odd ones get color_red_min, so rows alternate; both
        // branches set a color because views are recycled.
        if (position % 2 == 0) {
            holder.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_white));
        } else {
            holder.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_red_min));
        }
        // When no user matches the operator id, the current user's name is shown.
        if (users == null) {
            holder.setText(R.id.status_tv1, KeyboardUtils.getCurrentUser().getName());
        } else {
            holder.setText(R.id.status_tv1, users.getName());
        }
        Store_Customer cus = DataSupport.where("MyId = ?", refundHistory.getCustomerId()).findFirst(Store_Customer.class);
        // A customer id with no matching record shows "--".
        if (cus == null) {
            holder.setText(R.id.status_tv2, "--");
        } else {
            holder.setText(R.id.status_tv2, cus.getName());
        }
        holder.setText(R.id.status_tv3, "¥" + refundHistory.getAmount());
        holder.setText(R.id.status_tv4, KeyboardUtils.getPayMethodName(refundHistory.getPaymethod()));
        // The stored date string is parsed to a timestamp and then formatted again for display.
        holder.setText(R.id.status_tv5, DateUtils.formatDate(DateUtils.parseDate(refundHistory.getCreateDate())));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindRefundHistory(baseViewHolder, (Store_CustomerRefundHistory) item);
    }

}
