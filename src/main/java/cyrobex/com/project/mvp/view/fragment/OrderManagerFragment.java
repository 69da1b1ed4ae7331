/*
 * Hosts four order tabs in a pager with a text tab strip and an underline indicator. setupView
 * inflates the layout and then calls initData, which builds the titles and one OnlineOrderFragment
 * per tab before handing both lists to the pager adapter. The tabs are child fragments, created in
 * the child fragment manager.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.widget.UnderlinePageIndicatorEx;
import cyrobex.com.project.mvp.view.widget.WrapContentViewPager;

public class OrderManagerFragment extends ToastDialogFragment {
    public WrapContentViewPager viewPager;
    private List<Fragment> fragments;
    private List<String> titles;
    private TabPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    /**
     * Neither currentIndex nor the "index" argument is read by the code in this class.
     */
    private int currentIndex = -1;
    public OrderManagerFragment() {
        super();
    }
    public static OrderManagerFragment newInstance(int index) {
        OrderManagerFragment fragment = new OrderManagerFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.order_manager_fragment_layout,container,false);
        initData(null);
    }

    @Override
    public void initData(Object bean, String... args) {
        super.initData(bean, args);
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.fragment_navi_pager);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_indicator);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // Must run before the adapter is built, since the adapter receives these two lists and
        // reads pages from them.
        initTabs(0);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles,null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);
        viewPager.setOffscreenPageLimit(0);
        // The tab strip is bound to the pager after the adapter is set, because it reads its
        // titles from that adapter.
        tabIndicator.setViewPager(viewPager);
        underlineIndicator = (UnderlinePageIndicatorEx) rootView.findViewById(R.id.underline_indicator);
        underlineIndicator.setViewPager(viewPager);
        underlineIndicator.setFades(false);
        // The tab indicator forwards page-change events to the underline indicator, so the
        // underline moves along with the selected tab.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
    }

    public void initTabs(int index) {
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("已发货");
        // Fragments are created in title order, so tab i's page is
        // OnlineOrderFragment.newInstance(i) and titles and pages stay aligned by position.
        for (int i = 0; i < titles.size(); ++i) {
            OnlineOrderFragment fragment = OnlineOrderFragment.newInstance(i);
            fragments.add(fragment);
        }
    }
}
