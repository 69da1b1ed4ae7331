/*
 * Lists suppliers for stock-in and acts on the one the user taps. The launch intent's "name"
 * extra, when not empty, replaces the default title. Its "isAuto" extra decides what a tap does:
 * either open ProductAddActivity with the supplier, or return the supplier to the caller with
 * result code 101. In both cases this screen then finishes. The supplier list is requested from
 * the presenter on every resume, including the first one after onCreate, and each showSuppliers
 * call replaces the adapter.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.SupplierAdapter;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.presenter.SupplierListPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierListView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;

// 商品入库选择经销商
public class SupplierChooseActivity extends TitleActivity implements SupplierListView {

    private ListView listView;
    private SupplierAdapter adapter;

    private SupplierListPresenter presenter;
    /**
     * Default title, replaced in onCreate by a non-empty "name" extra.
     */
    private String titleText = "商品入库";
    /**
     * Set from the "isAuto" extra; stays false when there is no intent or the extra is absent.
     */
    private boolean isAutoMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_choose);
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            // getBooleanExtra falls back to false when the extra is missing.
            isAutoMode = intent.getBooleanExtra("isAuto", false);
            // TextUtils.isEmpty is true for both null and an empty string, so a missing or empty
            // name keeps the default title.
            if (!TextUtils.isEmpty(name)) {
                titleText = name;
            }
        }
        presenter = new SupplierListPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, where the presenter is assigned.
        if (presenter != null) {
            presenter.showSuppliers();
        }
    }

    @Override
    public void trackEvent(Object message, String... args) {
        super.trackEvent(message, args);
        // The item listener reads from the adapter field, so a tap always resolves against the
        // list most recently passed to showSuppliers.
        listView = (ListView) findViewById(R.id.supplierlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //商品入库选择供应商
                Base_Suppliers supplier = (Base_Suppliers) adapter.getItem(position);
                Map<String, String> params = new HashMap<>();
                params.put("SuppliersId", supplier.getMyId() + "");
                if (supplier != null) {
                    Intent data = new Intent();
                    // putExtra with an object requires Base_Suppliers to be Serializable or
                    // Parcelable.
                    data.putExtra("Supplier", supplier);
                    // Auto mode goes straight on to adding a product for the chosen supplier
                    // instead of returning it.
                    if (isAutoMode) {
                        // 自动跳转去添加商品
                        Intent intent = new Intent(SupplierChooseActivity.this, ProductAddActivity.class);
                        intent.putExtra("Supplier", supplier);
                        SupplierChooseActivity.this.startActivity(intent);
                    } else {
                        // Result code 101, with the supplier under the "Supplier" extra.
                        SupplierChooseActivity.this.setResult(101, data);
                    }
                    // Runs on both paths, so this screen closes after any choice.
                    finish();
                } else {
                    new ConfirmDialogBuilder(SupplierChooseActivity.this, "找不到所选经销商", "提示",
                            "确定", null).show2();
                }
            }
        });
        initSupplierChooseTitle();
    }

    @Override
    public void showSuppliers(List<Base_Suppliers> supps) {
        // A new adapter is made for each list handed in; the click listener above reads items
        // through this field.
        adapter = new SupplierAdapter(this, supps);
        listView.setAdapter(adapter);
    }

    public void initSupplierChooseTitle() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightText("供应商管理");
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText(titleText);
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View view) {
        // This switch runs before super.onClick, so the back tap calls finish before the base
        // class sees the click.
        switch (view.getId()) {
            case R.id.commomtitle_right_tv:
                // Opens supplier management with no extra parameters.
                presenter.openSupplierManage(this, null);
                break;
            case R.id.commomtitle_back_tv:
                finish();
                break;
            default:
                break;
        }
        super.onClick(view);
    }
}
