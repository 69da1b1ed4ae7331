/*
 * Shows a paged, expandable stock-history list filtered by a date range, a sort column and
 * dialog-chosen filters, and opens related stock screens. onCreate builds a StockPresenter, calls
 * trackEvent to bind views and build the adapter, then calls updateSortIcons(true), which runs
 * reloadData and the first loadStockHistory. Each load asks the presenter for one page of
 * StockHistoryItem rows and attaches their batch details as sub-items. It then goes through
 * trackValues and trackError to refresh the adapter, the load-more state and the total count.
 * filterType, sortType, selectedFilterIds and the two date TextViews together form the query every
 * load sends.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.StockHistoryAdapter2;
import cyrobex.com.project.mvp.model.StockHistoryItem;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.mvp.view.widget.StockFilterDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;

public class StockManageActivity extends TitleActivity {

   
    private RecyclerView stockRecyclerView;
    //带子项的列表数据
    private List<MultiItemEntity> stockItems = new ArrayList<>();
    /**
     * Built over stockItems in trackEvent; loads change stockItems and then call
     * notifyDataSetChanged rather than handing the adapter new data.
     */
    private StockHistoryAdapter2 stockAdapter;
    /**
     * Created in onCreate before any load, and released and nulled in onDestroy; every load reads
     * and advances its paging state.
     */
    private StockPresenter stockPresenter;
    //过滤或排序方式
    private int filterType = 5;
    /**
     * Sort arrows per column; only the one matching filterType is visible, and its selected state
     * decides which direction the next tap on that column picks.
     */
    private ImageView codeSortIv, typeSortIv, amountSortIv;
    private View dateSortIv;
    private View productCodeView, typeView, amountView, dateView;
    private View dateLayout;
    private TextView startTimeTv, endTimeTv;
    private TextView totalNumTv;
    private LinearLayout supplierManageLayout;
    private View adjustStockLayout, newStockLayout;
    private TextView filterTv;
    private StockFilterDialog filterDialog;

    //筛选条件
    private List<Integer> selectedFilterIds = new ArrayList<>();
    /**
     * In/out type from the filter dialog; it is -1 until the dialog is confirmed, and it is passed
     * unchanged both to the presenter and back into the dialog.
     */
    private int sortType = -1;

    /**
     * Binds every view, builds the adapter with its load-more hook and registers this activity as
     * click listener. onCreate calls it before the first load because loadStockHistory and
     * trackError use stockAdapter and totalNumTv.
     */
    @Override
    public void trackEvent(Object data, String... params) {
        super.trackEvent(data, params);
        setupTitleBar();
        dateLayout = findViewById(R.id.date_layout);
        startTimeTv = (TextView) findViewById(R.id.start_time);
        endTimeTv = (TextView) findViewById(R.id.end_time);

        // Both date fields start equal: the end field's layout text if it has any, otherwise
        // today's date from DateUtils.formatDate, so the first query sends the same start and end
        // date.
        String initDate = null;
        if (!TextUtils.isEmpty(getEndDate())) {
            initDate = getEndDate();
        } else {
            initDate = DateUtils.formatDate(new Date().getTime());
        }
        startTimeTv.setText(initDate);
        endTimeTv.setText(initDate);
        dateLayout.setOnClickListener(this);

        stockRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        stockRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        stockAdapter = new StockHistoryAdapter2(this, stockItems);
        stockRecyclerView.setAdapter(stockAdapter);
        stockAdapter.setEnableLoadMore(true);
        stockAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The 50 ms post moves the next page load out of the adapter's load-more callback
                // into a later main-thread message.
                stockRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStockHistory();
                    }
                }, 50);
            }
        });

        productCodeView = findViewById(R.id.product_code_view);
        codeSortIv = (ImageView) findViewById(R.id.code_sort_iv);

        typeView = findViewById(R.id.type_view);
        typeSortIv = (ImageView) findViewById(R.id.typpe_sort_iv);

        amountView = findViewById(R.id.amount_view);
        amountSortIv = (ImageView) findViewById(R.id.amount_sort_iv);

        dateView = findViewById(R.id.date_view);
        dateSortIv = findViewById(R.id.type_sort_iv);

        totalNumTv = (TextView) findViewById(R.id.total_num_tv);
        supplierManageLayout = (LinearLayout) findViewById(R.id.supplier_manage_layout);
        adjustStockLayout = findViewById(R.id.adjust_stock_layout);
        newStockLayout = findViewById(R.id.new_stock_layout);
        filterTv = (TextView) findViewById(R.id.filter_tv);

        productCodeView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        amountView.setOnClickListener(this);
        dateView.setOnClickListener(this);

        supplierManageLayout.setOnClickListener(this);
        adjustStockLayout.setOnClickListener(this);
        newStockLayout.setOnClickListener(this);
        filterTv.setOnClickListener(this);

        filterDialog = new StockFilterDialog(this);

    }

    /**
     * Completion hook run at the end of each loadStockHistory: it marks load-more done, then
     * reuses trackError(null) for the shared list refresh.
     */
    @Override
    public void trackValues(Object... params) {
        super.trackValues(params);
        stockAdapter.loadMoreComplete();
        trackError(null);
    }

    /**
     * Refreshes the list after a load. It notifies the adapter and sets the empty layout when
     * stockItems is null or empty. It ends load-more when the presenter reports no next page, and
     * otherwise marks it complete so another page can be requested. It then shows the presenter's
     * total count.
     */
    @Override
    public void trackError(Object data, String... errorMsgs) {
        super.trackError(data, errorMsgs);
        stockAdapter.notifyDataSetChanged();
        if (stockItems == null || stockItems.size() <= 0) {
            stockAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        }
        if (!stockPresenter.hasNextPage()) {
            stockAdapter.loadMoreEnd();
        } else {
            stockAdapter.loadMoreComplete();
        }
        totalNumTv.setText(stockPresenter.getTotalCount() + "");
    }

    /**
     * filterType encodes column and direction in pairs: 0/1 code, 2/3 type, 4/5 amount, 6/7 date.
     * The even value shows the column's arrow unselected and the odd value shows it selected. All
     * arrows are hidden first and only the active one is shown again, so any other value leaves
     * all four hidden. With doRefresh true the list reloads from the first page.
     */
    public void updateSortIcons(boolean doRefresh) {
        codeSortIv.setVisibility(View.INVISIBLE);
        typeSortIv.setVisibility(View.INVISIBLE);
        amountSortIv.setVisibility(View.INVISIBLE);
        dateSortIv.setVisibility(View.INVISIBLE);
        if (filterType == 0) {
            codeSortIv.setSelected(false);
            codeSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 1) {
            codeSortIv.setSelected(true);
            codeSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 2) {
            typeSortIv.setSelected(false);
            typeSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 3) {
            typeSortIv.setSelected(true);
            typeSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 4) {
            amountSortIv.setSelected(false);
            amountSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 5) {
            amountSortIv.setSelected(true);
            amountSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 6) {
            dateSortIv.setSelected(false);
            dateSortIv.setVisibility(View.VISIBLE);
        } else if (filterType == 7) {
            dateSortIv.setSelected(true);
            dateSortIv.setVisibility(View.VISIBLE);
        }
        if (doRefresh) {
            reloadData();
        }
    }

    public void setupTitleBar() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("库存管理");
        setTitleBackground(R.color.color_red);
    }

    public String getStartDate() {
        return startTimeTv.getText().toString().trim();
    }

    public String getEndDate() {
        return endTimeTv.getText().toString().trim();
    }

    /**
     * Loads one page and adds it to the list. The page index is advanced only while the presenter
     * reports a next page; then the query runs with the current dates, filterType, sortType and
     * selectedFilterIds. If the index is 1 after that, the result is the first page and replaces
     * the list; otherwise it is appended. Each row gets its batch detail records as sub-items so
     * the adapter can expand it.
     */
    public void loadStockHistory() {
        // An index still at 0 means paging was just reset, so old rows are dropped before the
        // query.
        if (stockPresenter.getPageIndex() == 0) {
            stockItems.clear();
        }
        if (stockPresenter.hasNextPage()) {
            stockPresenter.addPageIndex(1);
        }
        List<StockHistoryItem> datas = stockPresenter.loadStockHistory(getStartDate(), getEndDate(), filterType, sortType, selectedFilterIds);
        if (stockPresenter.getPageIndex() == 1) {
            stockItems.clear();
        }
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                StockHistoryItem item = datas.get(i);
                // Batch details are looked up per row by history id and product code; each element
                // is cast to Product_StockHistoryDetail, so the returned list must hold only that
                // type.
                List batchs = stockPresenter.findBatchDetails(item.getStockHistoryId(), item.getProductCode());
                for (int j = 0; j < batchs.size(); j++) {
                    item.addSubItem((cyrobex.com.project.database.Product_StockHistoryDetail) batchs.get(j));
                }
                stockItems.add(item);
            }
        }
        // Runs the shared refresh path even when the page came back empty, so the empty view and
        // the load-more end state still update.
        trackValues();
    }

    /**
     * Restarts the query from the first page. The shown count becomes 0, the list is emptied and
     * presenter paging is reset with 30 rows per page and a total count of 1, then one load runs.
     * Sort taps, filter confirmation and date changes all come through here.
     */
    public void reloadData() {
        totalNumTv.setText("0");
        stockItems.clear();
        stockPresenter.resetPaging();
        stockPresenter.setPageSize(30);
        stockPresenter.setTotalCount(1);
        loadStockHistory();
    }

    /**
     * Three entries open other screens and the filter text opens the filter dialog. The title's
     * back view opens MainActivity and the date row opens the range picker. The four column
     * headers set filterType and reload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_stock_layout:
                startActivity(new Intent(this, ProductAddActivity.class));
                break;
            case R.id.supplier_manage_layout:
                startActivity(new Intent(this, SupplierManageActivity.class));
                break;
            case R.id.adjust_stock_layout:
                startActivity(new Intent(this, StockListActivity.class));
                break;
            case R.id.filter_tv:
                // A new dialog each time is seeded with the current sortType and
                // selectedFilterIds. On confirm it is dismissed, its choices replace both fields
                // and the list reloads from page one.
                filterDialog = new StockFilterDialog(this);
                filterDialog.setupDialog(sortType, selectedFilterIds, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                        sortType = filterDialog.getInOutType();
                        selectedFilterIds = filterDialog.getSelectedTypes();
                        reloadData();
                    }
                });
                filterDialog.show();
                break;
            case R.id.commomtitle_back_tv:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.date_layout:
                showDatePicker();
                break;
            case R.id.product_code_view:
                // A selected arrow gives the even value and an unselected one the odd value, so
                // repeat taps toggle direction. Inactive arrows keep their last selected state:
                // after sorting code at 1 and then switching to amount, the next code tap gives 0.
                if (codeSortIv.isSelected()) {
                    filterType = 0;
                } else {
                    filterType = 1;
                }
                updateSortIcons(true);
                break;
            case R.id.type_view:
                if (typeSortIv.isSelected()) {
                    filterType = 2;
                } else {
                    filterType = 3;
                }
                updateSortIcons(true);
                break;
            case R.id.amount_view:
                if (amountSortIv.isSelected()) {
                    filterType = 4;
                } else {
                    filterType = 5;
                }
                updateSortIcons(true);
                break;
            case R.id.date_view:
                if (dateSortIv.isSelected()) {
                    filterType = 6;
                } else {
                    filterType = 7;
                }
                updateSortIcons(true);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_manager_layout);
        stockPresenter = new StockPresenter();
        // trackEvent must come before updateSortIcons(true), whose reload needs the adapter, the
        // date fields and the presenter created above.
        trackEvent(null);
        updateSortIcons(true);
    }

    @Override
    protected void onDestroy() {
        if (stockPresenter != null) {
            stockPresenter.release();
            stockPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Opens a two-date range dialog preset from the current fields, with empty fields falling back
     * to today. The text is parsed as yyyy-MM-dd and split through Calendar into year, zero-based
     * month and day. On confirm both fields are rewritten and the list reloads; for example, month
     * index 2 from the picker is written as 03. If either text fails to parse, the stack trace is
     * printed and no dialog is shown.
     */
    public void showDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String startDateString = null, endDateString = null;
            if (!TextUtils.isEmpty(getStartDate())) {
                startDateString = getStartDate();
            } else {
                startDateString = DateUtils.formatDate(new Date().getTime());
            }
            if (!TextUtils.isEmpty(getEndDate())) {
                endDateString = getEndDate();
            } else {
                endDateString = DateUtils.formatDate(new Date().getTime());
            }
            Date startDate = sdf.parse(startDateString);
            Date endDate = sdf.parse(endDateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            int startYear = cal.get(Calendar.YEAR);
            int startMonth = cal.get(Calendar.MONTH);
            int startDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(endDate);
            int endYear = cal.get(Calendar.YEAR);
            int endMonth = cal.get(Calendar.MONTH);
            int endDay = cal.get(Calendar.DAY_OF_MONTH);
            DateRangeDialog.OnDateRangeSetListener rangeListener = new DateRangeDialog.OnDateRangeSetListener() {
                @Override
                public void onDateRangeSet(DatePicker startPicker, int startYear, int startMonth, int startDay, DatePicker endPicker, int endYear, int endMonth, int endDay) {
                    // Calendar.MONTH starts at 0!
                    startTimeTv.setText(startYear + "-" + DateFormatUtils.formatTwoDigits(startMonth + 1) + "-" + DateFormatUtils.formatTwoDigits(startDay));
                    endTimeTv.setText(endYear + "-" + DateFormatUtils.formatTwoDigits(endMonth + 1) + "-" + DateFormatUtils.formatTwoDigits(endDay));
                    reloadData();

                }
            };
            DateRangeDialog d = new DateRangeDialog(this, R.style.AppDate, rangeListener, startYear, startMonth, startDay, true, R.layout.caledar_layout_v,
                    endYear, endMonth, endDay);

            d.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
