/*
 * Shows a clerk sales report for a chosen date range, grouped by day (search type 1) or by month
 * (2). trackEvent binds the views and fills both date labels, defaulting to today. Tapping the
 * title opens a popup that switches the grouping, and tapping either date opens one range dialog.
 * Both changes drop the adapter, reset the page index to 1 and call reload. reload either asks the
 * presenter for the day or month report or, when loading is off, reads a page with loadSalesPage
 * and hands it to showSales, which builds a fresh adapter after each reset and appends later
 * pages.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.MemberSaleAdapter;
import cyrobex.com.project.mvp.model.MemberSaleBean;
import cyrobex.com.project.mvp.presenter.MemberSalesReportPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MemberSaleView;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;

/**
 * 店员销售明细
 */
public class MemberSaleActivity extends TitleActivity implements MemberSaleView {

    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView memberTv;
    private TextView saleCountTv;
    private TextView saleTotalTv;
    private MemberSalesReportPresenter presenter;
    private MemberSaleAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The popup is anchored to the given view, and the title text of the chosen item selects the
     * grouping.
     */
    private void showPopupMenu(View view){
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(this,view);
        // 获取布局文件
        popupMenu.getMenuInflater().inflate(R.menu.menu_member_sale,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Dropping the adapter makes the next showSales build a new one from its list
                // instead of appending to the old rows.
                String tittle = menuItem.getTitle().toString();
                /**清空数据源**/
                adapter = null;
                presenter.setPageIndex(1);
                // A title other than the two grouping items leaves the search type unchanged but
                // still reloads page 1.
                if (tittle.equals("按天统计")){
                    presenter.setSearchType(1);//按天
                    setMessageText("按天统计");
                } else if(tittle.equals("按月统计")){
                    presenter.setSearchType(2);//按月
                    setMessageText("按月统计");
                }
                reload();
                // Returns false, so the click is reported as not consumed.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        popupMenu.show();
    }

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        memberTv = (TextView) findViewById(R.id.tv_member);
        startTimeTv = (TextView) findViewById(R.id.start_time);
        endTimeTv = (TextView) findViewById(R.id.end_time);
        saleCountTv = (TextView) findViewById(R.id.tv_member_salecount_total);
        saleTotalTv = (TextView) findViewById(R.id.tv_member_sale_total);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        // On the first bind the labels hold their layout text; if that is empty, today's date from
        // DateUtils.formatDate is used, so both ends default to the same day.
        String startTime = !TextUtils.isEmpty(getStartDate()) ? getStartDate() : DateUtils.formatDate(new Date().getTime());
        String endTime = !TextUtils.isEmpty(getEndDate()) ? getEndDate() : DateUtils.formatDate(new Date().getTime());
        startTimeTv.setText(startTime);
        endTimeTv.setText(endTime);
        initTitleBar6();
    }

    @Override
    public void showCount(String text) {
        // showCount writes into the member label, while showSaleTip writes into the sale-count
        // label.
        memberTv.setText(text);
    }

    @Override
    public void showTotal(String text) {
        saleTotalTv.setText(text);
    }

