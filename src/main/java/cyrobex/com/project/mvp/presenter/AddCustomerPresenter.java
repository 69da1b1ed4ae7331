package cyrobex.com.project.mvp.presenter;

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

    public AddCustomerPresenter(TitleActivity paramCommonActivity, CustomerFormView paramCustomerFormView) {
        activityView = paramCommonActivity;
        formView = paramCustomerFormView;
    }

    public void addCustomer() {
        final String phoneNum = formView.getTel();
        String customerName = formView.getName();
        String province = formView.getProvince();
        String city = formView.getCity();
        String dist = formView.getDistrict();
        String addr = formView.getDetailAddress();
        String expressInfo = formView.getExpress();

        if (!TextUtils.isEmpty(phoneNum)) {
            Store_Customer localStore_Customer = (Store_Customer) DataSupport.where("telphone = ? and StoreId=?", phoneNum, KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Store_Customer.class);
            boolean isExist = (localStore_Customer != null);
            if (isExist) {
                ConfirmDialogBuilder localConfirmDialogBuilder1 = new ConfirmDialogBuilder(activityView, "用户已存在，请核对", "提示", "确定", null);
                localConfirmDialogBuilder1.show2();
                return;
            }

            boolean phoneNumIsTruth = KeyboardUtils.isMobileNumber(phoneNum);
            if (!phoneNumIsTruth) {
                ConfirmDialogBuilder localConfirmDialogBuilder2 = new ConfirmDialogBuilder(activityView, "手机号码格式不正确", "提示", "确定", null);
                localConfirmDialogBuilder2.show2();
                return;
            }
        }


        if (TextUtils.isEmpty(customerName)) {
            ConfirmDialogBuilder localConfirmDialogBuilder3 = new ConfirmDialogBuilder(activityView, "客户名不能为空", "提示", "确定", null);
            localConfirmDialogBuilder3.show2();
            return;
        }

        if (province.equals(activityView.getText(R.string.no_select_addr)))
            province = "";
        if (city.equals(activityView.getText(R.string.no_select_addr)))
            city = "";
        if (dist.equals(activityView.getText(R.string.no_select_addr)))
            dist = "";

        final Store_Customer customer = new Store_Customer();
        customer.setMyId(UUID.randomUUID().toString());
        customer.setName(customerName);
        customer.setTelphone(phoneNum);
        customer.setProvince(province);
        customer.setCity(city);
        customer.setDistrict(dist);
        customer.setAddress(addr);
        customer.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        customer.setDebtAmount(0.0D);
        customer.setOrderAmount(0.0D);
        customer.setExpressInfo(expressInfo);
        customer.setStatus(1);
        customer.setDeviceId(KeyboardUtils.getDeviceId(activityView));
        customer.setOperation("local");
        customer.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        customer.setVersion(new Date().getTime());
        customer.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
        boolean isSave = customer.save();
        if (isSave) {
            ConfirmDialogBuilder localConfirmDialogBuilder4 = new ConfirmDialogBuilder(activityView, "新客户添加成功", "提示", "确定", null);
            localConfirmDialogBuilder4.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface i, int which) {

                    Intent localIntent = new Intent();
                    localIntent.putExtra("bean", customer);
                    activityView.setResult(-1, localIntent);
                    activityView.finish();
                }

                @Override
                public void onNegativeClick(View view, DialogInterface i, int which) {
                }
            });
            localConfirmDialogBuilder4.show2();
        }
    }

    @Override
    public void init(Intent intent, String... paramIntent) {
        super.init(intent, paramIntent);
        activityView.trackEvent(null, new String[0]);
    }

    @Override
    public void release() {
        formView = null;
        activityView = null;
        super.release();
    }
}
