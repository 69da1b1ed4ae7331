/*
 * Shows a paged, searchable list of stock entries, each carrying its per-product stock rows as
 * expandable children. onCreate wires the views through trackEvent and then schedules the first
 * reloadList. A search edit, a load-more request or a "refresh_stock_list" broadcast then either
 * resets or advances the presenter's paging and calls loadStocks. loadStocks fills the shared
 * itemList, and trackValues and trackError then refresh the adapter, the empty view, the load-more
 * state and the total count. The presenter holds the page index, page size and total count, so
 * each load depends on the paging state left by earlier calls.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.StockExpandAdapter;
import cyrobex.com.project.mvp.model.StockListItem;
import cyrobex.com.project.mvp.presenter.ProductAttributePresenter;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.ScreenUtils;

public class StockListActivity extends TitleActivity {

    private RecyclerView recyclerView;
    /**
     * Changed in place by loadStocks and reloadList. The adapter receives this list at creation
     * and is refreshed with notifyDataSetChanged after each load.
     */
    private List<MultiItemEntity> itemList = new ArrayList<>();
    private StockExpandAdapter stockAdapter;
    private StockPresenter stockPresenter;
    private ProductAttributePresenter stockModel;
    private TextView searchEt;
    private View topView5;
    private ImageButton backBtn;
    private TextView addTv;
    private TextView totalNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_list_layout);
        stockPresenter = new StockPresenter();
        stockModel = new ProductAttributePresenter();
        // Views, the adapter and the listeners must exist before reloadList runs, because it
        // writes to totalNumTv and relies on the adapter being set.
        trackEvent(null);
        // A Handler created here uses the main looper, so the first load runs on the UI thread 80
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        }, 80);
    }

    @Override
    public void trackEvent(Object path, String... requests) {
        super.trackEvent(path, requests);
        topView5 = findViewById(R.id.view_top);
        // Sizes the top spacer view to the full screen width and the status bar's height.
        ScreenUtils.setViewSize(topView5, ScreenUtils.getScreenWidth(this), ScreenUtils.getStatusBarHeight(this));

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        addTv = (TextView) findViewById(R.id.add_tv);
        searchEt = (TextView) findViewById(R.id.search_content_et);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        totalNumTv = (TextView) findViewById(R.id.total_num_tv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        stockAdapter = new StockExpandAdapter(this, itemList);
        recyclerView.setAdapter(stockAdapter);

        stockAdapter.setEnableLoadMore(true);
        stockAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is fetched 50 ms later with whatever search text is current at
                // that moment, so paging keeps the active filter.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStocks(searchEt.getText().toString());
                    }
                }, 50);
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit restarts paging and seeds the total count with 1 before loading, the
                // same sequence used by reloadList and the refresh broadcast.
                stockPresenter.resetPaging();
                stockPresenter.setTotalCount(1);
                loadStocks(editable.toString());
            }
        });

        backBtn.setOnClickListener(this);
        addTv.setOnClickListener(this);
        registerActionReceiver();
    }

    public void loadStocks(String matchingKey) {
        // Index 0 means paging was just reset, so old rows are dropped before the presenter
        // advances.
        if (stockPresenter.getPageIndex() == 0) {
            itemList.clear();
        }
        // After a reset the index goes from 0 to 1 here when another page exists. The check at
        // index 1 below then clears again, so a first page never appends to stale rows.
        if (stockPresenter.hasNextPage()) {
            stockPresenter.addPageIndex(1);
        }
        List<StockListItem> tmpList = stockPresenter.loadStockList(matchingKey);
        if (stockPresenter.getPageIndex() == 1) {
            itemList.clear();
        }
        if (tmpList != null && tmpList.size() > 0) {
            for (int i = 0; i < tmpList.size(); i ++) {
                StockListItem stkListItem = tmpList.get(i);
                // Each product's stock rows become sub items, which lets the expand adapter show
                // them under their parent entry.
                List childList = stockPresenter.findStocks(stkListItem.getProductId());
                for (int j = 0; j < childList.size(); j ++) {
                    stkListItem.addSubItem((cyrobex.com.project.database.Product_Stock) childList.get(j));
                }
                itemList.add(stkListItem);
            }
        }
        // Runs even when tmpList is null or empty, so the load-more spinner and the counts are
        // still updated.
        trackValues();
    }

    @Override
    public void trackValues(Object... values) {
        super.trackValues(values);
        stockAdapter.loadMoreComplete();
        trackError(null);
    }

    @Override
    public void trackError(Object error, String... requests) {
        super.trackError(error, requests);
        stockAdapter.notifyDataSetChanged();
        if (itemList == null || itemList.size() <= 0) {
            stockAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        }
        // Once hasNextPage is false, loadMoreEnd replaces the earlier loadMoreComplete and further
        // load-more requests stop.
        if (!stockPresenter.hasNextPage()) {
            stockAdapter.loadMoreEnd();
        } else {
            stockAdapter.loadMoreComplete();
        }
        totalNumTv.setText("" + stockPresenter.getTotalCount());
    }

    @Override
    protected void onDestroy() {
        if (null != stockPresenter) {
            stockPresenter.release();
            stockPresenter = null;
        }
        if (null != stockModel) {
            stockModel.release();
            stockModel = null;
        }
        super.onDestroy();
    }

    public void reloadList() {
        // Always reloads with an empty key, ignoring any text in the search field, at 30 rows per
        // page.
        totalNumTv.setText("" + 0);
        itemList.clear();
        stockPresenter.resetPaging();
        stockPresenter.setPageSize(30);
        stockPresenter.setTotalCount(1);
        loadStocks("");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Only the back button is handled here; add_tv clicks reach just the base class's
            // onClick.
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onAnyAction(Context context, Intent intent) {
        super.onAnyAction(context, intent);
        // Restarts from the first page but keeps the current search text, unlike reloadList.
        if (intent.getAction().equals("refresh_stock_list")) {
            stockPresenter.resetPaging();
            stockPresenter.setTotalCount(1);
            loadStocks(searchEt.getText().toString());
        }
    }

    @Override
    public void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        // Registers the action that onAnyAction checks for.
        filter.addAction("refresh_stock_list");
    }
}
