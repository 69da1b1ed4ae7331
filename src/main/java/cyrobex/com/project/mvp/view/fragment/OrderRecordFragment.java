/*
 * Shows stock history records in a list with a date-range filter, bottom-of-list paging and a
 * sized header row, all driven through a StockHistoryPresenter. onActivityCreated creates the
 * presenter from the host intent; initData reads getView(), so it must run after the view exists,
 * and binds views and listeners. The presenter gets this fragment as its view and can read the
 * date texts and current adapter, while showRecords, showTitle and showTip push results back.
 * Picking a range rewrites both date texts and reloads from 0; stopping at the list end requests
 * more; tapping a row opens its storage list.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.StockRecordAdapter;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.presenter.StockHistoryPresenter;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.StorageRecordView;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.ScreenUtils;

public class OrderRecordFragment extends ToastDialogFragment implements StorageRecordView{

    private ListView recordList;
    private StockHistoryPresenter presenter;
    private LinearLayout titleLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private LinearLayout calendarLayout;
    private StockRecordAdapter adapter;
    private StorageRecordActivity activity;
    //标记是否滑动到底部
    private boolean loadingMore;

    /**
     * Gives the header the measured height of row 0 and splits the screen width into 16 units: 5
     * for operator, 4 for quantity and 7 for time. For a 1080 pixel screen a unit is 67, so the
     * widths are 335, 268 and 469, and integer division leaves 8 pixels unassigned.
     */
    private void setupHeader(LinearLayout linearLayout, ListView recordList) {
        int width = ScreenUtils.getScreenWidth(getContext());
        //将屏幕宽度分为16份
        int model = width/16;
        //将该行第一个数据用于显示操作人  第二个数据用于显示数量 最后一个数据用于显示时间
        ListAdapter adapter = recordList.getAdapter();
        if(adapter!=null){
            View view = adapter.getView(0,null,recordList);
            // measure(0,0) passes an UNSPECIFIED spec, so the row reports its natural height,
            // which the header then copies.
            view.measure(0,0);
            ScreenUtils.setSize(linearLayout, view.getMeasuredHeight(), width);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.color_red_light));
            //居中显示
            linearLayout.setGravity(Gravity.CENTER);
            for(int i=0;i<linearLayout.getChildCount();i++){
                // Every TextView child gets the white text colour, but only the three header ids
                // get a width and a label.
                if(linearLayout.getChildAt(i) instanceof TextView){
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    textView.setTextColor(getResources().getColor(R.color.color_white));
                    switch (textView.getId()){
                        case R.id.tv_head1:
                            textView.setWidth(model*5);
                            textView.setText("操作人");
                            break;
                        case R.id.tv_head2:
                            textView.setWidth(model*4);
                            textView.setText("数量");
                            break;
                        case R.id.tv_head3:
                            textView.setWidth(model*7);
                            textView.setText("时间");
                            break;
                    }
                }
            }
        }
    }

    /**
     * No arguments are set; setActivity must be called separately for getActivity2 to return
     * anything but null.
     */
    public static OrderRecordFragment newInstance() {
        OrderRecordFragment fragment = new OrderRecordFragment();
        return fragment;
    }

    @Override
    public StorageRecordActivity getActivity2() {
        return this.activity;
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData(Object data, String... args) {
        super.initData(data, args);
        recordList = (ListView) getView().findViewById(R.id.lv_record);
        titleLayout = (LinearLayout) getView().findViewById(R.id.ll_title);
        calendarLayout = (LinearLayout) getView().findViewById(R.id.ll_calender);
        startTimeView = (TextView)getView().findViewById(R.id.tv_starttime);
        endTimeView = (TextView)getView().findViewById(R.id.tv_endtime);
        /*列表项的点击事件监听*/
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped position goes straight to the adapter, so showRecords must already have
            // set it; the record's supplier and id reach the presenter under the keys SuppliersId
            // and Myid.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取点击记录  然后将对应的数据传递过去
                StockHistoryBean bean = adapter.getRecord(position);
                Map<String, String> map = new HashMap<>();
                map.put("SuppliersId",bean.getStockHistory().getSupplier());
                map.put("Myid",bean.getStockHistory().getMyId());
                presenter.openStorageList(getContext(),map);
            }
        });
        /*列表项滑动监听*/
        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The flag toggles rather than latching. With 20 rows, first 12 and 8 visible, 12+8
            // equals 20, so it becomes true; the same callback repeated turns it false.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当滑动到底时执行
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                    loadingMore = true;
                } else {
                    loadingMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_IDLE://当滑动条被拖动释放后处于这个状态  结束滑动
                        // Requests more only when scrolling stops with the last row visible. With
                        // 10 rows loaded and position 9 visible, it calls loadStockHistory(10, 10,
                        // false), the second value being the adapter's current count.
                        if (recordList.getLastVisiblePosition() == (recordList.getCount() - 1)) {
                            if(adapter!=null) {
                                presenter.loadStockHistory(10, adapter.getCount(), false);
                            }
                        }
                        if(recordList.getFirstVisiblePosition()==0){

                        }
                        break;
                    default:
                        break;
                }
            }
        });
        /*日历的点击监听*/
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String start, end;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // An empty date text falls back to the current time formatted by DateUtils, and
                // either value is then parsed as yyyy-MM-dd; a text that does not match throws
                // ParseException, which is caught below, so no dialog appears.
                start = TextUtils.isEmpty(getStartDate()) ? DateUtils.formatTime(new Date().getTime()) : getStartDate();
                end = TextUtils.isEmpty(getEndDate()) ? DateUtils.formatTime(new Date().getTime()) : getEndDate();

                Date startDate = format.parse(start);
                Date endDate = format.parse(end);

                //计算年月日
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                int sy = startCalendar.get(Calendar.YEAR);
                // Calendar months are zero-based and go to the dialog unchanged; the listener adds
                // 1 back before writing the text, so month index 2 is written as 3.
                int sm = startCalendar.get(Calendar.MONTH);
                int sd = startCalendar.get(Calendar.DAY_OF_MONTH);

                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                int ey = endCalendar.get(Calendar.YEAR);
                int em = endCalendar.get(Calendar.MONTH);
                int ed = endCalendar.get(Calendar.DAY_OF_MONTH);

                DateRangeDialog dialog = new DateRangeDialog(getContext(), R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener() {
                    // The texts are written as year-month-day so the next opening of the dialog
                    // can parse them with the same pattern, and they are set before the reload so
                    // getStartDate and getEndDate already return the chosen range.
                    @Override
                    public void onDateRangeSet(DatePicker startView, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endView, int endYear, int endMonthOfYear, int endDayOfMonth) {
                        //显示所选的起止日期
                        startTimeView.setText(startYear + "-" + DateFormatUtils.formatTwoDigits(startMonthOfYear + 1) + "-" + DateFormatUtils.formatTwoDigits(startDayOfMonth));
                        endTimeView.setText(endYear + "-" + DateFormatUtils.formatTwoDigits(endMonthOfYear + 1) + "-" + DateFormatUtils.formatTwoDigits(endDayOfMonth));
                        presenter.loadStockHistory(10,0,true);
                    }
                }, sy, sm, sd, true, R.layout.caledar_layout_v, ey, em, ed);
                dialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            }
        });
    }

    @Override
    public void showTitle(String time) {
        // The presenter's title value fills the start date text, which also makes it the start of
        // the range read by getStartDate.
        startTimeView.setText(time);
    }

    @Override
    public void showRecords(List<StockHistoryBean> records) {
        // Each call replaces the adapter with one built from the given list and rebuilds the
        // header, so the header height follows the new row 0.
        this.adapter = new StockRecordAdapter(getContext(),records);
        recordList.setAdapter(adapter);
        setupHeader(titleLayout,recordList);
    }

    public void setActivity(StorageRecordActivity storageRecordActivity){
        this.activity = storageRecordActivity;
    }

    @Override
    public void showTip(String time) {
        // Fills the end date text, which getEndDate and the next opening of the dialog read back.
        endTimeView.setText(time);
    }

    @Override
    public String getStartDate() {
        // Trimmed text; an empty result is what the calendar click treats as having no start date.
        return startTimeView.getText().toString().trim();
    }

    @Override
    public String getEndDate() {
        return endTimeView.getText().toString().trim();
    }

    @Override
    public StockRecordAdapter getStockConfig() {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because getActivity() is needed for the intent passed to init.
        this.presenter = new StockHistoryPresenter(this,this);
        presenter.init(getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates directly without calling super, so BaseFragment's setupView call and loading
        // dialog, and the worker thread started in HandlerFragment.setupView, do not run for this
        // fragment.
        return inflater.inflate(R.layout.fragment_record_order, container, false);
    }
}
