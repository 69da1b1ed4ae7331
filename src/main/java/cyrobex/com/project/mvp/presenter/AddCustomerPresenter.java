/*
 * Validates the new-customer form and stores it as a local Store_Customer row through LitePal,
 * then hands the saved record back to the calling screen. addCustomer reads every field from the
 * form view. It rejects a duplicate or malformed phone and an empty name with a prompt dialog, and
 * only then builds and saves the record. The activity reference is used for dialogs, resource
 * text, the device id and the activity result, so both view references must stay set until release
 * clears them.
 */
package cyrobex.com.project.mvp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.CustomerFormView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class AddCustomerPresenter extends BasePresenter {
    private TitleActivity activityView;
    private CustomerFormView formView;

    public AddCustomerPresenter(TitleActivity activityView, CustomerFormView formView) {
        this.activityView = activityView;
        this.formView = formView;
    }

    /**
     * The checks run in a fixed order: duplicate phone, bad phone format, then empty name. Each
     * failure shows a one-button dialog and returns before anything is written.
     */
    public void addCustomer() {
        final String phoneNum = formView.getTel();
        String customerName = formView.getName();
        String province = formView.getProvince();
        String city = formView.getCity();
        String dist = formView.getDistrict();
        String addr = formView.getDetailAddress();
        String expressInfo = formView.getExpress();

        // The phone is optional. The duplicate and format checks run only when a number was typed,
        // so a customer with an empty phone can still be saved.
        if (!TextUtils.isEmpty(phoneNum)) {
            // Duplicates are scoped to the current user's store, so the same number may exist as a
            // customer of another store.
            Store_Customer existing = DataSupport.where("telphone = ? and StoreId=?", phoneNum, KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Store_Customer.class);
            boolean isExist = (existing != null);
            if (isExist) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "用户已存在，请核对", "提示", "确定", null);
                builder.show2();
                return;
            }

            boolean phoneNumIsTruth = KeyboardUtils.isMobileNumber(phoneNum);
            if (!phoneNumIsTruth) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "手机号码格式不正确", "提示", "确定", null);
                builder.show2();
                return;
            }
        }


        if (TextUtils.isEmpty(customerName)) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "客户名不能为空", "提示", "确定", null);
            builder.show2();
            return;
        }

        // The address pickers hold the no_select_addr resource text when nothing was chosen. That
        // placeholder is turned into an empty string so it is never saved as a place name.
        if (province.equals(activityView.getText(R.string.no_select_addr)))
            province = "";
        if (city.equals(activityView.getText(R.string.no_select_addr)))
            city = "";
        if (dist.equals(activityView.getText(R.string.no_select_addr)))
            dist = "";

        final Store_Customer customer = new Store_Customer();
        // A random UUID string becomes the customer's own id, separate from the database row id.
        customer.setMyId(UUID.randomUUID().toString());
        customer.setName(customerName);
        customer.setTelphone(phoneNum);
        customer.setProvince(province);
        customer.setCity(city);
        customer.setDistrict(dist);
        customer.setAddress(addr);
        customer.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        // New customers start with zero debt and zero order amount. Every record created here is
        // written with status 1 and operation "local".
        customer.setDebtAmount(0.0D);
        customer.setOrderAmount(0.0D);
        customer.setExpressInfo(expressInfo);
        customer.setStatus(1);
        customer.setDeviceId(KeyboardUtils.getDeviceId(activityView));
        customer.setOperation("local");
        customer.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        // The version is the creation time in epoch milliseconds, and createDate holds a formatted
        // time from DateUtils.
        customer.setVersion(new Date().getTime());
        customer.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
        boolean isSave = customer.save();
        if (isSave) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "新客户添加成功", "提示", "确定", null);
            builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface i, int which) {

                    // The saved customer is returned under the extra key "bean" with RESULT_OK, so
                    // the caller can show it without querying again. The activity finishes only
                    // after the user confirms the success dialog.
                    Intent intent = new Intent();
                    intent.putExtra("bean", customer);
                    activityView.setResult(Activity.RESULT_OK, intent);
                    activityView.finish();
                }

                @Override
                public void onNegativeClick(View view, DialogInterface i, int which) {
                }
            });
            builder.show2();
        }
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        activityView.trackEvent(null);
    }

    /**
     * Drops both view references, so release has to be the last call made on this presenter.
     */
    @Override
    public void release() {
        formView = null;
        activityView = null;
        super.release();
    }
}
