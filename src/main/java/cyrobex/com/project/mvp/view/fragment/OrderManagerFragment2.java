/*
 * Hosts the order manager screen: a pager of four OrderListFragment tabs with a tab strip and an
 * underline indicator. initData builds the titles and one child fragment per title, gives both to
 * TabPagerAdapter on the child fragment manager, and links both indicators to the pager. The
 * starting tab comes from the activity's intent extra toDeliever, which defaults to 0.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Intent;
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

public class OrderManagerFragment2 extends ToastDialogFragment{
    private List<Fragment> fragments;
    public WrapContentViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    private List<String> titles ;
    private int currentIndex = -1;

    public static OrderManagerFragment2 newInstance(int index){
        OrderManagerFragment2 fragment = new OrderManagerFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.order_manager_fragment_layout,container,false);
        initData(null);
    }

    @Override
    public void initData(Object object, String... params) {
        super.initData(object, params);
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.fragment_navi_pager);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_indicator);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        addTabs(0);
        // The child fragment manager is used because the tab fragments belong to this fragment,
        // not to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles, null);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setNoScroll(false);
        viewPager.setOffscreenPageLimit(0);
        tabIndicator.setViewPager(viewPager);

        underlineIndicator = (UnderlinePageIndicatorEx) rootView.findViewById(R.id.underline_indicator);
        underlineIndicator.setViewPager(viewPager);
        underlineIndicator.setFades(false);
        // The tab indicator forwards page changes to the underline indicator, so both follow the
        // pager.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
        // The intent extra picks the first tab shown; it is 0 when absent, and 2, for example,
        // opens the third tab.
        Intent intent = getActivity().getIntent();
        int toDeliever = intent.getIntExtra("toDeliever",0);
        viewPager.setCurrentItem(toDeliever);
    }

    /**
     * Titles are added first because the loop counts them. Each tab fragment gets its title
     * position as its index, which OrderListFragment maps to a status filter.
     */
    public void addTabs(int size) {
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("已发货");
        for(int i=0;i<titles.size();i++){
            OrderListFragment fragment = OrderListFragment.newInstance(i);
            fragments.add(fragment);
        }
    }
}
