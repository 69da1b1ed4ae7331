/*
 * Shows orders on two tab pages inside a pager and switches between them when the tab headers are
 * tapped. onCreate sets the layout, then 20 ms later creates the OrderPresenter, initialises it
 * with the launch intent and calls trackEvent(null). trackEvent binds the views, builds the
 * fragment list, attaches the adapter, selects tab 0 and only then registers the click listeners,
 * so no header click can reach the presenter before it exists. Opening the second tab requires a
 * non-empty device id from the presenter, and onDestroy releases the presenter.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.fragment.OrderManagerFragment;
import cyrobex.com.project.mvp.view.fragment.OrderManagerFragment2;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;

/**
 * 订单管理
 */
public class OrderManagerActivity extends TitleActivity {
    private LinearLayout naviLayout;
    private View shopOrderTv, cyrobexOrderTv;
    private TabPagerAdapter pagerAdapter;
    public WrapContentViewPager viewPager;
    private OrderPresenter presenter;
    private List<Fragment> fragments;

    /**
     * -1 means no tab is selected yet, so the first selectTab(0) has no previous header to
     * deselect.
     */
    private int selectedIndex = -1;

    @Override
    public void trackEvent(Object data, String... action) {
        super.trackEvent(data, action);
        initTitleBar9();
        naviLayout = (LinearLayout) findViewById(R.id.cyrobex_navi_layout);
        shopOrderTv = findViewById(R.id.shop_order_tv);
        cyrobexOrderTv = findViewById(R.id.cyrobex_order_tv);
        viewPager = (WrapContentViewPager) findViewById(R.id.navi_pager);
        fragments = new ArrayList<>();
        // Role 1 puts two fragments in the list: OrderManagerFragment2 at position 0 and
        // OrderManagerFragment at position 1. selectTab relies on these pager positions matching
        // the child indices of naviLayout.
        addFragments(1);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        viewPager.setOnPageChangeListener(null);
        viewPager.setOffscreenPageLimit(0);
        selectTab(0);
        naviLayout.setOnClickListener(this);
        shopOrderTv.setOnClickListener(this);
        cyrobexOrderTv.setOnClickListener(this);
    }

    /**
     * Repeating the current index does nothing. Otherwise the old header child is deselected, the
     * new one is selected, and the pager moves only if it is not already on that page. For
     * example, going from 0 to 1 deselects child 0, selects child 1 and sets the pager item to 1.
     * pos must be a valid child index of naviLayout, because getChildAt returns null for any other
     * value.
     */
    public void selectTab(int pos) {
        if (pos == selectedIndex) {
            return;
        }
        if (selectedIndex > -1) {
            naviLayout.getChildAt(selectedIndex).setSelected(false);
        }
        selectedIndex = pos;
        naviLayout.getChildAt(pos).setSelected(true);
        if (viewPager.getCurrentItem() != selectedIndex) {
            viewPager.setCurrentItem(selectedIndex);
        }

    }

    public void addFragments(int role) {
        fragments.add(OrderManagerFragment2.newInstance(0));
        // Any role other than 1 leaves only the position-0 fragment in the list.
        if (role == 1) {
            fragments.add(OrderManagerFragment.newInstance(1));
        }

    }


    public void initTitleBar9() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("订单管理");
        setTitleBackground(R.color.color_red);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.shop_order_tv:
                selectTab(0);

                break;
            case R.id.cyrobex_order_tv:
                try {
                    // The second tab opens only when the presenter returns a non-empty device id.
                    // An empty id shows a toast and keeps the current tab. Any exception thrown by
                    // the check is swallowed, and the tab switches anyway.
                    if (TextUtils.isEmpty(presenter.getDeviceId(this))) {
                        showToast("网络异常,请稍后重试");

                        return;
                    }
                } catch (Exception e) {
                }
                selectTab(1);

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_manager_activity_layout);

        // The Handler posts to the main thread, so the presenter and the view setup run 20 ms
        // after onCreate, not inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter = new OrderPresenter(OrderManagerActivity.this);
                presenter.init(OrderManagerActivity.this.getIntent());
                trackEvent(null);
            }
        }, 20);


    }





    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before the delayed runnable has created the
        // presenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
