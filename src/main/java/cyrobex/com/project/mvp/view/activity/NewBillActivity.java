/*
 * Runs a draft-order editor where each draft gets a numbered tab in a horizontal strip and a
 * NewBillFragment page in a ViewPager, capped at 50 tabs. onCreate binds views through trackEvent,
 * shows a loading dialog and posts message 9 to the worker. The worker loads orders with status
 * "5" and posts 9 back to the main thread, where trackError builds one tab per order, or a fresh
 * draft if none came back. Three lists are kept in step by index: orders, the indicator's child
 * views and pages, and selectedIndex points into all of them. Search box edits are forwarded to
 * whichever MessageView was registered last.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MessageView;
import cyrobex.com.project.mvp.view.fragment.NewBillFragment;
import cyrobex.com.project.mvp.view.widget.ClearEditText;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;

public class NewBillActivity extends TitleActivity {

    //页签控制栏
    private HorizontalScrollView scrollLayout;
    /**
     * One child view per draft tab; child i carries tag i+1 and label "草稿"+(i+1), which the tab
     * click handler uses to find its page.
     */
    private LinearLayout indicatorLayout;

    private ImageView moreButton, removeButton;

    public WrapContentViewPager naviPager;

    /**
     * Fragments in tab order; the same list object is handed to the adapter on every change.
     */
    private List<Fragment> pages;

    //选中的页签索引
    private int selectedIndex = -1;

    private ImageButton backButton;

    private TextView listTv, clearTv;
    private ClearEditText searchEt;
    private View topView;

    /**
     * Filled on the worker thread by message 9; addNewDraft appends to it and deleteDraft removes
     * the selected entry.
     */
    private List<Base_Order> orders;

    private OrderPresenter presenter;

    /**
     * Null until setSearchListener is called; receives the full search text after every edit.
     */
    private MessageView messageView;

    private TabPagerAdapter pagerAdapter;

    /**
     * Runs on the main thread after the orders load, builds a tab for each order and switches only
     * to the first, then dismisses the loading dialog shown in onCreate.
     */
    @Override
    public void trackError(Object event, String... error) {
        super.trackError(event, error);

        // addNewDraft appends to this list, so it must exist before the empty-case branch below.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                // Only the first loaded order is switched to; later tabs are added without
                // changing the selection.
                if (i == 0) {
                    addDraftTab(true, orders.get(i));
                } else {
                    addDraftTab(false, orders.get(i));
                }
            }
        } else {
            addNewDraft();
        }
        dismissDialog();
    }

    /**
     * Binds the views and creates pages and pagerAdapter; this must happen before any addDraftTab
     * or addPage call, which use both.
     */
    @Override
    public void trackEvent(Object event, String... data) {
        super.trackEvent(event, data);

        initTopBar();

        scrollLayout = findViewById(R.id.scroll_layout);
        indicatorLayout = findViewById(R.id.indicator_layout);
        moreButton = findViewById(R.id.button_more_columns);
        removeButton = findViewById(R.id.button_remove_columns);

        naviPager = findViewById(R.id.navi_pager);
        pages = new ArrayList<>();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), pages);
        naviPager.setAdapter(pagerAdapter);
        naviPager.setNoScroll(false);
        naviPager.addOnPageChangeListener(pageListener);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept.
        naviPager.setOffscreenPageLimit(0);

        //禁止手动滑动页签栏
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the user from scrolling the strip; only selectTab
                // scrolls it, via smoothScrollTo.
                return true;
            }
        });

        moreButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

    }

    /**
     * The order is appended to orders before its tab is added, so the new tab's index matches the
     * order's position.
     */
    public void addNewDraft() {
        Base_Order b = presenter.createOrder();
        orders.add(b);
        addDraftTab(true, b);
    }

    /**
     * Removes the selected draft, or does nothing when selectedIndex is -1. An empty msg means a
     * user delete: the order is soft-deleted, the fragment is told to delete its order, and
     * "已成功删除" is shown. A non-empty msg skips both deletes and is shown as the toast instead.
     */
    public void deleteDraft(String msg) {
        boolean isEmptyMsg = TextUtils.isEmpty(msg);
        if (selectedIndex >= 0) {
            Base_Order b = orders.get(selectedIndex);

            if (TextUtils.isEmpty(msg)) {
                presenter.softDeleteOrder(b);
            }
            orders.remove(b);

            // The removed index is kept because selectedIndex is reset below, before removePage
            // needs it.
            int temp = selectedIndex;
            // Tabs after the removed one are renumbered down by one before the removal. Example
            // with three tabs, deleting index 1: child 2 (tag 3) becomes tag 2 "草稿2", and then
            // child 1 is removed.
            for (int i = selectedIndex + 1; i < indicatorLayout.getChildCount(); i++) {
                LinearLayout l = (LinearLayout) indicatorLayout.getChildAt(i);
                l.setTag(i);
                ((TextView) l.getChildAt(0)).setText("草稿" + i);
            }
            indicatorLayout.removeViewAt(selectedIndex);

            // selectedIndex is reset first so selectTab neither skips an equal index nor deselects
            // a child at the old position, which may no longer exist.
            if (selectedIndex > 0) {
                final int index = selectedIndex - 1;
                selectedIndex = -1;
                selectTab(index);
            } else if (indicatorLayout.getChildCount() > 0) {
                selectedIndex = -1;
                // The new first tab drops the 13dp left margin that only non-first tabs get.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLayout.getChildAt(0).getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                indicatorLayout.getChildAt(0).setLayoutParams(lp);
                selectTab(0);
            } else {
                selectedIndex = -1;
            }
            // The page is removed at the old index, after the selection has moved, so pages again
            // line up with the tabs.
            removePage(temp, isEmptyMsg);
            indicatorLayout.requestLayout();

            if (TextUtils.isEmpty(msg)) {
                showToast("已成功删除");
            } else {
                showToast(msg);
            }
        }
    }

    public String getSearchKey() {
        return searchEt.getText().toString();
    }

    /**
     * Appends a tab and a page for b, or shows a toast once 50 tabs exist. b_index is the 1-based
     * position after adding, so the tag and label use b_index and the page uses b_index-1.
     */
    public void addDraftTab(boolean switchToNow, Base_Order b) {
        if (indicatorLayout.getChildCount() >= 50) {
            showToast("最多只能添加50条草稿");
        } else {
            View v = LayoutInflater.from(this).inflate(R.layout.indicator_item_layout, null);
            TextView tv = v.findViewById(R.id.indicator_tv);
            indicatorLayout.addView(v);

            final int b_index = indicatorLayout.getChildCount();
            // The first tab sits flush left; every later tab gets a 13dp gap.
            if(b_index != 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.setMargins(ScreenUtils.dpToPx(this, 13), 0, 0, 0);
                v.setLayoutParams(lp);
            }
            v.setTag(b_index);
            tv.setText("草稿" + b_index);

            addPage(b_index - 1, b);

            // selectTab reads the tab's measured width and left edge, which stay zero until the
            // view is laid out, so the switch is posted to run 10 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (switchToNow) {
                        selectTab(b_index - 1);
                    }
                }
            }, 10);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is 1-based and deleteDraft renumbers it, so the current position is
                    // read at click time rather than captured.
                    int index = (int) v.getTag();
                    selectTab(index - 1);
                }
            });
        }
    }

    /**
     * The fragment receives its position at creation; deleteDraft does not update that value in
     * later fragments.
     */
    public void addPage(int index, Base_Order b) {
        NewBillFragment f = NewBillFragment.newInstance(index,b);
        pages.add(f);
        pagerAdapter.setFragments(pages);
    }

    public void removePage(int index, boolean isEmptyOrder) {
        try {
            NewBillFragment f = (NewBillFragment) pages.get(index);
            if(isEmptyOrder) {
                f.deleteOrder();
            }
        } catch (Exception e) {

        }
        pages.remove(index);
        pagerAdapter.setFragments(pages);
    }

    /**
     * Deselects the old tab, selects the new one, scrolls the strip so the tab's centre sits at
     * the screen's centre, and moves the pager. Example: left 600, width 200, screen 1080 gives
     * 600+100-540 = 160.
     */
    public void selectTab(int index) {
        if (selectedIndex != index) {
            if (selectedIndex != -1) {
                indicatorLayout.getChildAt(selectedIndex).setSelected(false);
            }
            selectedIndex = index;
            View vv = indicatorLayout.getChildAt(index);
            //将选中的页签滚动到屏幕中间
            final int w1 = vv.getMeasuredWidth();
            final int w2 = vv.getLeft();
            final int w3 = w2 + w1 / 2 - ScreenUtils.getScreenWidth(this) / 2;
            scrollLayout.smoothScrollTo(w3, 0);
            vv.setSelected(true);
            // setCurrentItem fires onPageSelected, which calls back here; the equality check at
            // the top ends that loop.
            if (naviPager.getCurrentItem() != selectedIndex) {
                naviPager.setCurrentItem(selectedIndex);
            }
        }
    }

    /**
     * A swipe in the pager calls selectTab so the tab strip follows the page.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(naviPager.getCurrentItem());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    public void setSearchListener(MessageView m) {
        messageView = m;
    }

    /**
     * Sizes the top placeholder view to the status bar height and the screen width, then wires the
     * search box and the title buttons.
     */
    public void initTopBar() {
        topView = findViewById(R.id.view_top);
        ScreenUtils.setSize(topView, ScreenUtils.getStatusBarHeight(this), ScreenUtils.getScreenWidth(this));

        backButton = findViewById(R.id.back_btn);
        clearTv = findViewById(R.id.clear_tv);
        listTv = findViewById(R.id.list_tv);
        searchEt = findViewById(R.id.search_content_et);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including the clear done through clear_tv.
                if (messageView != null) {
                    messageView.showMessage(s.toString());
                }
            }
        });

        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also makes the field unfocusable, so it cannot take focus again
                // until a touch restores focusability in the listener below.
                if (!hasFocus) {
                    KeyboardUtils.hideKeyboard(NewBillActivity.this, searchEt);
                    searchEt.setFocusable(false);
                } else {
                    KeyboardUtils.showKeyboard(searchEt, NewBillActivity.this);
                }
            }
        });

        searchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                searchEt.requestFocus();
                searchEt.requestFocusFromTouch();
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });


        backButton.setOnClickListener(this);
        clearTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.clear_tv:
                searchEt.setText("");
                break;
            case R.id.button_more_columns:
                addNewDraft();
                break;
            case R.id.button_remove_columns:
                // An empty message selects the user-delete path in deleteDraft.
                deleteDraft("");
                break;
        }
    }

    /**
     * setContentView must come before trackEvent's findViewById calls; the load is posted 50 ms
     * later to the worker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_bill_layout);
        trackEvent(null);
        showLoading();
        presenter = new OrderPresenter(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postEmptyToWorker(9);
            }
        }, 50);
    }

    /**
     * The presenter is released and nulled, so a late worker message 9 finds null and skips the
     * load.
     */
    @Override
    protected void onDestroy() {
        searchEt.setFocusable(false);
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWorkerMessage(Message message) {
        super.onWorkerMessage(message);
        switch (message.what) {
            case 9:
                if (presenter != null) {
                    presenter.setPageIndex(1);
                    orders = presenter.loadOrdersByStatus("5");
                    postEmptyToMain(9);
                }
                break;
        }
    }

    @Override
    public void onMainMessage(Message message) {
        super.onMainMessage(message);
        switch (message.what) {
            case 9:
                trackError(null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
