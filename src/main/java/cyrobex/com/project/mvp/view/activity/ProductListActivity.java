/*
 * Lists products in three tabs: all products, products on the shelf, and products off the shelf.
 * Each tab is a ProductListFragment built with index 0, 1 or 2. trackEvent fills the parallel
 * title and fragment lists before handing them to the pager adapter. A tab indicator and an
 * underline indicator both follow the pager. Search text reaches fragments in two ways: it is
 * pushed to a registered MessageView on every edit and can be pulled with getSearchText. The add
 * button opens EditProductActivity with type 1.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MessageView;
import cyrobex.com.project.mvp.view.fragment.ProductListFragment;
import cyrobex.com.project.mvp.view.widget.UnderlinePageIndicatorEx;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;
import cyrobex.com.project.utils.ScreenUtils;

public class ProductListActivity extends TitleActivity {
    public WrapContentViewPager viewPager;
    private List<String> tabTitles;

    private TabPagerAdapter adapter;
    private List<Fragment> fragments;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    private TextView searchView;
    private View topView4;
    private ImageButton backButton4;
    private TextView addButton;
    /**
     * Null until setSearchListener is called; edits made before then are not delivered.
     */
    private MessageView searchListener;

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
    }

    @Override
    public void trackEvent(Object data, String... args) {
        super.trackEvent(data, args);
        topView4 = findViewById(R.id.view_top);
        // Sizes the top spacer to the full screen width and the status bar height.
        ScreenUtils.setViewSize(topView4, ScreenUtils.getScreenWidth(this), ScreenUtils.getStatusBarHeight(this));// 动态设置标题栏大小
        backButton4 = (ImageButton) findViewById(R.id.back_btn);
        addButton = (TextView) findViewById(R.id.add_tv);
        searchView = (TextView) findViewById(R.id.search_content_et);
        viewPager = (WrapContentViewPager) findViewById(R.id.fragment_navi_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        fragments = new ArrayList<Fragment>();
        tabTitles = new ArrayList<String>();
        // Must run before the adapter is created, because the adapter receives these lists.
        initTabs(0);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles, null);
        viewPager.setAdapter(adapter);
        viewPager.setNoScroll(false);
        viewPager.setOffscreenPageLimit(0);
        tabIndicator.setViewPager(viewPager);
        underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
        underlineIndicator.setViewPager(viewPager);
        underlineIndicator.setFades(false);
        // The underline indicator is attached to the pager and also registered on the tab
        // indicator, so page changes reported through the tab indicator reach the underline too.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null) {
                    // Sends the whole current text on every change, including an empty string
                    // after clearing.
                    searchListener.showMessage(s.toString());
                }
            }
        });
        backButton4.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    public void setSearchListener(MessageView listener) {
        searchListener = listener;
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
        }
    }


    /**
     * Titles and fragments are appended in the same order, so title i belongs to the fragment
     * built with index i. Calling this again would duplicate all three tabs.
     */
    public void initTabs(int curIndex) {
        tabTitles.add("全部商品");
        tabTitles.add("上架商品");
        tabTitles.add("下架商品");
        for (int i = 0; i < 3; i++) {
            ProductListFragment fragment = ProductListFragment.newInstance(i);
            fragments.add(fragment);
        }
    }

    /**
     * Returns the live box text, which may be empty but never null.
     */
    public String getSearchText() {
        return searchView.getText().toString();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_tv:
                Intent addIntent = new Intent(this, EditProductActivity.class);
                addIntent.putExtra("type", 1);
                startActivity(addIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_layout);
        trackEvent(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
