/*
 * Binds customer rows in a BaseQuickAdapter list, showing the name, the phone and one combined
 * address line.
 */
package cyrobex.com.project.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;

public class CustomerQuickAdapter extends BaseQuickAdapter {

    public CustomerQuickAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindCustomer(BaseViewHolder helper, Store_Customer item) {
        // Province, city, district and street address are joined with no separator, each skipped
        // when null or empty; if all four are empty the address view gets an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(item.getProvince())) {
            stringBuilder.append(item.getProvince());
        }
        if (!TextUtils.isEmpty(item.getCity())) {
            stringBuilder.append(item.getCity());
        }
        if (!TextUtils.isEmpty(item.getDistrict())) {
            stringBuilder.append(item.getDistrict());
        }
        if (!TextUtils.isEmpty(item.getAddress())) {
            stringBuilder.append(item.getAddress());
        }
        helper.setText(R.id.customer_name_tv, item.getName())
                .setText(R.id.customer_phone_tv, item.getTelphone())
                .setText(R.id.customer_address, stringBuilder.toString());

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast expects the data list to hold only Store_Customer objects; any other type
        // throws ClassCastException here.
        bindCustomer(helper, (Store_Customer) item);
    }
}
