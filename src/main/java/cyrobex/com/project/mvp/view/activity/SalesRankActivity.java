/*
 * Shows a paged, sortable product sales ranking for a chosen date range and keeps running totals
 * of units sold and money above the list. The activity binds its views and listeners first, then
 * creates the presenter, and both pull-to-refresh and load-more go through reloadData and
 * loadMore, which ask the presenter for the next page using the dates shown on screen and the
 * current sortType. The presenter delivers rows through appendRankList, and that method adds them
 * to the totals and the list, then refreshes the adapter through trackError. The totals live only
 * in their TextViews, which are parsed back and added to on every page, so reloadData has to zero
 * them first.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.SalesReportAdapter3;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.mvp.presenter.SalesRankPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.AutoSwipeRefreshLayout;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;

public class SalesRankActivity extends TitleActivity {

    private TextView salesNumTv;
    private TextView totalMoneyTv;
    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SalesReportAdapter3 rankAdapter;
    /**
     * Backing list shared with the adapter by reference, so it is only ever cleared or appended to
     * and never replaced after the adapter is built.
     */
    private List<Member_SalesReport> rankList;
    private View codeView, numView, stockView, amountView;
    private ImageView codeSortIv, numSortIv, stockSortIv, amountSortIv;
    private SalesRankPresenter presenter;
    private View dateLayout;
    private TextView startTimeTv, endTimeTv;
    // Sort column and direction: 1-2 code, 3-4 count, 5-6 stock, 7-8 amount
    private int sortType = 4;

    /**
     * Does the one-time view setup here rather than in onCreate; it must run after setContentView
     * and before the presenter is created, because loadMore and appendRankList use the fields it
     * fills.
     */
    @Override
    public void trackEvent(Object event, String... msg) {
        super.trackEvent(event, msg);
        setupToolbar();
        dateLayout = findViewById(R.id.date_layout);
        startTimeTv = (TextView) findViewById(R.id.start_time);
        endTimeTv = (TextView) findViewById(R.id.end_time);
        salesNumTv = (TextView) findViewById(R.id.sales_num_tv);
        totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        String time;
        // endTimeTv has only just been looked up, so this reads whatever text the layout gives it;
        // if that is empty, today's date from DateUtils is used, and both ends of the range start
        // on the same day.
        if (!TextUtils.isEmpty(getEndTime())) {
            time = getEndTime();
        } else {
            time = DateUtils.formatDate(new Date().getTime());
        }
        startTimeTv.setText(time);
        endTimeTv.setText(time);
        swipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankList = new ArrayList<Member_SalesReport>();
        rankAdapter = new SalesReportAdapter3(this, R.layout.rank_item_layout, rankList);
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.setEnableLoadMore(true);
        rankAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page request is posted 50 ms later on the list instead of running inside the
                // adapter's callback.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 50);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        codeView = findViewById(R.id.code_view);
        numView = findViewById(R.id.num_view);
        stockView = findViewById(R.id.stock_view);
        amountView = findViewById(R.id.amount_view);
        codeSortIv = (ImageView) findViewById(R.id.code_sort_iv);
        numSortIv = (ImageView) findViewById(R.id.num_sort_iv);
        stockSortIv = (ImageView) findViewById(R.id.stock_sort_iv);
        amountSortIv = (ImageView) findViewById(R.id.amount_sort_iv);
        dateLayout.setOnClickListener(this);
        codeView.setOnClickListener(this);
        numView.setOnClickListener(this);
        stockView.setOnClickListener(this);
        amountView.setOnClickListener(this);
        // Starts with the count header selected and sortType 4 so the first tap on that header
        // flips it to 3; false skips the reload, because the first load starts from onCreate.
        numView.setSelected(true);
        sortType = 4;
        updateSortIndicators(false);
    }

    /**
     * Called per page with that page's rows; an empty result leaves the totals unchanged but still
     * refreshes the adapter and its load-more state.
     */
    public void appendRankList(List<Member_SalesReport> result) {
        int saleNum = Integer.parseInt(salesNumTv.getText().toString());
        // substring(1) drops the leading "¥" written by reloadData and by this method, so the text
        // must keep exactly that one-character prefix or the parse fails.
        int totalMoney = Integer.parseInt(totalMoneyTv.getText().toString().substring(1));
        if (rankList == null) {
            rankList = new ArrayList<Member_SalesReport>();
        }
        // Example: totals "10" and "¥200" plus rows with counts 3 and 5 and amounts 30 and 50
        // become "18" and "¥280".
        for (int i = 0; i < result.size(); i++) {
            Member_SalesReport bean = result.get(i);
            saleNum += bean.getSaleCount();
            totalMoney += bean.getSalesAmount();
        }
        salesNumTv.setText(saleNum + "");
        totalMoneyTv.setText("¥" + totalMoney);
        // Page 1 replaces the rows instead of adding to them, so a reload does not stack on top of
        // the old list.
        if (presenter.getPageIndex() == 1) {
            rankList.clear();
        }
        rankList.addAll(result);
        trackError(null);
    }

    @Override
    public void trackError(Object msg, String... tags) {
        super.trackError(msg, tags);
        rankAdapter.notifyDataSetChanged();
        if (rankList == null || rankList.size() <= 0) {
            rankAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        }
        if (!presenter.hasNextPage()) {
            rankAdapter.loadMoreEnd();
        } else {
            rankAdapter.loadMoreComplete();
        }
    }

    /**
     * Hides all four header arrows, then shows only the one for sortType, with odd values
     * unselected and even values selected; a value outside 1-8 leaves every arrow hidden.
     */
    public void updateSortIndicators(boolean clear) {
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
        // Passing true also restarts paging from the first page, so the list and totals are
        // rebuilt in the new order.
        if (clear) {
            reloadData();
        }
    }

    /**
     * Stops the pull-to-refresh spinner and resets the adapter's load-more state.
     */
    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        rankAdapter.loadMoreComplete();
    }

    public void setupToolbar() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setMessageText("商品销量排行");
        setTitleBackground(R.color.color_red);
    }

    public String getStartTime() {
        return startTimeTv.getText().toString().trim();
    }

    public String getEndTime() {
        return endTimeTv.getText().toString().trim();
    }

    /**
     * Opens the range dialog with the current start and end dates filled in, falling back to today
     * for an empty field.
     */
    public void showDatePicker() {
        String startDate, endDate;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            startDate = !TextUtils.isEmpty(getStartTime()) ? getStartTime() : DateUtils.formatDate(new Date().getTime());
            endDate = !TextUtils.isEmpty(getEndTime()) ? getEndTime() : DateUtils.formatDate(new Date().getTime());
            // Both strings must match yyyy-MM-dd; if either fails, the stack trace is printed and
            // no dialog appears.
            Date selectedStartDate = fmt.parse(startDate);
            Date selectedEndDate = fmt.parse(endDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedStartDate);
            int selectedStartDateYear = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, which is the form the dialog takes and gives back.
            int selectedStartDateMonth = cal.get(Calendar.MONTH);
            int selectedStartDateDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(selectedEndDate);
            int selectedEndDateYear = cal.get(Calendar.YEAR);
            int selectedEndDateMonth = cal.get(Calendar.MONTH);
            int selectedEndDateDay = cal.get(Calendar.DAY_OF_MONTH);
            DateRangeDialog datePickerDialog = new DateRangeDialog(SalesRankActivity.this, R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener() {
                @Override
                public void onDateRangeSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                                           DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                    // The zero-based month gets 1 added before padding, so month 0 and day 5 come
                    // out as "-01-05"; the new range then reloads from page 1.
                    startTimeTv.setText(startYear + "-" + DateFormatUtils.padTwoDigits(startMonthOfYear + 1) + "-" + DateFormatUtils.padTwoDigits(startDayOfMonth));
                    endTimeTv.setText(endYear + "-" + DateFormatUtils.padTwoDigits(endMonthOfYear + 1) + "-" + DateFormatUtils.padTwoDigits(endDayOfMonth));
                    reloadData();
                }
            }, selectedStartDateYear, selectedStartDateMonth, selectedStartDateDay, true, R.layout.caledar_layout_v,
                    selectedEndDateYear, selectedEndDateMonth, selectedEndDateDay);
            datePickerDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.date_layout:
                showDatePicker();
                break;
            case R.id.code_view:
                if (codeView.isSelected()) {
                    codeView.setSelected(false);
                    sortType = 1;
                } else {
                    codeView.setSelected(true);
                    sortType = 2;
                }
                updateSortIndicators(true);
                break;
            case R.id.num_view:
                if (numView.isSelected()) {
                    numView.setSelected(false);
                    sortType = 3;
                } else {
                    numView.setSelected(true);
                    sortType = 4;
                }
                updateSortIndicators(true);
                break;
            case R.id.stock_view:
                if (stockView.isSelected()) {
                    stockView.setSelected(false);
                    sortType = 5;
                } else {
                    stockView.setSelected(true);
                    sortType = 6;
                }
                updateSortIndicators(true);
                break;
            case R.id.amount_view:
                if (amountView.isSelected()) {
                    amountView.setSelected(false);
                    sortType = 7;
                } else {
                    amountView.setSelected(true);
                    sortType = 8;
                }
                updateSortIndicators(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_rank_layout);
        // Binds the views before the presenter exists; appendRankList, trackError and loadMore all
        // use the presenter, so nothing may trigger them before the next line.
        trackEvent(null);
        presenter = new SalesRankPresenter(this, this);
        presenter.init((Intent) null);
        swipeRefreshLayout.showRefreshingIndicator();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the rows only when the presenter's page index is 0, and moves the index forward by
     * one only while hasNextPage is true; the request then goes out either way with the current
     * date text and sortType.
     */
    public void loadMore() {
        if (presenter.getPageIndex() == 0) {
            rankList.clear();
        }
        if (presenter.hasNextPage()) {
            presenter.addPageIndex(1);
        }
        presenter.loadSalesReport(getStartTime(), getEndTime(), sortType);
    }

    /**
     * Zeroes the total views first, since appendRankList parses and adds to their text. It then
     * resets the presenter's paging with a page size of 30 and a total count of 1 before asking
     * for a page.
     */
    public void reloadData() {
        salesNumTv.setText("0");
        totalMoneyTv.setText("¥0");
        presenter.resetPaging();
        presenter.setPageSize(30);
        presenter.setTotalCount(1);
        loadMore();
    }
}
