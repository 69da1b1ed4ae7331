/*
 * Shows one supplier, chosen by the SuppliersId intent extra, in a detail view and saves the
 * edited contact and address fields back by MyId. init keeps the intent and then calls loadDetail,
 * so the other methods depend on init having run. Saving marks the row with Operation "local", the
 * device code and a new version, then shows a dialog for success, failure or a supplier that no
 * longer exists. Confirming any of these dialogs closes the activity.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.view.activity.base.BaseActivity;
import cyrobex.com.project.mvp.view.contract.SupplierDetailView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.KeyboardUtils;

public class SupplierDetailPresenter extends BasePresenter {

    private BaseActivity activityView;
    private SupplierDetailView detailView;
    /**
     * Set in init; both loadDetail and saveDetail read the supplier id from it.
     */
    private Intent intent;

    public SupplierDetailPresenter(BaseActivity activity, SupplierDetailView detailView) {
        this.activityView = activity;
        this.detailView = detailView;
    }


    /**
     * Both early returns, an empty id or no matching row, leave the view as it was.
     */
    public void loadDetail() {
        String id = intent.getStringExtra("SuppliersId");
        if (TextUtils.isEmpty(id)) return;

        Base_Suppliers supplier = DataSupport.where("myid = ?", id).findFirst(Base_Suppliers.class);
        if (supplier == null) return;
        detailView.setName(supplier.getSupplierName());
        // The company field is filled from the contactor value, and saveDetail writes it back to
        // contactor, so the value round-trips through the same column.
        detailView.setCompany(supplier.getContactor());
        detailView.setPhone(supplier.getPhone());

        String str = "";

        // An empty province, city or district shows the no_select_addr placeholder text instead of
        // a blank.
        if(TextUtils.isEmpty(supplier.getProvince())){
            str = activityView.getText(R.string.no_select_addr).toString();
            detailView.setProvince(str);
        }else {
            detailView.setProvince(supplier.getProvince());
        }

        if(TextUtils.isEmpty(supplier.getCity())){
            str = activityView.getText(R.string.no_select_addr).toString();
            detailView.setCity(str);
        }else {
            detailView.setCity(supplier.getCity());
        }

        if(TextUtils.isEmpty(supplier.getDistrict())){
            str = activityView.getText(R.string.no_select_addr).toString();
            detailView.setDistrict(str);
        }else {
            detailView.setDistrict(supplier.getDistrict());
        }

        detailView.setDetailAddress(supplier.getAddress());
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        // The intent must be stored before loadDetail runs, because loadDetail reads the id from
        // it.
        this.intent = intent;
        activityView.trackEvent(null);
        loadDetail();
    }

    /**
     * Re-reads the supplier by the same extra instead of reusing a loaded copy. An empty id
     * returns with no dialog.
     */
    public void saveDetail() {
        String id = intent.getStringExtra("SuppliersId");
        if (TextUtils.isEmpty(id)) return;

        final Base_Suppliers supplier = DataSupport.where("myid = ?", id).findFirst(Base_Suppliers.class);
        if (supplier != null) {
            // The supplier name is not written back; only contactor, address, phone and region
            // fields change.
            supplier.setContactor(detailView.getCompany());
            supplier.setAddress(detailView.getDetailAddress());
            supplier.setPhone(detailView.getPhone());
            supplier.setProvince(detailView.getProvince());
            supplier.setCity(detailView.getCity());
            supplier.setDistrict(detailView.getDistrict());
            // The "local" Operation marks the row as an unsynced edit, and the version is the
            // current time in milliseconds.
            supplier.setOperation("local");
            supplier.setDeviceId(KeyboardUtils.getDeviceCode(activityView));
            supplier.setVersion(System.currentTimeMillis());
            // A count above zero from updateAll on MyId is treated as success.
            if (supplier.updateAll("MyId = ?", supplier.getMyId()) > 0) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "供应商更新成功", "提示", "确定", null);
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
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "更新失败", "提示", "确定", null);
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
        } else {
            // Reached when the id is set but no row matches it.
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "不存在的供应商", "提示", "确定", null);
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
