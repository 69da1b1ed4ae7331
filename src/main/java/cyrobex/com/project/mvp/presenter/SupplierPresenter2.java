/*
 * Presenter for a supplier edit screen built on ProductDetailPresenter. Each override calls the
 * parent first and then adds its own step. init reads the screen mode from the "type" extra,
 * onSuccess hides the loading view, and onResult saves the first user from a LOGIN reply to
 * preferences. loadDefaultSupplier reads the supplier flagged as default from the local database
 * and passes it, or a placeholder label, to the view. release clears both views before the parent
 * releases.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.model.UserBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierEditView;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.utils.PreferenceUtils;

public class SupplierPresenter2 extends ProductDetailPresenter {
    private TitleActivity activityView;
    private SupplierEditView supplierView;
    /**
     * Screen mode. It stays 1 when there is no intent or no "type" extra.
     */
    private int type = 1;

    public SupplierPresenter2(TitleActivity activity, SupplierEditView supplierView) {
        super(activity);
        this.activityView = activity;
        this.supplierView = supplierView;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        if (intent != null)
            type = intent.getIntExtra("type", 1);
        // The mode is tracked as a one-element string array, so type 2 gives {"2"}.
        activityView.trackEvent(null, new String[]{type + ""});
    }

    @Override
    public void onSuccess(RequestType requestType, Object object) {
        super.onSuccess(requestType, object);
        activityView.hideLoading();
    }

    @Override
    public void onResult(RequestType requestType, Object object) {
        super.onResult(requestType, object);
        try {
            if (requestType.equals(RequestType.LOGIN)) {
                // Expects the result to be a JSON array and takes element 0. An empty array or
                // non-array text throws, which shows the toast and saves nothing.
                JSONArray array = new JSONArray(object.toString());
                String jsonObject = array.get(0).toString();
                UserBean userBean = new Gson().fromJson(jsonObject, UserBean.class);
                PreferenceUtils.putObject(activityView, "user_bean", userBean);
                // The whole bean is saved under user_bean, and the user name separately under
                // user_name.
                PreferenceUtils.putString(activityView, "user_name", userBean.getUserName());
            }
        } catch (Exception ex) {
            activityView.showToast("数据异常,请稍后重试");
        }
    }

    @Override
    public void release() {
        // After release both views are null, so methods that use them must not be called again.
        activityView = null;
        supplierView = null;
        super.release();
    }


    public int getMode() {
        return type;
    }

    public void loadDefaultSupplier() {
        // Takes only the first row whose isdefault is 1.
        Base_Suppliers base_supplier = DataSupport.where("isdefault = 1").findFirst(Base_Suppliers.class);
        if (base_supplier != null) {
            supplierView.saveSupplier(base_supplier.getSupplierName(), base_supplier);
        } else {
            // With no default supplier, the view gets the "select supplier" label and a null
            // supplier.
            supplierView.saveSupplier("选择供应商", null);
        }
    }

}
