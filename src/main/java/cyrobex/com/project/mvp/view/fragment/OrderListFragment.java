/*
 * Lists locally stored orders for one tab of the order manager and keeps that tab in step with
 * order broadcasts. The tab index picks a status filter, and OrderPresenter supplies both the
 * count and each page of orders for that status. reloadOrders resets paging, sets the total from
 * the count and posts loadPage. loadPage fills the list synchronously and sends message 9, whose
 * handler hides the loader, redraws and sets the load-more footer. Broadcasts reload the tab,
 * redraw it, or move an order between tabs by removing it from one list and putting it first in
 * another.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.OrderAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;

public class OrderListFragment extends ToastDialogFragment {
    private OrderPresenter presenter;
    private OrderAdapter adapter;
    private RecyclerView recyclerView;
    private List<Base_Order> orders;
    /**
     * Position in the parent pager, read from the arguments in setupView and mapped to
     * statusFilter.
     */
    private int tabIndex;
    private boolean loaded = false;
    /**
     * Status passed to the presenter for counting and paging; -1 means no filter.
     */
    private int statusFilter = -1;

    public static OrderListFragment newInstance(int index) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 根据tab下标设置订单状态筛选，-1表示全部
    public void updateStatusFilter(){
        if (tabIndex == 0) {
            statusFilter = -1;
        } else if (tabIndex == 1) {
            statusFilter = 0;
        } else if (tabIndex == 2){
            statusFilter = 1;
        }else {
            // Any index above 2 falls here, so tab 3 uses status 2.
            statusFilter = 2;
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        Base_Order bean = (Base_Order) intent.getSerializableExtra("bean");
        // On an order-list refresh, tab 0 redraws the order. Status 1 moves it from tab 1 to the
        // top of tab 2, and status 4 moves it from tab 2 to the top of tab 3. A missing bean ends
        // handling.
        if(action.equals("refresh_order_list")){
            if (bean == null) return;
            if(tabIndex == 0){
                refreshOrder(bean);
            }
            if (bean.getOrderStatus() == 1) {
                if (tabIndex == 1) {
                    removeOrder(bean);
                } else if (tabIndex == 2) {
                    addOrderToTop(bean);
                }
            }

            if (bean.getOrderStatus() == 4) {
                if (tabIndex == 2) {
                    removeOrder(bean);
                } else if (tabIndex == 3) {
                    addOrderToTop(bean);
                }
            }
        } else if (action.equals("cancel_success")) {
            // A cancel reloads the whole tab from storage instead of editing the list.
            reloadOrders();
        } else if (action.equals("edit_success")) {
            refreshOrder(bean);
        }
    }

    @Override
    public void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
        filter.addAction("refresh_order_list");
        filter.addAction("cancel_success");
        filter.addAction("edit_success");
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // Sent by loadPage once its rows are in the list. The footer state is set after the
            // redraw, so load-more stops when the presenter reports no further page.
            case 9:
                hideLoading();
                refreshData(null);
                if (!presenter.hasNextPage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                break;
        }
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.order_list_layout, container, false);

        Bundle bundle = getArguments();
        tabIndex = bundle.getInt("index");

        // The filter must be set before any load, and the presenter must exist before initData's
        // load-more listener can fire.
        updateStatusFilter();
        presenter = new OrderPresenter(getContext());
        presenter.init(null);
        initData(null);
        registerActionReceiver();
    }

    @Override
    public void initData(Object object, String... params) {
        super.initData(object, params);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        orders = new ArrayList<>();

        adapter = new OrderAdapter(getActivity(), R.layout.adapter_order_item_layout, orders);
        recyclerView.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       loadPage();
                    }
                }, 50);
            }
        });

        // Item clicks are received but have no action.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * Redraws the whole list when an equal order is present; the list keeps its own entry, not the
     * one passed in.
     */
    public void refreshOrder(Base_Order order) {
        if (orders.indexOf(order) >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisibilityStateChanged(boolean visible, boolean firstVisible) {
        super.onVisibilityStateChanged(visible, firstVisible);

        // Hiding the tab also hides its loader. While loaded is false, becoming visible shows the
        // loader and reloads 50 ms later through a Handler on the current thread.
        if(!visible){
            hideLoading();
        }
        if (!loaded && visible) {
            showLoading();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadOrders();
                }
            }, 50);
        }
    }

    /**
     * Paging and the total are reset before the posted loadPage runs, so it sees the reset state.
     * The total is the stored count for this tab's status.
     */
    public void reloadOrders() {
        presenter.resetPaging();
        presenter.setTotalCount(presenter.countOrdersByStatus(statusFilter));
        Runnable loadTask = new Runnable(){
            @Override
            public void run() {
                loadPage();
            }
        };
        new Handler().post(loadTask);
    }

    @Override
    public void refreshData(Object object, String... params) {
        super.refreshData(object, params);
        adapter.notifyDataSetChanged();
        if (orders == null || orders.size() <= 0) {
            adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
        }
    }

    /**
     * Skips orders already present, using Base_Order equality, so a repeated broadcast adds no
     * duplicate row.
     */
    public void addOrderToTop(Base_Order order) {
        if (!orders.contains(order)) {
            orders.add(0, order);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadPage() {
        if (presenter.getPageIndex() == 0) {
            orders.clear();
        }

        // The page index is raised before the fetch, so the fetch uses the advanced index. Message
        // 9 is sent even when nothing was loaded, so the loader is always hidden.
        if (presenter.hasNextPage()) {
            presenter.addPageIndex(1);
            List<Base_Order> list = presenter.getOrdersByStatus(statusFilter);
            if (list != null && list.size() > 0) {
                orders.addAll(list);
            }
        }
        sendEmptyMessage(9);
    }

    public void removeOrder(Base_Order order) {
        // Removes the matching row and notifies only the removed slot and the rows after it. For
        // example, with 5 rows, removing position 1 leaves 4 and re-binds positions 1 to 3. When
        // the list empties, refreshData redraws and shows the empty view.
        int index = orders.indexOf(order);
        if (index >= 0) {
            orders.remove(index);
            if (orders != null && orders.size() > 0) {
                if (orders.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index, orders.size() - index);
                }
            } else {
                refreshData(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter once and clears the field, so a repeated onDestroy skips the
        // release.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
