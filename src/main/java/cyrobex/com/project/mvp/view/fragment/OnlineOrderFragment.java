/*
 * Shows one tab of online orders in a pull-to-refresh list and pages through them with
 * OrderListPresenter3, which is built with this fragment as its view. setupView inflates the
 * layout, reads the tab index and creates the presenter. It then wires the list in initData, and
 * only after that registers for broadcasts, so every field the handlers use is already set.
 * Pull-to-refresh, load-more and broadcast reloads all end in loadOrders, which asks the presenter
 * for this tab's orders. addOrders appends a page and calls refreshData, which redraws the list
 * and sets the load-more footer state.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.OnlineOrderAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.presenter.OrderListPresenter3;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.widget.AutoSwipeRefreshLayout;

public class OnlineOrderFragment extends ToastDialogFragment {

    private OnlineOrderAdapter adapter;
    private OrderListPresenter3 presenter;
    private AutoSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Base_Order> orders;
    /**
     * Becomes true after the first refreshData; until then, each time the tab becomes visible the
     * refresh spinner is shown.
     */
    private boolean loaded = false;
    /**
     * Tab position from the arguments; it is passed to the presenter and decides which broadcasts
     * reload this tab.
     */
    private int index = 0;

    public static OnlineOrderFragment newInstance(int index) {
        OnlineOrderFragment fragment = new OnlineOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list is cleared only when the presenter is on page 0, so a fresh load replaces rows and
     * a later page adds to them. The page index is advanced only while the presenter reports
     * another page, but the request is sent either way.
     */
    public void loadOrders() {
        if (presenter.getPageIndex() == 0) {
            orders.clear();
        }

        if (presenter.hasNextPage()) {
            presenter.addPageIndex(1);
        }
        presenter.loadOrders(index);
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // A broadcast with no intent or no serialized order is ignored.
        if (intent == null) {
            return;
        }
        Base_Order bean = (Base_Order) intent.getSerializableExtra("bean");
        if (bean == null) {
            return;
        }
        // Tab 0 keeps its rows and swaps in the changed order. Other tabs reload: on a delivery
        // success only tabs 2 and 3 do, and on a status update any of them does.
        if (index == 0) {
            replaceOrder(bean);
        } else {
            String action = intent.getAction();
            if (action.equals("deliever_success")) {
                if (index == 2 || index == 3) {
                    refreshOrders();
                }
            } else if (action.equals("update_status_success")) {
                refreshOrders();
            }
        }
    }

    @Override
    public void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
        filter.addAction("deliever_success");
        filter.addAction("update_status_success");
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        // rootView must be inflated before initData, which looks up its views; index is read
        // before the presenter is created so that loads use the right tab.
        rootView = inflater.inflate(R.layout.online_order_fragment_layout, container, false);
        index = getArguments().getInt("index");
        presenter = new OrderListPresenter3(this);
        presenter.init(null);
        initData(null);
        registerActionReceiver();
    }

    @Override
    public void initData(Object object, String... params) {
        super.initData(object, params);
        refreshLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.color_red);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        orders = new ArrayList<>();

        adapter = new OnlineOrderAdapter(getActivity(), R.layout.online_order_item_layout, orders);
        recyclerView.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more runs the next page 50 ms later on the list view's queue instead of
                // inside the adapter callback.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadOrders();
                    }
                }, 50);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });
    }

    /**
     * A null page still goes through refreshData, so the footer and the empty view are updated.
     */
    public void addOrders(List<Base_Order> newOrders) {
        if (newOrders != null) {
            orders.addAll(newOrders);
        }
        refreshData(null);
    }

    public void replaceOrder(Base_Order bean) {
        // Matches by Base_Order equality and puts the received copy at the same position. This
        // local index is a list position and hides the tab index field.
        int index = orders.indexOf(bean);
        if (index >= 0) {
            orders.remove(index);
            orders.add(index, bean);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisibilityStateChanged(boolean visible, boolean firstVisible) {
        super.onVisibilityStateChanged(visible, firstVisible);

        if (visible && !loaded) {
            refreshLayout.showRefreshingIndicator();
        }
    }

    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }

    @Override
    public void refreshData(Object object, String... params) {
        super.refreshData(object, params);
        adapter.notifyDataSetChanged();
        loaded = true;

        // The empty view is set only when there are no rows. loadMoreEnd tells the adapter there
        // is nothing more to fetch, while loadMoreComplete lets it ask again on the next scroll to
        // the end.
        if (orders == null || orders.size() <= 0) {
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
        }

        if (!presenter.hasNextPage()) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Restarts paging with page size 20 and a total count of 1 before loading; whether loadOrders
     * then advances the page is left to the presenter's hasNextPage.
     */
    public void refreshOrders() {
        presenter.resetPaging();
        presenter.setPageSize(20);//默认pageSize为20
        presenter.setTotalCount(1);
        loadOrders();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter once and clears the field, so a second onDestroy skips the
        // release.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
