/*
 * Shows a paged, sortable sales report in one of two modes chosen by presenter.getType(): 1 for
 * the personal report and 2 for the store report, each with its own adapter over the shared
 * dataList. Views are bound only in trackEvent, which must already have run when onCreate reaches
 * swipeRefreshLayout. Pull-to-refresh, a header tap or a new date range reset paging through
 * refreshData, while the adapter's load-more asks loadPersonalData or loadStoreData for the next
 * page. Rows arrive through showOrders or appendOrders, and trackError then redraws the list and
 * its load-more footer.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.SalesReportAdapter2;
import cyrobex.com.project.mvp.presenter.SalesReportPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.OrderListView;
import cyrobex.com.project.mvp.view.widget.AutoSwipeRefreshLayout;
import cyrobex.com.project.mvp.view.widget.WrapContentLinearLayoutManager;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * Serves as the OrderListView the presenter reports to, and as the click listener for the two date
 * fields and the four sort headers.
 */
public class StatisticsActivity extends TitleActivity implements OrderListView {
    private SalesReportPresenter presenter;
    /**
     * Only one of storeAdapter and personalAdapter is created, depending on presenter.getType();
     * the other stays null.
     */
    private SalesReportAdapter2 storeAdapter ;
    private SalesReportAdapter2 personalAdapter ;
    private RecyclerView recyclerView;
    /**
     * Single backing list handed to whichever adapter trackEvent creates; loads append to it, and
     * a load at page index 0 clears it first.
     */
    private List dataList;
    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView totalMoneyTv;
    private TextView salesNumTv;
    private ImageView codeSortIv, numSortIv, stockSortIv, amountSortIv;
    private TextView memberTv;
    private LinearLayout memberLayout;




