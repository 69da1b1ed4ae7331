/*
 * Shows one tab of products, filtered by the tab index and the activity's search text, and keeps
 * its own paging at 50 rows a page. reloadProducts recounts the total, then posts a task that
 * clears the list, fetches the first page from ProductQueryPresenter when there is one, and sends
 * message 9. onMessage then hides the loader and calls refreshData, which creates the adapter on
 * first use, and sets the load-more footer. Load-more fetches later pages the same way. Broadcasts
 * reload the tab, move one product between tabs 1 and 2 according to its status, or remove a
 * deleted product.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.ProductAdapter;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.mvp.presenter.ProductQueryPresenter;
import cyrobex.com.project.mvp.view.activity.ProductListActivity;
import cyrobex.com.project.mvp.view.contract.MessageView;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.utils.LogUtils;

public class ProductListFragment extends ToastDialogFragment {
    private ProductQueryPresenter presenter;
    private RecyclerView recyclerView;
    private List<Base_Products> products;
    private ProductAdapter adapter;
    /**
     * Tab position from the arguments, read on visibility changes before the first load finishes.
     */
    private int index;
    /**
     * Set by every refreshData; gates the one-time initial load and the search reloads.
     */
    private boolean loaded = false;
    private int pageSize = 50;
    /**
     * pageIndex counts pages already fetched and totalCount is the matching product count;
     * hasNextPage compares the two.
     */
    private int totalCount = 0;
    private int pageIndex = 0;

    public static ProductListFragment newInstance(int index) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        // A refresh without a bean reloads the tab. Status 5 puts the product first in tab 1 and
        // takes it out of tab 2, and any other status does the reverse. Tab 0 replaces the product
        // in place in both cases.
        if (action.equals("refresh_page")) {
            Base_Products bean = (Base_Products) intent.getSerializableExtra("bean");
            if(bean == null){
                reloadProducts();
                return;
            }

            if (bean.getStatus() == 5) {
                if (index == 0) {
                    replaceProduct(bean);
                }
                if (index == 1) {
                    addProductToTop(bean);
                }
                if (index == 2) {
                    removeProduct(bean);
                }
            }else {
                if (index == 0) {
                    replaceProduct(bean);
                }
                if (index == 1) {
                    removeProduct(bean);
                }
                if (index == 2) {
                    addProductToTop(bean);
                }
            }
        }else if(action.equals("del_data")){
            Base_Products bean = (Base_Products) intent.getSerializableExtra("bean");
            if(bean ==null) return;
            removeProduct(bean);
        }
    }

    @Override
    public void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
        filter.addAction("refresh_page");
        filter.addAction("del_data");
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // Sent after each page fetch. refreshData runs first, so the adapter exists before its
            // load-more state is set.
            case 9:
                hideLoading();
                refreshData(null);
                if (!hasNextPage()) {
                    LogUtils.log("TAG22","!hasNext");
                    adapter.loadMoreEnd();
                } else {
                    LogUtils.log("TAG22","HasNext");
                    adapter.loadMoreComplete();
                }
                break;
        }
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.product_list_fragment_layout, container, false);
        initData(null);
        // initData runs first because it creates the list; the presenter must exist before
        // loadTotalCount queries it.
        presenter = new ProductQueryPresenter();
        presenter.init(null);
        loadTotalCount();
        registerActionReceiver();
    }

    @Override
    public void initData(Object object, String... params) {
        super.initData(object, params);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        products = new ArrayList<>();
    }

    public void removeProduct(Base_Products product) {
        // Notifies the removed slot and the rows after it. For example, with 5 products, removing
        // position 1 leaves 4 and re-binds positions 1 to 3. A list that becomes empty is redrawn
        // with the empty view.
        int pos = products.indexOf(product);
        if (pos >= 0) {
            products.remove(pos);
            if (products != null && products.size() > 0) {
                if (products.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, products.size() - pos);
                }
            } else {
                adapter.notifyDataSetChanged();
                adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
            }
        }
    }

    @Override
    public void onVisibilityStateChanged(boolean visible, boolean firstVisible) {
        super.onVisibilityStateChanged(visible, firstVisible);
        if(!visible){
            hideLoading();
        }

        // Until the first load finishes, each visibility change re-reads the tab index; becoming
        // visible then shows the loader and reloads.
        if (!loaded) {
            Bundle bundle = getArguments();
            if (bundle != null){
                index = bundle.getInt("index");
            }

            if(visible){
                showLoading();
                reloadProducts();
            }
        }

        // Each time this tab becomes visible it registers a search listener with the activity, so
        // a search reloads the visible tab, but only after its first load.
        if(visible){
            ((ProductListActivity) getActivity()).setSearchListener(new MessageView() {
                @Override
                public void showMessage(String msg) {
                    LogUtils.log("TAG22","startSearch");
                    if (loaded) {
                        reloadProducts();
                    }
                }
            });
        }
    }

    public boolean hasNextPage() {
        // With 50 a page and 120 products, indexes 0, 1 and 2 give 0, 50 and 100, all below 120,
        // so three pages load. At index 3, 150 is not below 120 and paging stops. A total of 0
        // gives no page.
        return (pageIndex * pageSize < totalCount);
    }

    public void loadTotalCount() {
        // Resets paging and counts the products for this tab and the current search text, so a new
        // search restarts from the first page.
        pageIndex = 0;
        totalCount = presenter.countProducts(index, ((ProductListActivity)getActivity()).getSearchText());
        LogUtils.log("TAG22","TotalCount==="+totalCount);
    }

    @Override
    public void refreshData(Object object, String... params) {
        super.refreshData(object, params);
        loaded = true;
        // The adapter is built on the first refresh, after the first page is in the list. Its
        // load-more task repeats the page step of reloadProducts with the same tab and search
        // text, then sends message 9.
        if(adapter == null){
            adapter = new ProductAdapter(getActivity(), R.layout.product_item_layout, products);

            adapter.setEnableLoadMore(true);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasNextPage()) {
                                pageIndex++;
                                List<Base_Products> list = presenter.listProducts(index, pageIndex, pageSize, ((ProductListActivity) getActivity()).getSearchText());
                                if (list != null && list.size() > 0) {
                                    products.addAll(list);
                                }
                            }
                            sendEmptyMessage(9);
                        }
                    }, 50);
                }
            });

            // The empty view is set before the adapter is attached here, and on every later
            // refresh that has no rows.
            if (products == null || products.size() <= 0) {
                adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
            }
            recyclerView.setAdapter(adapter);
        }else{
            if (products == null || products.size() <= 0) {
                adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addProductToTop(Base_Products product) {
        // There is no duplicate check. The adapter may not exist yet if the first load has not
        // finished, so notification is skipped and the row appears once the adapter is built.
        products.add(0, product);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void reloadProducts() {
        loadTotalCount();
        // Posting to the list view runs the page load on its queue after the count has been taken.
        Runnable loadTask = new Runnable(){
            @Override
            public void run() {
                // The list is cleared only at page 0, which loadTotalCount has just set.
                if (pageIndex == 0) {
                    products.clear();
                }

                if (hasNextPage()) {
                    pageIndex++;
                    List<Base_Products> list = presenter.listProducts(index, pageIndex, pageSize,((ProductListActivity)getActivity()).getSearchText());
                    if (list != null && list.size() > 0) {
                        products.addAll(list);
                    }
                }
                sendEmptyMessage(9);
            }
        };
        recyclerView.post(loadTask);
    }

    public void replaceProduct(Base_Products product) {
        // This local index is the list position and hides the tab index field. The product is
        // matched by Base_Products equality, and the received copy takes its place.
        int index = products.indexOf(product);
        if (index >= 0) {
            products.remove(index);
            products.add(index, product);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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
