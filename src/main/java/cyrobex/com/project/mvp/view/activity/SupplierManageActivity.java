/*
 * Shows the supplier list with buttons on each row and turns each button into a presenter action:
 * set as default, open stock-in and stock-out records, open the edit screen, or delete.
 * SupplierManageAdapter reports button taps through click, and each button's tag holds its row
 * position, which selects the supplier. The title's right text opens the add-supplier screen.
 * presenter.refresh is called on every resume, including the first one after onCreate.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.SupplierManageAdapter;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.presenter.SupplierPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierSelectView;

public class SupplierManageActivity extends TitleActivity implements SupplierManageAdapter.ButtonClickListener, SupplierSelectView {

    private SupplierPresenter presenter;

    /**
     * Replaced on each showSuppliers; click looks up rows through it, so it must be set before any
     * row button can be handled.
     */
    private SupplierManageAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_manage);
        presenter = new SupplierPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    public void trackEvent(Object msg, String... tags) {
        super.trackEvent(msg, tags);
        // Only the list and title are set up here; rows arrive later through showSuppliers.
        listView = (ListView) findViewById(R.id.lv_supplier);
        initSupplierManageTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void showSuppliers(List<Base_Suppliers> supps) {
        // This activity is passed as the adapter's ButtonClickListener, so row buttons come back
        // to click.
        adapter = new SupplierManageAdapter(this, supps, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void click(View view) {
        // The tag must be a decimal row index; any other text makes parseInt throw
        // NumberFormatException, and a missing tag fails on toString.
        int position = Integer.parseInt(view.getTag().toString());
        Base_Suppliers supplier = adapter.getSupplier(position);
        switch (view.getId()) {
            case R.id.btn_sup_mana_default:
                // Set-default and delete pass the supplier object itself; records and edit pass
                // only its id.
                presenter.setDefaultSupplier(supplier);
                break;
            case R.id.btn_record:
                //出入库记录
                Map<String, String> params1 = new HashMap<>();
                // Both the records screen and the edit screen receive the supplier id under the
                // key "SuppliersId".
                params1.put("SuppliersId", supplier.getMyId());
                presenter.openStorageRecord(this, params1);
                break;
            case R.id.btn_edit:
                //修改
                Map<String, String> params2 = new HashMap<>();
                params2.put("SuppliersId", supplier.getMyId() + "");
                presenter.openSupplierUpdate(this, params2);
                break;
            case R.id.btn_delete:
                //删除
                presenter.deleteSupplier(supplier);
                break;
        }
    }

    public void initSupplierManageTitle() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightText("新增供应商");
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("供应商管理");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.commomtitle_right_tv:
                // The right title text opens the add-supplier screen.
                presenter.openSupplierAdd(this);
                break;
            default:
                break;
        }
    }
}