    /**
     * Clickable sort headers whose selected state flips on each tap and picks between the two
     * directions of sortType.
     */
    private View codeView, numView, stockView, amountView;
    /**
     * 1 商品编号向上
     * 2 商品编号向下
     * 3 销售数量向上
     * 4 销售数量向下
     * 5 销售库存向上
     * 6 销售库存向下
     * 7 销售金额向上
     * 8 销售金额向下
     */
    private int sortType = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_performance_layout);
        presenter = new SalesReportPresenter(this, this);
        presenter.init(getIntent());
        // swipeRefreshLayout is assigned only in trackEvent, so that call must already have
        // happened during the presenter setup above, or this line throws.
        swipeRefreshLayout.showRefreshingIndicator();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base teardown; the null check keeps a second pass
        // harmless.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void trackEvent(Object path, String... requests) {
        super.trackEvent(path, requests);
        // requests[0] must exist; "1" or "2" picks the title, and any other value leaves the title
        // text unset.
        showPerformanceType(requests[0]);
        startTimeTv = (TextView) findViewById(R.id.start_time);
        endTimeTv = (TextView) findViewById(R.id.end_time);
        totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        salesNumTv = (TextView) findViewById(R.id.sales_num_tv);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        codeView = findViewById(R.id.code_view);
        numView = findViewById(R.id.num_view);
        stockView = findViewById(R.id.stock_view);
        amountView = findViewById(R.id.amount_view);
        codeSortIv = (ImageView) findViewById(R.id.code_sort_iv);
        numSortIv = (ImageView) findViewById(R.id.num_sort_iv);
        stockSortIv = (ImageView) findViewById(R.id.stock_sort_iv);
        amountSortIv = (ImageView) findViewById(R.id.amount_sort_iv);
        memberTv = (TextView) findViewById(R.id.tv_member);
        memberTv.setText(KeyboardUtils.getCurrentUser().getUserName());
        swipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red);
        dataList = new ArrayList();
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Builds the adapter for the mode. Load-more goes through recyclerView.postDelayed for 50
        // ms, so the page load runs later on the message queue rather than inside the adapter's
        // callback. A type other than 1 or 2 creates no adapter.
        if (presenter.getType() == 1) {
            personalAdapter = new SalesReportAdapter2(R.layout.statistics_item_layout, dataList, this);
            personalAdapter.setEnableLoadMore(true);
            personalAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPersonalData();
                        }
                    }, 50);
                }
            });
            recyclerView.setAdapter(personalAdapter);
        } else if (presenter.getType() == 2) {
            storeAdapter = new SalesReportAdapter2(R.layout.statistics_item_layout, dataList, this);
            storeAdapter.setEnableLoadMore(true);
            storeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStoreData();
                        }
                    }, 50);
                }
            });
            recyclerView.setAdapter(storeAdapter);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        codeView.setOnClickListener(this);
        numView.setOnClickListener(this);
        stockView.setOnClickListener(this);
        amountView.setOnClickListener(this);

        // At this point the labels hold the layout's text; when blank, both default to today's
        // date as formatted by DateUtils.formatDate.
        String startDate = TextUtils.isEmpty(getStartDate()) ? DateUtils.formatDate(new Date().getTime()) :  getStartDate();
        String endDate = TextUtils.isEmpty(getEndDate()) ? DateUtils.formatDate(new Date().getTime()) : getEndDate();
        startTimeTv.setText(startDate);
        endTimeTv.setText(endDate);
        // Starts on the sales-count header in the selected state, matching sortType 4 from the
        // table above; passing false only draws the arrow without calling refreshData.
        numView.setSelected(true);
        sortType = 4;
        updateSortIndicator(false);
    }

    public void showPerformanceType(String type) {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        // Type "1" titles the screen as personal performance and "2" as this device's performance.
        if (type.equals("1")) {
            setMessageText("个人业绩");
        } else if (type.equals("2")) {
            setMessageText("本机业绩");
        }
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onMainMessage(Message message) {
        super.onMainMessage(message);
        // Code 9 arrives here through the relay in onWorkerMessage; it hides the loading view and
        // closes the load-more footer, ending it for good when the presenter reports no next page.
        switch (message.what) {
            case 9:
                hideLoading();
                if (presenter.getType() == 1) {
                    if (!presenter.hasNextPage()) {
                        personalAdapter.loadMoreEnd();
                    } else {
                        personalAdapter.loadMoreComplete();
                    }
                } else if (presenter.getType() == 2) {
                    if (!presenter.hasNextPage()) {
                        storeAdapter.loadMoreEnd();
                    } else {
                        storeAdapter.loadMoreComplete();
                    }
                }
                break;
        }
    }

    @Override
    public void onWorkerMessage(Message message) {
        super.onWorkerMessage(message);
        switch (message.what) {
            // Code 9 does no work on the worker side and is re-posted through postEmptyToMain, so
            // the adapter calls happen in onMainMessage.
            case 9:

                postEmptyToMain(9);
                break;
        }
    }

    public void loadPersonalData() {
        // Page index 0 means a fresh load, so old rows are dropped before the next page is added.
        if (presenter.getPageIndex() == 0) {
            dataList.clear();
        }
        // Advances to the page to fetch; when no next page remains, the index stays put and the
        // same page is queried again, whereas loadStoreData returns early in that case.
        if (presenter.hasNextPage()) {
            presenter.addPageIndex(1);
        }
        /**
         * 1 商品编号向上
         * 2 商品编号向下
         * 3 销售数量向上
         * 4 销售数量向下
         * 5 销售库存向上
         * 6 销售库存向下
         * 7 销售金额向上
         * 8 销售金额向下
         */
        if (!presenter.isReloading()) {
            // showDatePicker clears the reloading flag when the range is today alone and sets it
            // otherwise. While clear, rows come straight back from queryMemberReports with the
            // member filter and sort, and go through showOrders; while set, fetchUserReport is
            // asked with the sort instead.
            showOrders(presenter.queryMemberReports(presenter.getPageIndex(), presenter.getPageSize(), presenter.getMemberId(), sortType));
            presenter.loadSummary();
        } else {
            presenter.fetchUserReport(sortType);
        }
    }

    public void loadStoreData() {
        if (presenter.getPageIndex() == 0) {
            dataList.clear();
        }
        // Without a next page the method returns before querying, so a store load-more past the
        // last page leaves the list as it is.
        if (presenter.hasNextPage()) {
            presenter.addPageIndex(1);
        } else {
            return;
        }
        if (!presenter.isReloading()) {
            // Same split as loadPersonalData, but rows go through appendOrders and the query takes
            // no member id.
            appendOrders(presenter.queryStoreReports(presenter.getPageIndex(), presenter.getPageSize(), sortType));
            presenter.loadSummary();
        } else {
            presenter.fetchStoreReport(sortType);
        }
    }

    public void refreshData() {
        // Zeroes the count and the currency-signed amount on screen before reloading.
        salesNumTv.setText("0");
        totalMoneyTv.setText("\u00a50");
        // Resets paging to a 30-row page and clears the running totals; the total count is seeded
        // with 1, not 0, before the first page is requested.
        presenter.resetPaging();
        presenter.setPageSize(30);
        presenter.setTotalCount(1);
        presenter.setTotalAmount(0);
        presenter.setTotalCount2(0);
        // Loads the first page for the current mode, with the current sortType and reloading flag.
        if (presenter.getType() == 1) {
            loadPersonalData();
        } else if (presenter.getType() == 2) {
            loadStoreData();
        }
    }

    /**
     * A null result empties the list, while any other list is appended after the earlier pages;
     * trackError(null) then redraws the adapter and its footer. appendOrders below behaves the
     * same way.
     */
    @Override
    public void showOrders(List saleOrders) {
        // 数据更新
        if (null == saleOrders) {
            dataList.clear();
        } else {
            dataList.addAll(saleOrders);
        }
        trackError(null);
    }

    @Override
    public void appendOrders(List saleOrders) {
        if (null == saleOrders) {
            dataList.clear();
        } else {
            dataList.addAll(saleOrders);
        }
        trackError(null);
    }

    /**
     * showError and showEmpty put the presenter's text into the total-amount and sales-count
     * labels.
     */
    @Override
    public void showError(String error) {
        totalMoneyTv.setText(error);
    }

    @Override
    public void showEmpty(String message) {
        salesNumTv.setText(message);
    }

    @Override
    public void refreshOrders() {
        // Stops the pull-to-refresh spinner; any type other than 1 takes the store adapter branch.
        swipeRefreshLayout.setRefreshing(false);
        if (presenter.getType() == 1) {
            personalAdapter.loadMoreComplete();
        } else {
            storeAdapter.loadMoreComplete();
        }
    }

    /**
     * Redraws the list after each load: the empty layout is installed when no rows remain, and the
     * footer ends for good when the presenter has no next page, otherwise it is marked complete so
     * another load-more can fire.
     */
    @Override
    public void trackError(Object error, String... requests) {
        super.trackError(error, requests);
        if (presenter.getType() == 1) {
            personalAdapter.notifyDataSetChanged();
            if (dataList == null || dataList.size() <= 0) {
                personalAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
            }
            if (!presenter.hasNextPage()) {
                personalAdapter.loadMoreEnd();
            } else {
                personalAdapter.loadMoreComplete();
            }
        } else if (presenter.getType() == 2) {
            storeAdapter.notifyDataSetChanged();
            if (dataList == null || dataList.size() <= 0) {
                storeAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
            }
            if (!presenter.hasNextPage()) {
                storeAdapter.loadMoreEnd();
            } else {
                storeAdapter.loadMoreComplete();
            }
        }
    }

    /**
     * Both getters return the trimmed label text, so an unset date is an empty string and callers
     * fall back to today.
     */
    @Override
    public String getStartDate() {
        return startTimeTv.getText().toString().trim();
    }

    @Override
    public String getEndDate() {
        return endTimeTv.getText().toString().trim();
    }

    /**
     * Hides all four arrows, then shows the one for sortType: odd (upward) types leave it
     * unselected and even (downward) types select it. Values outside 1 to 8 leave every arrow
     * hidden. With updateService true, the list is reloaded from the first page in the new order.
     */
    public void updateSortIndicator(boolean updateService) {
        codeSortIv.setVisibility(View.INVISIBLE);
        numSortIv.setVisibility(View.INVISIBLE);
        stockSortIv.setVisibility(View.INVISIBLE);
        amountSortIv.setVisibility(View.INVISIBLE);
        if (sortType == 1) {
            codeSortIv.setVisibility(View.VISIBLE);
            codeSortIv.setSelected(false);
        } else if (sortType == 2) {
            codeSortIv.setVisibility(View.VISIBLE);
            codeSortIv.setSelected(true);
        } else if (sortType == 3) {
            numSortIv.setVisibility(View.VISIBLE);
            numSortIv.setSelected(false);
        } else if (sortType == 4) {
            numSortIv.setVisibility(View.VISIBLE);
            numSortIv.setSelected(true);
        } else if (sortType == 5) {
            stockSortIv.setVisibility(View.VISIBLE);
            stockSortIv.setSelected(false);
        } else if (sortType == 6) {
            stockSortIv.setVisibility(View.VISIBLE);
            stockSortIv.setSelected(true);
        } else if (sortType == 7) {
            amountSortIv.setVisibility(View.VISIBLE);
            amountSortIv.setSelected(false);
        } else if (sortType == 8) {
            amountSortIv.setVisibility(View.VISIBLE);
            amountSortIv.setSelected(true);
        }
        if (updateService) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both date fields open the same range picker.
        switch (v.getId()) {
            case R.id.start_time:
                showDatePicker();
                break;
            case R.id.end_time:
                showDatePicker();
                break;
            // Each header toggles its own selected state: becoming selected picks the even
            // (downward) type, becoming unselected the odd (upward) one. Example: numView starts
            // selected with type 4, so the first tap gives 3 and the next gives 4 again. Other
            // headers keep their state, so tapping an unselected codeView yields 2.
            case R.id.code_view:
                if (codeView.isSelected()) {
                    codeView.setSelected(false);
                    sortType = 1;
                } else {
                    codeView.setSelected(true);
                    sortType = 2;
                }
                updateSortIndicator(true);
                break;
            case R.id.num_view:
                if (numView.isSelected()) {
                    numView.setSelected(false);
                    sortType = 3;
                } else {
                    numView.setSelected(true);
                    sortType = 4;
                }
                updateSortIndicator(true);
                break;
            case R.id.stock_view:
                if (stockView.isSelected()) {
                    stockView.setSelected(false);
                    sortType = 5;
                } else {
                    stockView.setSelected(true);
                    sortType = 6;
                }
                updateSortIndicator(true);
                break;
            case R.id.amount_view:
                if (amountView.isSelected()) {
                    amountView.setSelected(false);
                    sortType = 7;
                } else {
                    amountView.setSelected(true);
                    sortType = 8;
                }
                updateSortIndicator(true);
        }
    }

    /**
     * pick date sections
     */
    public void showDatePicker() {
        // The pattern must match the label text; on a ParseException the trace is printed and no
        // dialog is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String startDateStr = TextUtils.isEmpty(getStartDate()) ? DateUtils.formatDate(new Date().getTime()) :  getStartDate();
            String endDateStr = TextUtils.isEmpty(getEndDate()) ? DateUtils.formatDate(new Date().getTime()) : getEndDate();
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);

            // Calendar months are zero-based, and these raw values go to the dialog as its initial
            // selection.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            //  设置默认显示时间
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(endDate);
            int endYear = calendar.get(Calendar.YEAR);
            int endMonth = calendar.get(Calendar.MONTH);
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);
            //  显示Dialog
            DateRangeDialog dateRangeDialog = new DateRangeDialog(StatisticsActivity.this, R.style.AppDate,
                    new DateRangeDialog.OnDateRangeSetListener() {
                @Override
                public void onDateRangeSet(DatePicker startPicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endPicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                    // The picker reports zero-based months, so one is added before display: month
                    // index 2 is shown as month 3, padded by formatTwoDigits.
                    startTimeTv.setText(startYear + "-" + DateFormatUtils.formatTwoDigits(startMonthOfYear + 1)
                            + "-" + DateFormatUtils.formatTwoDigits(startDayOfMonth));
                    endTimeTv.setText(endYear + "-" + DateFormatUtils.formatTwoDigits(endMonthOfYear + 1)
                            + "-" + DateFormatUtils.formatTwoDigits(endDayOfMonth));
                    // The reloading flag is cleared only when both ends equal
                    // DateUtils.getCurrentDate(), which relies on that method giving the same text
                    // form; any other range sets it. The list is then rebuilt from the first page.
                    if (startTimeTv.getText().toString().equals(endTimeTv.getText().toString()) &&
                        startTimeTv.getText().toString().equals(DateUtils.getCurrentDate())) {
                        presenter.setReloading(false);
                    } else {
                        presenter.setReloading(true);
                    }
                    refreshData();
                }
            }, startYear, startMonth,  startDay, true, R.layout.caledar_layout_v, endYear, endMonth, endDay);
            dateRangeDialog.show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
