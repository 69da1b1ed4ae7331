/*
 * Lists the current store's suppliers in a selection view and handles soft deletion and choosing a
 * default supplier. It also opens the add, update and storage-record screens. Each change marks
 * the affected rows with Operation "local", the device code and a new version, then re-queries the
 * list through getSuppliers and pushes it to the view. init triggers the first load. After release
 * nulls the view references, no method that touches them may run.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;
import cyrobex.com.project.mvp.view.activity.SupplierAddActivity;
import cyrobex.com.project.mvp.view.activity.SupplierUpdateActivity;
import cyrobex.com.project.mvp.view.activity.base.BaseActivity;
import cyrobex.com.project.mvp.view.contract.SupplierSelectView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ToastUtils;

public class SupplierPresenter extends BasePresenter {

    private BaseActivity activityView;
    private SupplierSelectView supplierView;

    public SupplierPresenter(BaseActivity activity, SupplierSelectView supplierView) {
        this.activityView = activity;
        this.supplierView = supplierView;
    }


    /**
     * Each map entry becomes a string extra on the intent; a null map opens the screen with no
     * extras.
     */
    public void openStorageRecord(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, StorageRecordActivity.class);
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                intent.putExtra(key, params.get(key));
            }
        }
        context.startActivity(intent);
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        activityView.trackEvent(null);
        // Loads the list as soon as the screen starts.
        refresh();
    }

    public void refresh() {
        // Queries the database again on each call; nothing is cached.
        supplierView.showSuppliers(getSuppliers());
    }

    public void openSupplierAdd(Context context) {
        Intent intent = new Intent(context, SupplierAddActivity.class);
        context.startActivity(intent);
    }

    public void openSupplierUpdate(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, SupplierUpdateActivity.class);
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                intent.putExtra(key, params.get(key));
            }
        }
        context.startActivity(intent);
    }

    /**
     * Asks for confirmation first, and only the positive button deletes. A null supplier is
     * ignored.
     */
    public void deleteSupplier(final Base_Suppliers suppliers) {
        if (suppliers != null) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView, "是否删除该供应商", "删除供应商", "是", "否");
            builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                @Override
                public void onPositiveClick(View sender, DialogInterface dialog, int which) {
                    // Status -9 is a soft delete: the row stays but getSuppliers no longer returns
                    // it.
                    suppliers.setStatus(-9);
                    suppliers.setOperation("local");
                    suppliers.setDeviceId(KeyboardUtils.getDeviceCode(activityView));
                    suppliers.setVersion(System.currentTimeMillis());
                    // On success the list is reloaded; otherwise a toast is shown and the list
                    // stays as it was.
                    if (suppliers.updateAll("MyId = ?", suppliers.getMyId()) > 0) {
                        supplierView.showSuppliers(getSuppliers());
                    } else {
                        ToastUtils.make(activityView, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNegativeClick(View sender, DialogInterface dialog, int which) {
                }
            }).show2();
        }
    }

    public List<Base_Suppliers> getSuppliers() {
        // Limited to the current user's store and to rows whose Status is not -9.
        List<Base_Suppliers> suppliers = DataSupport.where("StoreId =? and Status<> -9 ", KeyboardUtils.getCurrentUser().getStoreId()).find(Base_Suppliers.class);
        return suppliers;
    }


    /**
     * For example, if B is chosen from suppliers A, B and C, B gets IsDefault 1 and A and C get 0.
     * All three are marked local with a new version, even those whose flag did not change.
     */
    public void setDefaultSupplier(Base_Suppliers suppliers) {

        // Loads every supplier, from any store and in any status, not just those that getSuppliers
        // lists.
        List<Base_Suppliers> suppliersList = DataSupport.findAll(Base_Suppliers.class);
        for (int i = 0; i < suppliersList.size(); i++) {
            Base_Suppliers targetSupplier = suppliersList.get(i);
            // Each stored row needs a non-null MyId, since equals is called on it.
            if ((targetSupplier.getMyId()).equals(suppliers.getMyId())) {
                targetSupplier.setIsDefault(1);
            } else {
                targetSupplier.setIsDefault(0);
            }

            targetSupplier.setOperation("local");
            targetSupplier.setDeviceId(KeyboardUtils.getDeviceCode(activityView));
            targetSupplier.setVersion(System.currentTimeMillis());
        }
        // Writes all the modified rows in one call before the list is refreshed.
        DataSupport.saveAll(suppliersList);
        supplierView.showSuppliers(getSuppliers());
    }

    @Override
    public void release() {
        // The base release runs first, and then the view references are dropped.
        super.release();
        activityView = null;
        supplierView = null;
    }

}