    @Override
    public void showSales(List<MemberSaleBean> list) {
        // A null adapter, on first use or after a grouping or date change, is replaced by a new
        // one that holds list; otherwise list is appended and the adapter is notified.
        if (adapter == null){
            adapter = new MemberSaleAdapter(R.layout.statistics_item_layout,list,this);
            adapter.setEnableLoadMore(true);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.getPageIndex() == 0){
                                adapter.getData().clear();
                            }
                            if (presenter.hasNextPage()){
                                presenter.addPageIndex(1);
                                // Load-more advances the page and calls reload, so the next page
                                // comes through the same day, month or local branch as the first
                                // page.
                                reload();
                                postEmptyToMain(9);
                            }
                        }
                    },1000);
                }
            });
            recyclerView.setAdapter(adapter);
        }else {
            adapter.getData().addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSaleTip(String description) {
        saleCountTv.setText(description);
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what){
            case 9:
                // Message 9 settles load-more: the adapter is ready again while pages remain, and
                // finished otherwise.
                if (presenter.hasNextPage()){
                    adapter.loadMoreComplete();
                }else {
                    adapter.loadMoreEnd();
                }
                break;
        }
    }

    public void initTitleBar6() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setSectionTitleVisible(View.VISIBLE);
        if (presenter.getSearchType() == 1){
            setMessageText("按天统计");
        } else if(presenter.getSearchType() == 2){
            setMessageText("按月统计");
        }
        setTitleBackground(R.color.color_red);

    }


    public void showDatePicker(){
        // The label dates are parsed in yyyy-MM-dd form; text in another form throws
        // ParseException, whose stack trace is printed, and no dialog is shown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String startTimeStr = !TextUtils.isEmpty(getStartDate()) ? getStartDate() : DateUtils.formatDate(new Date().getTime());
            String endTimeStr = !TextUtils.isEmpty(getEndDate()) ? getEndDate() : DateUtils.formatDate(new Date().getTime());
            Date startTime = format.parse(startTimeStr);
            Date endTime = format.parse(endTimeStr);
            // One Calendar is reused: the start fields are read first, then it is reset to the end
            // date. Calendar.MONTH is zero-based, so March yields 2.
            Calendar selectStMonthTime = Calendar.getInstance();
            selectStMonthTime.setTime(startTime);
            int startYear = selectStMonthTime.get(Calendar.YEAR);
            int startMonth = selectStMonthTime.get(Calendar.MONTH);
            int startDay = selectStMonthTime.get(Calendar.DAY_OF_MONTH);
            selectStMonthTime.setTime(endTime);
            int endYear = selectStMonthTime.get(Calendar.YEAR);
            int endMonth = selectStMonthTime.get(Calendar.MONTH);
            int endDay = selectStMonthTime.get(Calendar.DAY_OF_MONTH);
            DateRangeDialog dateDialog = new DateRangeDialog(this, R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener() {
                @Override
                public void onDateRangeSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                    // The dialog's month is zero-based, so 1 is added before
                    // DateFormatUtils.padZero, e.g. month index 2 becomes 3.
                    startTimeTv.setText(startYear + "-" + DateFormatUtils.padZero(startMonthOfYear + 1) + "-" + DateFormatUtils.padZero(startDayOfMonth));
                    endTimeTv.setText(endYear + "-" + DateFormatUtils.padZero(endMonthOfYear + 1) + "-" + DateFormatUtils.padZero(endDayOfMonth));
                    /**清空数据源**/
                    presenter.setPageIndex(1);
                    adapter = null;
                    // A range whose start and end both equal the text of DateUtils.getToday()
                    // turns loading off, so reload reads the local page; any other range turns
                    // loading on, and reload requests the day or month report.
                    if (startTimeTv.getText().toString().equals(endTimeTv.getText().toString()) && startTimeTv.getText().toString().equals(DateUtils.getToday())) {
                        presenter.setLoading(false);
                        reload();
                    } else {
                        presenter.setLoading(true);
                        reload();
                    }
                }
            }, startYear, startMonth, startDay, true, R.layout.caledar_layout_v, endYear, endMonth, endDay);
            dateDialog.show();
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * getStartDate and getEndDate read the labels' trimmed text, so the labels alone hold the
     * chosen range.
     */
    @Override
    public String getStartDate(){
        return startTimeTv.getText().toString().trim();
    }
    @Override
    public String getEndDate(){
        return endTimeTv.getText().toString().trim();
    }

    public void reload(){
        // With loading on, the day or month report is requested and nothing is passed to showSales
        // here, and a search type other than 1 or 2 loads nothing; with loading off, one page of
        // size getPageSize3 is read and shown.
        if(presenter.isLoading()){
            if (presenter.getSearchType() == 1){
                presenter.loadOrderReport();
            } else if(presenter.getSearchType() == 2){
                presenter.loadMonthOrderReport();
            }
        }else {
            List<MemberSaleBean> list = presenter.loadSalesPage(presenter.getPageIndex(),presenter.getPageSize3());
            showSales(list);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.commomtitle_message_tv:
                // The popup is anchored to the inherited messageText view.
                showPopupMenu(messageText);
                break;
            case R.id.start_time:
                // Both date labels open the same range dialog.
                showDatePicker();
                break;
            case R.id.end_time:
                showDatePicker();
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sale);
        presenter = new MemberSalesReportPresenter(this,this);
        presenter.init(getIntent());
    }
}
