/*
 * Saves a new supplier entered on the form. It checks whether the local supplier table is empty to
 * decide the default flag, requires a name, and turns unselected address parts into empty strings.
 * It then fills the bookkeeping fields from the current user and device. When save succeeds, a
 * confirmation dialog is shown whose positive button closes the activity. init only tracks the
 * event and loads nothing.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierAddView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class SupplierAddPresenter extends BasePresenter {

    private TitleActivity activity;
    private SupplierAddView view;


    public SupplierAddPresenter(TitleActivity activity, SupplierAddView view) {
        this.activity = activity;
        this.view = view;
    }

    public void saveSupplier() {
        Base_Suppliers supplier = null;
        // Looks at the whole supplier table with no store filter, so only a supplier saved while
        // the table is empty gets isDefault 1.
        Base_Suppliers suppliers = DataSupport.findFirst(Base_Suppliers.class);
        if (suppliers == null) {
            supplier = new Base_Suppliers();
            supplier.setIsDefault(1);
        } else {
            supplier = new Base_Suppliers();
            supplier.setIsDefault(0);
        }

        String name = view.getName();
        // The value from getCompany is saved as the contactor.
        String contact =  view.getCompany();
        String phone =  view.getPhone();

        String province= view.getProvince();
        String city= view.getCity();
        String area= view.getDistrict();
        String address =  view.getDetailAddress();

        // The name is the only required field; an empty or null name shows a notice and returns
        // before anything is saved.
        if(TextUtils.isEmpty(name)){
                new ConfirmDialogBuilder(activity,
                        "\u4f9b\u5e94\u5546\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01",
                        "\u63d0\u793a",
                        "\u786e\u5b9a",null)
                        .show2();
                return;
        }

        // Each address part that still equals the no_select_addr text is stored as an empty string
        // instead.
        if (province.equals(activity.getText(R.string.no_select_addr))) {
            province = "";
        }
        if (city.equals(activity.getText(R.string.no_select_addr))) {
            city = "";
        }
        if (area.equals(activity.getText(R.string.no_select_addr))) {
            area = "";
        }

        supplier.setSupplierName(name);
        supplier.setContactor(contact);
        supplier.setPhone(phone);
        supplier.setProvince(province);
        supplier.setCity(city);
        supplier.setDistrict(area);
        supplier.setAddress(address);
        // A fresh UUID is generated on each call, so saving the form twice creates two separate
        // suppliers.
        supplier.setMyId(UUID.randomUUID().toString());
        supplier.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
        supplier.setStatus(1);
        supplier.setOperation("local");
        supplier.setSupplierLevel(0);
        supplier.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        supplier.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        supplier.setDeviceId(KeyboardUtils.getDeviceId(activity));
        supplier.setVersion(System.currentTimeMillis());

        // The dialog appears only when save succeeds; on failure nothing is shown and the activity
        // stays open.
        if (supplier.save()) {

            new ConfirmDialogBuilder(activity,
                    "\u4f9b\u5e94\u5546\u6dfb\u52a0\u6210\u529f",
                    "\u63d0\u793a",
                    "\u786e\u5b9a",null)
                    .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int which) {
                            // Closing the activity on confirm returns the user to the previous
                            // screen.
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int which) {

                        }
                    })
                    .show2();
        }
    }


    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        activity.trackEvent(null);
    }


}
