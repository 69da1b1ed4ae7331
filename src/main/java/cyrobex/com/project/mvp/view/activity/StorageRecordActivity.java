/*
 * Hosts two record tabs, one by order and one by product code, for a supplier looked up from the
 * launching Intent. onCreate reads the SuppliersId extra and, when it is non-empty, loads the
 * matching Base_Suppliers row through LitePal. It then calls trackEvent to build both fragments, a
 * pager without swiping and the title. Tab taps go through selectTab, which keeps the navigation
 * row's selected child and the pager page in step.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.fragment.OrderRecordFragment;
import cyrobex.com.project.mvp.view.fragment.ProductCodeRecordFragment;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;

public class StorageRecordActivity extends TitleActivity {
    public WrapContentViewPager recordPager;
    private View orderSearchView, pidSearchView;
    private LinearLayout naviLayout;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    // 当前选择的tab
    private int selectedIndex = -1;

    /**
     * Null when the extra is missing or empty or no row matches; the title text is then left
     * unset.
     */
    private Base_Suppliers supplier;

    /**
     * Fragment order fixes the tab indexes: 0 is the order record and 1 the product-code record,
     * and these must match the child order of the navigation layout used by selectTab. Both
     * fragments get this activity through setActivity.
     */
    @Override
    public void trackEvent(Object data, String... params) {
        super.trackEvent(data, params);
        orderSearchView = findViewById(R.id.tv_search_by_order);
        pidSearchView = findViewById(R.id.tv_search_by_pid);
        recordPager = (WrapContentViewPager) findViewById(R.id.navi_pager);
        naviLayout = (LinearLayout) findViewById(R.id.record_navi_layout);

        fragments = new ArrayList<Fragment>();
        OrderRecordFragment orderRecord = OrderRecordFragment.newInstance();
        orderRecord.setActivity(this);
        ProductCodeRecordFragment pidRecord = ProductCodeRecordFragment.newInstance();
        pidRecord.setActivity(this);
        fragments.add(orderRecord);
        fragments.add(pidRecord);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        recordPager.setAdapter(pagerAdapter);
        // Swiping is disabled, so only the tab views change pages.
        recordPager.setNoScroll(true);
        recordPager.setOnPageChangeListener(null);
        recordPager.setOffscreenPageLimit(0);

        selectTab(0);
        // The title is set after the pager and reads supplier, which onCreate loads before calling
        // this method.
        setupTitleBar();
        pidSearchView.setOnClickListener(this);
        orderSearchView.setOnClickListener(this);
    }

    /**
     * Choosing the current index again returns early. selectedIndex starts at -1, so the first
     * call has no previous child to deselect. index is used both as a naviLayout child position
     * and as a pager page, so it must be valid for both.
     */
    public void selectTab(int index) {
        if (index == selectedIndex) {
            return;
        }
        if (selectedIndex > -1) {
            naviLayout.getChildAt(selectedIndex).setSelected(false);
        }
        selectedIndex = index;
        naviLayout.getChildAt(index).setSelected(true);
        if (recordPager.getCurrentItem() != selectedIndex) {
            recordPager.setCurrentItem(selectedIndex);
        }
    }

    public Base_Suppliers getSupplier() {
        return supplier;
    }

    public void setupTitleBar() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        if (supplier != null) {
            setMessageText(supplier.getSupplierName());
        }
        setTitleBackground(R.color.color_red);
    }

    /**
     * The base handler runs first, then the two search tabs switch to pages 0 and 1.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_by_order:
                selectTab(0);
                break;
            case R.id.tv_search_by_pid:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_record);
        String supplierId = getIntent().getStringExtra("SuppliersId");
        if (!TextUtils.isEmpty(supplierId)) {
            // Matches the myid column against the extra and takes the first matching row.
            supplier = DataSupport.where("myid = ?", supplierId).findFirst(Base_Suppliers.class);
        }
        trackEvent(null);
    }

}
