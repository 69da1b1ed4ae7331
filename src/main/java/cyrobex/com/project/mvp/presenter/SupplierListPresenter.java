/*
 * Lists the current store's suppliers, skipping those with status -9, and opens the supplier
 * management screen. init pushes the list to the view right away, and showSuppliers can be called
 * again to refresh it.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.view.activity.SupplierManageActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierListView;
import cyrobex.com.project.utils.KeyboardUtils;

public class SupplierListPresenter extends BasePresenter {

    private TitleActivity activity;
    private SupplierListView view;

    public SupplierListPresenter(TitleActivity activity, SupplierListView view) {
        this.activity = activity;
        this.view = view;
    }

    public List<Base_Suppliers> findSuppliers() {
        List<Base_Suppliers> suppliers = DataSupport.where("StoreId =? and  Status<> -9 ", KeyboardUtils.getCurrentUser().getStoreId()).find(Base_Suppliers.class);
        return suppliers;
    }


    /**
     * Each map entry becomes a string extra on the Intent; a null map starts the screen with no
     * extras.
     */
    public void openSupplierManage(Context context, Map<String, String> params){
        Intent intent = new Intent(context, SupplierManageActivity.class);
        if (params!=null){
            for (String key:params.keySet()){
                intent.putExtra(key,params.get(key));
            }
        }
        context.startActivity(intent);
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        activity.trackEvent(null);
        showSuppliers();
    }

    public void showSuppliers(){
        view.showSuppliers(findSuppliers());
    }


    @Override
    public void release() {
        super.release();
    }

}
