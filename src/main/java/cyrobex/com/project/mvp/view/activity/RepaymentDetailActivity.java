/*
 * Lists repayment, debt or refund history (picked by the "type" extra: 0, 1 or 2) for a date
 * range, sorted by amount or date, with pull-to-refresh and paged loading. onCreate reads the
 * type, binds views through trackEvent, and only then creates the OrderListPresenter. refreshData
 * resets paging and calls loadMore, which asks the presenter for records. Results come back in
 * trackValues as JSON and are parsed into the list for the current type. trackError finishes by
 * refreshing the adapter, the empty view and the load-more state. The three lists exist side by
 * side, but only the one matching listType is shown or filled.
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
import cyrobex.com.project.adapter.DebtHistoryAdapter;
import cyrobex.com.project.adapter.RefundHistoryAdapter;
import cyrobex.com.project.adapter.RepaymentHistoryAdapter;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.mvp.presenter.OrderListPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.AutoSwipeRefreshLayout;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;

/**经营数据明细*/
public class RepaymentDetailActivity extends TitleActivity{

    private TextView totalNumView;
    private TextView titleView;
    private View amountView;
    private View dateView;
    private View typeView;
    private ImageView amountSortIcon;
    private ImageView dateSortIcon;
    private AutoSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter listAdapter;
    private List<Store_CustomerRepaymentHistory> repaymentList;
    private List<Store_CustomerDebtHistory> debtList;
    private List<Store_CustomerRefundHistory> refundList;
    private OrderListPresenter presenter;

    private View dateLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * 1 and 2 sort by amount, 3 and 4 by date; within each pair the second value draws the icon as
     * selected. The value is passed unchanged to presenter.loadRecords.
     */
    private int sortState = 2;// 排序状态 1、2 金额  3、4 时间 默认2
    /**
     * Set only in onCreate, before trackEvent; it decides the title, adapter, list and type column
     * for the whole life of the screen.
     */
    private int listType = 0;//0:还款   1：欠款   2：退款


    @Override
    public void trackEvent(Object some, String... error) {
        super.trackEvent(some, error);
        setupTitleBar();
        dateLayout = findViewById(R.id.date_layout);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        // With an empty end field the range defaults to today; start and end get the same value,
        // so the first query covers one day.
        String date = !TextUtils.isEmpty(getEndTime()) ? getEndTime() : DateUtils.formatDate(new Date().getTime());
        startTimeView.setText(date);
        endTimeView.setText(date);

        totalNumView = (TextView) findViewById(R.id.total_num_tv);
        titleView = (TextView) findViewById(R.id.refund_title_tv);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.color_red);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        repaymentList = new ArrayList<Store_CustomerRepaymentHistory>();
        refundList = new ArrayList<Store_CustomerRefundHistory>();
        debtList = new ArrayList<Store_CustomerDebtHistory>();

        // The header label and adapter both follow listType; all three adapters use
        // detail_item_layout.
        if(listType == 0){
            titleView.setText("还款额");
            listAdapter = new RepaymentHistoryAdapter(this,R.layout.detail_item_layout,repaymentList);
        }else if(listType == 1){
            titleView.setText("欠款额");
            listAdapter = new DebtHistoryAdapter(this,R.layout.detail_item_layout,debtList);
        }else if(listType == 2){
            titleView.setText("退单额");
            listAdapter = new RefundHistoryAdapter(this,R.layout.detail_item_layout,refundList);
        }
        recyclerView.setAdapter(listAdapter);

        listAdapter.setEnableLoadMore(true);
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The load is posted 50 ms later rather than run inside the adapter's callback.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 50L);
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        amountView = findViewById(R.id.amount_view);
        amountSortIcon = (ImageView) findViewById(R.id.amount_sort_iv);
        dateView = findViewById(R.id.date_view);
        dateSortIcon = (ImageView) findViewById(R.id.date_sort_iv);
        typeView = findViewById(R.id.type_view);
        // The debt list hides the type column.
        if(listType == 1){
            typeView.setVisibility(View.GONE);
        }

        dateLayout.setOnClickListener(this);
        dateView.setOnClickListener(this);
        amountView.setOnClickListener(this);

