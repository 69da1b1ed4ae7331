/*
 * Shows one customer, chosen by the CustomerId intent extra, in a detail view and writes the
 * view's edited contact and address fields back to the database. init must run first, because it
 * keeps the intent that loadCustomer reads and then loads the customer. Saving marks the row with
 * Operation "local", the device code and a fresh version, which is the mark
 * BasePresenter.hasLocalChanges counts. It then shows a result dialog whose confirm button closes
 * the activity.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.view.activity.base.BaseActivity;
import cyrobex.com.project.mvp.view.contract.CustomerDetailView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.KeyboardUtils;

public class CustomerDetailPresenter extends BasePresenter {

    /**
     * The row loaded by loadCustomer; it stays null when no customer matches the id.
     */
    private Store_Customer customer;
    private BaseActivity activityView;
    private CustomerDetailView detailView;
    /**
     * Set in init; loadCustomer dereferences it, so loading before init fails.
     */
    private Intent intent;

    public CustomerDetailPresenter(BaseActivity activity, CustomerDetailView detailView) {
        this.activityView = activity;
        this.detailView = detailView;
    }

    public Store_Customer getCustomer() {
        return customer;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        this.intent = intent;
        activityView.trackEvent(null);
        loadCustomer();
    }

    /**
     * Updates the customer passed in, not necessarily the one loaded here. The name is not copied
     * from the view, so only phone, remark, detail address, province, city and district change.
     * Nothing happens when customer is null.
     */
    public void saveCustomer(Store_Customer customer) {
        String phone = detailView.getTel();
        String province = detailView.getProvince();
        String city = detailView.getCity();
        String district = detailView.getDistrict();
        String address = detailView.getDetailAddress();
        String expressInfo = detailView.getRemark();
        if (customer != null) {
            customer.setTelphone(phone);
            customer.setExpressInfo(expressInfo);
            customer.setAddress(address);
            customer.setProvince(province);
            customer.setCity(city);
            customer.setDistrict(district);
            // The "local" Operation marks the row as an unsynced edit.
            customer.setOperation("local");
            customer.setDeviceId(KeyboardUtils.getDeviceCode(activityView));
            customer.setVersion(System.currentTimeMillis());
            // updateAll matches on MyId, and a count above zero means at least one row changed.
            // Both outcomes end the screen when the user confirms the dialog.
            if (customer.updateAll("MyId = ?", customer.getMyId()) > 0) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "客户资料更新成功", "提示", "确定", null);
                builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View sender, DialogInterface dialog, int which) {
                        activityView.finish();
                    }

                    @Override
                    public void onNegativeClick(View sender, DialogInterface dialog, int which) {

                    }
                }).show2();
            } else {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "客户资料更新失败", "提示", "确定", null);
                builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View sender, DialogInterface dialog, int which) {
                        activityView.finish();
                    }

                    @Override
                    public void onNegativeClick(View sender, DialogInterface dialog, int which) {

                    }
                }).show2();
            }
        }
    }

    public void loadCustomer() {
        String id = intent.getStringExtra("CustomerId");
        // A missing extra gives a null id. When no row matches, customer stays null and the view
        // is left untouched.
        customer = DataSupport.where("myid = ?", id).findFirst(Store_Customer.class);
        if (customer != null) {
            detailView.setName(customer.getName());
            detailView.setTel(customer.getTelphone());

            String str = "";
            // An empty province, city or district shows the no_select_addr placeholder text
            // instead of a blank.
            if(TextUtils.isEmpty(customer.getProvince())){
                str = activityView.getText(R.string.no_select_addr).toString();
                detailView.setProvince(str);
            }else {
                detailView.setProvince(customer.getProvince());
            }

            if(TextUtils.isEmpty(customer.getCity())){
                str = activityView.getText(R.string.no_select_addr).toString();
                detailView.setCity(str);
            }else {
                detailView.setCity(customer.getCity());
            }

            if(TextUtils.isEmpty(customer.getDistrict())){
                str = activityView.getText(R.string.no_select_addr).toString();
                detailView.setDistrict(str);
            }else {
                detailView.setDistrict(customer.getDistrict());
            }

            detailView.setDetailAddress(customer.getAddress());
            detailView.setRemark(customer.getExpressInfo());
        }
    }

    @Override
    public void release() {
        // Drops the activity and view references; methods that use them must not be called
        // afterwards.
        this.activityView = null;
        this.detailView = null;
        super.release();
    }

}
