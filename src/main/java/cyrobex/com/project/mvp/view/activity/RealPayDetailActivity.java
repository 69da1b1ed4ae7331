/*
 * Shows a paged, filterable list of orders for a date range, with the total count shown above the
 * list. trackEvent builds the views, sets both dates to one day, and wires pull-to-refresh,
 * load-more and the date field. Those actions, and the filter dialog opened from the title, end in
 * refreshData or loadData, which advance OrderListPresenter's paging and call loadOrders with the
 * dates and keyword. Results arrive in trackValues, which parses the JSON, appends records to the
 * list the adapter shares, and then calls trackError to redraw the list and set the load-more
 * state.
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.OrderListAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.presenter.OrderListPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.AutoSwipeRefreshLayout;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.mvp.view.widget.FilterDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;

/**
 * 实际收款明细
 */
public class RealPayDetailActivity extends TitleActivity {


    private AutoSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * This same list object is given to the adapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<Base_Order> orderList;
    private TextView totalNumText;
    private OrderListPresenter presenter;
    private View dateLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Keyword chosen in the filter dialog and sent with every load. It starts empty, meaning no
     * keyword.
     */
    private String filterKeyword = "";
    private FilterDialog filterDialog;


    @Override
    public void trackEvent(Object sender, String... args) {
        super.trackEvent(sender, args);
        initToolbar();
        dateLayout = findViewById(R.id.date_layout);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);

        // Both date fields start on the same day: the end field's text from the layout if it has
        // any, otherwise today's date from DateUtils.
        String theDay = !TextUtils.isEmpty(getEndTime()) ? getEndTime() : DateUtils.formatDate(new Date().getTime());
        startTimeText.setText(theDay);
        endTimeText.setText(theDay);


        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.color_red);


        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);


        totalNumText = findViewById(R.id.total_num_tv);

        orderList = new ArrayList<>();
        adapter = new OrderListAdapter(this, R.layout.real_pay_item_layout, orderList);
        recyclerView.setAdapter(adapter);

        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A load-more request runs loadData 50 ms later, which moves the presenter to its
                // next page.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 50);
            }
        });
        // 监听刷新
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Pulling to refresh restarts the query from the first page.
                        refreshData();
                    }
                });


        dateLayout.setOnClickListener(this);
    }

    @Override
    public void trackValues(Object... values) {
        super.trackValues(values);

        hideLoading();

        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();

        if (orderList == null) orderList = new ArrayList<>();

        // Page index 1 marks the first page of a fresh query, so earlier rows are dropped before
        // the new ones are added.
        if (presenter.getPageIndex() == 1) {
            orderList.clear();
        }
        if (values != null && values.length > 0) {
            String value = (String) values[0];
            try {
                JSONObject obj = new JSONObject(value);
                // The total is stored for the presenter's paging and shown as the count.
                int count = obj.getInt("TotalCount");
                presenter.setTotalCount(count);
                totalNumText.setText(count + "");
                String records = obj.getString("Records");
                List<Base_Order> tempList = new Gson().fromJson(records, new TypeToken<List<Base_Order>>() {
                }.getType());
                if (tempList != null && tempList.size() > 0) {
                    orderList.addAll(tempList);
                }

            } catch (Exception e) {
                // On malformed data the toast appears, and the list keeps only the rows it held
                // before the failure.
                showToast("数据异常,请稍后重试");
            }
            // Redrawing and the load-more state are left to trackError. When no values arrive,
            // this line is never reached.
            trackError(null);
        }
    }

    @Override
    public void trackError(Object sender, String... args) {
        super.trackError(sender, args);

        // Redraws the list, shows the empty layout when it has no rows, and ends load-more once
        // the presenter reports no next page.
        adapter.notifyDataSetChanged();

        if (orderList == null || orderList.size() == 0) {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
            adapter.setEmptyView(emptyView);
        }

        if (!presenter.hasNextPage()) adapter.loadMoreEnd();
        else adapter.loadMoreComplete();

    }

    /**
     * Both dates are trimmed text and are sent to the presenter as the query range.
     */
    public String getStartTime() {
        return startTimeText.getText().toString().trim();
    }

    public String getEndTime() {
        return endTimeText.getText().toString().trim();
    }

    public void initToolbar() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setRightText("筛选");
        setMessageText("实际收款");
        setTitleBackground(R.color.color_red);

    }

    /**
     * Clears the list when the page index reads 0, moves one page forward when the presenter
     * reports a next page, and then requests orders for the current dates and keyword.
     */
    public void loadData() {
        if (presenter.getPageIndex() == 0)
            orderList.clear();
        if (presenter.hasNextPage()) presenter.addPageIndex(1);

        presenter.loadOrders(getStartTime(), getEndTime(), filterKeyword);

    }

    public void refreshData() {
        // Zeroes the shown count, resets paging, and sets a page size of 30 and a provisional
        // total of 1. That total stays until trackValues stores the real TotalCount.
        totalNumText.setText("0");
        presenter.resetPaging();
        presenter.setPageSize(30);
        presenter.setTotalCount(1);
        loadData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:
                // A new dialog is built on each click and pre-filled with the current keyword.
                // Confirming it stores the new keyword and reloads from the first page.
                filterDialog = new FilterDialog(this);
                filterDialog.setup(filterKeyword, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                        showLoading();
                        filterKeyword = filterDialog.getKeyword();
                        refreshData();
                    }
                });
                filterDialog.show();
                break;
            case R.id.date_layout:
                showDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_pay_detail_layout);
        // trackEvent runs before the presenter exists, and the listeners it registers call into
        // the presenter, which is created just below.
        trackEvent(null);

        presenter = new OrderListPresenter(this);
        presenter.init((Intent) null);

        refreshLayout.showRefreshingIndicator();


    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    public void showDatePicker() {

        // Both dates are parsed as yyyy-MM-dd, with today as the fallback. Calendar months count
        // from 0 and are passed to DateRangeDialog unchanged.
        SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd");

        try {

            String strDate = !TextUtils.isEmpty(getStartTime()) ? getStartTime() : DateUtils.formatDate(new Date().getTime());
            String strDate1 = !TextUtils.isEmpty(getEndTime()) ? getEndTime() : DateUtils.formatDate(new Date().getTime());

            Date enddate = template.parse(strDate);
            Date enddate1 = template.parse(strDate1);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(enddate);
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            int startday = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(enddate1);
            int endYear = calendar.get(Calendar.YEAR);
            int endMonth = calendar.get(Calendar.MONTH);
            int endday = calendar.get(Calendar.DAY_OF_MONTH);

            // 弹出对话框
            new DateRangeDialog(this, R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener() {

                @Override
                public void onDateRangeSet(DatePicker view, int year, int month, int dayOfMonth, DatePicker view1, int yearEnd, int monthEnd, int dayOfMonthEnd) {

                    showLoading();
                    // The picker reports months counting from 0, so month + 1 turns a picker month
                    // of 0 into 1 before it is written back. The range is then reloaded from the
                    // first page.
                    startTimeText.setText(year + "-" + DateFormatUtils.padTwoDigits(month + 1) + "-" + DateFormatUtils.padTwoDigits(dayOfMonth));
                    endTimeText.setText(yearEnd + "-" + DateFormatUtils.padTwoDigits(monthEnd + 1) + "-" + DateFormatUtils.padTwoDigits(dayOfMonthEnd));
                    refreshData();
                }
            }, startYear, startMonth, startday, true, R.layout.caledar_layout_v, endYear, endMonth, endday).show();

        } catch (ParseException e) {
            // If either date fails to parse, the dialog is not shown.
            e.printStackTrace();
        }

    }


}