        // Passing false only draws the initial icon; no request is made here.
        updateSortIcons(false);
    }

    @Override
    public void trackValues(Object... values) {
        super.trackValues(values);
        // Every response clears the loading indicators first, even one that carries no data.
        hideLoading();
        swipeLayout.setRefreshing(false);
        listAdapter.loadMoreComplete();
        // The lists are recreated if null, so the clears and addAll calls below have a list to
        // work on.
        if(repaymentList == null){
            repaymentList = new ArrayList<Store_CustomerRepaymentHistory>();
        }
        if(debtList == null){
            debtList = new ArrayList<Store_CustomerDebtHistory>();
        }
        if(refundList == null){
            refundList = new ArrayList<Store_CustomerRefundHistory>();
        }
        // When the presenter is on page 1, the old results are dropped and the new ones replace
        // them; on any other page they are appended.
        if(presenter.getPageIndex() == 1){
            repaymentList.clear();
            refundList.clear();
            debtList.clear();
        }
        if(values != null && values.length > 0){
            // values[0] is expected to be a JSON string with TotalCount and Records; a cast or
            // parse failure lands in the catch block and shows a toast.
            String str = (String) values[0];
            try {
                JSONObject object = new JSONObject(str);
                int count = object.getInt("TotalCount");
                // TotalCount is stored in the presenter for paging and shown in the counter.
                presenter.setTotalCount(count);
                totalNumView.setText(count+"");


                String jsonStr = object.getString("Records");

                // Records is parsed with Gson into the model type for the current listType and
                // appended only if it is non-empty.
                if(listType == 0){
                    List<Store_CustomerRepaymentHistory> list = new Gson().fromJson(jsonStr,new TypeToken<List<Store_CustomerRepaymentHistory>>(){}.getType());
                    if(list != null && list.size() > 0){
                        repaymentList.addAll(list);
                    }
                }else if(listType == 1){
                    List<Store_CustomerDebtHistory> list = new Gson().fromJson(jsonStr,new TypeToken<List<Store_CustomerDebtHistory>>(){}.getType());
                    if(list != null && list.size() > 0){
                        debtList.addAll(list);
                    }
                }else if(listType == 2){
                    List<Store_CustomerRefundHistory> list = new Gson().fromJson(jsonStr,new TypeToken<List<Store_CustomerRefundHistory>>(){}.getType());
                    if(list != null && list.size() > 0){
                        refundList.addAll(list);
                    }
                }
            } catch (Exception e) {
               showToast("数据异常,请稍后重试");
            }
            // Reused to refresh the adapter, empty view and load-more footer, also after a parse
            // failure.
            trackError(null);
        }
    }


    @Override
    public void trackError(Object error, String... errorParams) {
        super.trackError(error, errorParams);
        // Runs after both success and failure; the adapter is told to redraw before the empty
        // check.
        listAdapter.notifyDataSetChanged();
        boolean isEmpty = false;
        if(listType == 0){
            if(repaymentList == null || repaymentList.size() <= 0){
                isEmpty = true;
            }
        }else if(listType == 1){
            if(debtList == null || debtList.size() <= 0){
                isEmpty = true;
            }
        }else if(listType == 2){
            if(refundList == null || refundList.size() <= 0){
                isEmpty = true;
            }
        }
        if(isEmpty){
            listAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout,null));
        }

        // loadMoreEnd stops further load-more requests and shows the end footer; otherwise the
        // footer is reset so another scroll can trigger loadMore.
        if(!presenter.hasNextPage()){
            listAdapter.loadMoreEnd();
        }else{
            listAdapter.loadMoreComplete();
        }
    }


    /**更新排序图标*/
    public void updateSortIcons(boolean reload){
        dateSortIcon.setVisibility(View.INVISIBLE);
        amountSortIcon.setVisibility(View.INVISIBLE);
        // Only the icon of the active column is visible; its selected state marks the second value
        // of the pair (2 or 4).
        if(sortState == 1){
            amountSortIcon.setVisibility(View.VISIBLE);
            amountSortIcon.setSelected(false);
        }else if(sortState == 2){
            amountSortIcon.setVisibility(View.VISIBLE);
            amountSortIcon.setSelected(true);
        }else if(sortState == 3){
            dateSortIcon.setVisibility(View.VISIBLE);
            dateSortIcon.setSelected(false);
        }else if(sortState == 4){
            dateSortIcon.setVisibility(View.VISIBLE);
            dateSortIcon.setSelected(true);
        }
        // Passing true reloads through refreshData with the new sortState.
        if(reload){
            refreshData();
        }
    }





    /**标题栏*/
    public void setupTitleBar(){
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        if(listType == 0){
            setMessageText("还款明细");
        }else if(listType == 1){
            setMessageText("欠款明细");
        }else if(listType == 2){
            setMessageText("退单明细");
        }
        setTitleBackground(R.color.color_red);
    }

    /**
     * The text fields double as the query range; loadMore reads them on each request, in the
     * yyyy-MM-dd form written by showDatePicker.
     */
    public String getStartTime(){
        return startTimeView.getText().toString().trim();
    }
    public String getEndTime(){
        return endTimeView.getText().toString().trim();
    }

    public void showDatePicker(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Empty fields fall back to today so that parsing has a value.
            String strSrartTime = !TextUtils.isEmpty(getStartTime()) ? getStartTime() : DateUtils.formatDate(new Date().getTime());
            String strEndTime = !TextUtils.isEmpty(getEndTime()) ? getEndTime() : DateUtils.formatDate(new Date().getTime());


            // Text that does not match yyyy-MM-dd throws ParseException, which is only printed,
            // and no dialog appears.
            Date startDate = sdf.parse(strSrartTime);
            Date endDate = sdf.parse(strEndTime);
            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            int startYear = startCalendar.get(Calendar.YEAR);
            // Calendar months count from 0, as DatePicker months do, so they are passed to the
            // dialog unchanged.
            int startMonth = startCalendar.get(Calendar.MONTH);
            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            int endYear = endCalendar.get(Calendar.YEAR);
            int endMonth = endCalendar.get(Calendar.MONTH);
            int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            DateRangeDialog dialog = new DateRangeDialog(this, R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener(){
                @Override
                public void onDateRangeSet(DatePicker startPicker, int startYear, int startMonth, int startDayOfMonth, DatePicker endPicker, int endYear, int endMonth, int endDayOfMonth) {
                    showLoading();
                    // The picker month is 0-based, hence the +1: month index 0 is written as month
                    // 1.
                    startTimeView.setText(startYear+"-"+ DateFormatUtils.formatTwoDigits((startMonth + 1))+"-"+DateFormatUtils.formatTwoDigits(startDayOfMonth));
                    endTimeView.setText(endYear+"-"+DateFormatUtils.formatTwoDigits((endMonth + 1))+"-"+DateFormatUtils.formatTwoDigits(endDayOfMonth));

                    // A new range restarts paging through refreshData.
                    refreshData();
                }
            }, startYear, startMonth, startDay, true, R.layout.caledar_layout_v, endYear, endMonth, endDay);
            dialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**上拉加载更多*/
    public void loadMore(){
        // At page index 0 the lists are cleared before the request.
        if(presenter.getPageIndex() == 0){
            repaymentList.clear();
            refundList.clear();
            debtList.clear();
        }
        // The page advances only while the presenter reports more pages, but the request is sent
        // either way with the current range, sort and type.
        if(presenter.hasNextPage()){
            presenter.addPageIndex(1);
        }
        presenter.loadRecords(getStartTime(),getEndTime(),sortState,listType);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.amount_view:
                // From the default 2, an amount tap finds the icon selected and picks 1, and the
                // next tap picks 2 again. A first date tap picks 4, since the date icon starts
                // unselected. An icon keeps its selected state while hidden, so returning to a
                // column resumes its toggle.
                if(amountSortIcon.isSelected()){
                    sortState = 1;
                }else{
                    sortState = 2;
                }
                updateSortIcons(true);
                break;
            case R.id.date_view:
                if(dateSortIcon.isSelected()){
                    sortState = 3;
                }else{
                    sortState = 4;
                }
                updateSortIcons(true);
                break;
            case R.id.date_layout:
                showDatePicker();
                break;
                default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repayment_detail_layout);
        Intent intent = getIntent();
        if(intent != null){
            // Must be read before trackEvent, which picks the title and adapter from it.
            listType = intent.getIntExtra("type",0);
        }
        // Called right after setContentView and before the presenter exists, so it only binds
        // views and listeners; the listeners use the presenter later.
        trackEvent(null);
        presenter = new OrderListPresenter(this);
        presenter.init((Intent) null);

        // The refresh indicator is shown once the presenter exists.
        swipeLayout.showRefreshingIndicator();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and dropped before the base teardown.
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }


    /**刷新数据*/
    public void refreshData(){
        // Resets the counter and paging, with a page size of 30. The total count is set to 1
        // before loadMore, which advances the page only when presenter.hasNextPage() holds.
        totalNumView.setText("0");
        presenter.resetPaging();
        presenter.setPageSize(30);
        presenter.setTotalCount(1);
        loadMore();
    }
}
