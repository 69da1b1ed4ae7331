/*
 * Binds rows of a debt history list, showing the operator's name, the customer's name, the debt
 * amount and a reformatted creation date on a background that alternates by layout position. Each
 * bind makes two LitePal lookups on the calling thread, one in System_Users for the operator and
 * one in Store_Customer for the customer, both matched on MyId.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 客户欠款历史记录
 */

public class DebtHistoryAdapter extends BaseQuickAdapter {


    private Activity activity;

    public DebtHistoryAdapter(Activity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    protected void bindDebtHistory(BaseViewHolder helper, Store_CustomerDebtHistory item) {
        int position=helper.getLayoutPosition();
        System_Users sysUser = DataSupport.where("MyId = ?", item.getOperator() + "").findFirst(System_Users.class);
        // Even layout positions are white and odd ones color_red_min, e.g. positions 0 and 2 white
        // and position 1 tinted.
        if (position % 2 == 0) {
            helper.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_white));
        } else {
            helper.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_red_min));
        }
        // When no user matches the record's operator, the name of the currently signed-in user
        // from KeyboardUtils is shown instead.
        if (sysUser == null) {
            helper.setText(R.id.status_tv1, KeyboardUtils.getCurrentUser().getName());
        } else {
            helper.setText(R.id.status_tv1, sysUser.getName());
        }
        Store_Customer customer = DataSupport.where("MyId = ?", item.getCustomerId()).findFirst(Store_Customer.class);

        // Shows "--" when the customer id matches no stored customer.
        if (customer == null) {
            helper.setText(R.id.status_tv2,"--");
        } else {
            helper.setText(R.id.status_tv2, customer.getName());
        }
        // status_tv4 is hidden, and the creation date is parsed and then formatted again through
        // DateUtils, so the shown date format comes from those two helpers.
        helper.setText(R.id.status_tv3,"¥" + item.getDebtAmount())
                .setVisible(R.id.status_tv4, false)
                .setText(R.id.status_tv5,  DateUtils.formatDate(DateUtils.parseDate(item.getCreateDate())));


    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDebtHistory(helper, (Store_CustomerDebtHistory) item);
    }

}
