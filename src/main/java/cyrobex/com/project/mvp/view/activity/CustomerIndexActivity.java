/*
 * Shows one customer's profile figures above a three-page pager of order, repayment and refund
 * lists, with buttons for receiving payment, refunding and editing. onCreate creates a
 * CustomerDetailPresenter2 with this activity as its view and initializes it from the intent, and
 * onResume asks it to refresh. trackEvent binds the views and builds the pager. The presenter
 * fills the header through the OrderView show methods, each of which writes one text view. Tab
 * clicks and page scrolls share currentIndex and the tab highlight, which keeps the selected tab
 * and the visible page in step.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.mvp.presenter.CustomerDetailPresenter2;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.OrderView;
import cyrobex.com.project.mvp.view.fragment.CustomerOrderFragment;
import cyrobex.com.project.mvp.view.fragment.CustomerRefundFragment;
import cyrobex.com.project.mvp.view.fragment.CustomerRepaymentFragment;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;

public class CustomerIndexActivity extends TitleActivity implements
        OrderView {
    private ImageView headImage;
    private TextView nameText;
    private TextView telText;
    private TextView addressText;
    private TextView expressText;
    private TextView debtText;
    private TextView amountText;
    private TextView totalOrderText;
    private TextView repaymentTab;
    private TextView tradeTab;
    private TextView returnTab;
    private LinearLayout titleBar;
    public WrapContentViewPager viewPager;
    private CustomerDetailPresenter2 presenter;
    private CustomerOrderFragment transactionFragment;
    private CustomerRepaymentFragment repaymentFragment;
    private CustomerRefundFragment refundFragment;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    /**
     * Holds the index of the page last selected. Starting at -1 means the first selectPage call,
     * for any page, takes effect.
     */
    private int currentIndex = -1;
    private ImageView receivablesButton;
    private ImageView refundButton;
    private LinearLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_index);
        presenter = new CustomerDetailPresenter2(this, this);
        presenter.init(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume, not only at creation, means figures that changed while
        // another screen was on top show up on return.
        presenter.refreshCustomerView();
    }

    @Override
    public void trackEvent(Object object, String... strings) {
        super.trackEvent(object, strings);
        setupTitleBar();
        headImage = (ImageView) findViewById(R.id.iv_cust_index_headimg);
        nameText = (TextView) findViewById(R.id.tv_cust_index_name);
        telText = (TextView) findViewById(R.id.tv_cust_index_tel);
        addressText = (TextView) findViewById(R.id.tv_cust_index_addr);
        expressText = (TextView) findViewById(R.id.tv_cust_index_express);
        debtText = (TextView) findViewById(R.id.tv_cust_index_debt);
        amountText = (TextView) findViewById(R.id.tv_cust_index_amount);
        totalOrderText = (TextView) findViewById(R.id.tv_cust_index_totalOrder);
        repaymentTab = (TextView) findViewById(R.id.tv_btn_huankuan);
        tradeTab = (TextView) findViewById(R.id.tv_btn_jiaoyi);
        returnTab = (TextView) findViewById(R.id.tv_btn_tuidan);
        titleBar = (LinearLayout) findViewById(R.id.ll_btntitle);
        repaymentTab.setOnClickListener(this);
        tradeTab.setOnClickListener(this);
        returnTab.setOnClickListener(this);
        viewPager = (WrapContentViewPager) findViewById(R.id.navi_pager);
        // The order in which fragments are added fixes the page indices: 0 is orders, 1 is
        // repayments and 2 is refunds. selectList and the scroll listener both rely on this order.
        fragments = new ArrayList<Fragment>();
        transactionFragment = CustomerOrderFragment.newInstance();
        transactionFragment.setActivity(this);
        repaymentFragment = CustomerRepaymentFragment.newInstance();
        repaymentFragment.setActivity(this);
        refundFragment = CustomerRefundFragment.newInstance();
        refundFragment.setActivity(this);
        fragments.add(transactionFragment);
        fragments.add(repaymentFragment);
        fragments.add(refundFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);
        viewPager.setOnPageChangeListener(null);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // While scrolling, all three tabs are reset to white and the tab for arg0 gets the
                // red background. ViewPager reports the page at the left edge as arg0. So while
                // dragging from page 0 toward page 1, the orders tab stays highlighted until page
                // 1 settles.
                returnTab.setBackgroundColor(getResources().getColor(
                        R.color.color_white));
                tradeTab.setBackgroundColor(getResources().getColor(
                        R.color.color_white));
                repaymentTab.setBackgroundColor(getResources().getColor(
                        R.color.color_white));
                switch (arg0) {
                    case 0:
                        tradeTab.setBackground(getResources().getDrawable(
                                R.drawable.customer_index_btn_red));
                        break;
                    case 1:
                        repaymentTab.setBackground(getResources().getDrawable(
                                R.drawable.customer_index_btn_red));
                        break;
                    case 2:
                        returnTab.setBackground(getResources().getDrawable(
                                R.drawable.customer_index_btn_red));
                        break;
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeping currentIndex in step with swipes lets a later selectPage call recognise
                // the page already shown and do nothing.
                currentIndex = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // selectPage(0) runs before the bottom views are found. selectList(tradeTab) then
        // highlights the orders tab, and because currentIndex is already 0, its own selectPage(0)
        // call changes nothing.
        selectPage(0);
        receivablesButton = (ImageView) findViewById(R.id.btn_toreceivables);
        refundButton = (ImageView) findViewById(R.id.btn_torefund);
        receivablesButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.ll_customer_index_bottom);
        selectList(tradeTab);
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTitle(String text) {
        nameText.setText(text);
    }

    public void selectPage(int current) {
        // A trace from the start: currentIndex is -1, so selectPage(0) sets it to 0 and moves the
        // pager only if it is not already on item 0. A second selectPage(0) returns without
        // effect.
        if (current != currentIndex) {
            if (currentIndex > -1) {
            }
            currentIndex = current;
            if (viewPager.getCurrentItem() != currentIndex) {
                viewPager.setCurrentItem(currentIndex);
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        telText.setText(msg);
    }

    @Override
    public void showPrice(String msg) {
        addressText.setText(msg);
    }

    @Override
    public void showDate(String msg) {
        expressText.setText(msg);
    }

    @Override
    public void showStatus(String msg) {
        // Callers pass the bare value, and the currency sign is added here, as it is for the
        // amount below.
        debtText.setText("￥" + msg);
    }

    @Override
    public void showRemark(String msg) {
        amountText.setText("￥" + msg);
    }

    @Override
    public void showCode(String msg) {
        // Appending 单 turns a count such as 12 into 12单. A null msg throws a NullPointerException
        // from concat.
        totalOrderText.setText(msg.concat("单"));
    }

    @Override
    public CustomerRepaymentFragment getCallback() {
        // Hands the repayment fragment to callers through the OrderView contract.
        return repaymentFragment;
    }

    public void setupTitleBar() {
        initTitleBar();
        this.setBackVisible(View.VISIBLE);
        this.setRightTextVisible(View.VISIBLE);
        this.setRightIconVisible(View.GONE);
        setMessageText("客户主页");
        this.setRightText("修改");
        this.setTitleBackground(R.color.color_red);
    }

    /**
     * Exposes the one presenter created in onCreate to any code holding this activity.
     */
    public CustomerDetailPresenter2 getCustomerHolder() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each of the three tabs highlights itself, switches page through selectList and shows
            // the bottom bar.
            case R.id.tv_btn_jiaoyi:
                selectList(v);
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_btn_huankuan:
                selectList(v);
                bottomBar.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_btn_tuidan:
                selectList(v);
                bottomBar.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_toreceivables:
                presenter.showReceiptDialog(this);
                break;
            case R.id.btn_torefund:
                // The refund and edit screens get the customer id under CustomerId only once the
                // presenter has a customer. Before that, an empty map is passed.
                Map<String, String> refundMap = new HashMap<String, String>();
                if (presenter.getCustomer() != null) {
                    refundMap.put("CustomerId", presenter.getCustomer()
                            .getMyId());
                }
                presenter.openRefundActivity(refundMap);
                break;
            case R.id.commomtitle_right_tv:
                Map<String, String> map = new HashMap<String, String>();
                if (presenter.getCustomer() != null) {
                    map.put("CustomerId", presenter.getCustomer().getMyId());
                }
                presenter.openUpdateCustomer(map);
                break;
        }
    }

    public void selectList(View v) {
        // Any exception while recolouring or switching pages is printed and does not propagate to
        // the click handler.
        try {
            returnTab.setBackgroundColor(getResources().getColor(
                    R.color.color_white));
            tradeTab.setBackgroundColor(getResources().getColor(
                    R.color.color_white));
            repaymentTab.setBackgroundColor(getResources().getColor(
                    R.color.color_white));
            // The clicked view itself gets the red drawable, so selectList expects one of the
            // three tabs. Any other view gets highlighted without a page change.
            v.setBackground(getResources().getDrawable(
                    R.drawable.customer_index_btn_red));
            switch (v.getId()) {
                case R.id.tv_btn_jiaoyi:
                    selectPage(0);
                    break;
                case R.id.tv_btn_huankuan:
                    selectPage(1);
                    break;
                case R.id.tv_btn_tuidan:
                    selectPage(2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
