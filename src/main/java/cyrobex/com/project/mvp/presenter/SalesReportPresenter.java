/*
 * Builds today's sales report for one member or for the whole store, chosen by the "type" extra of
 * the launching intent. init reads that intent, sets up paging, counts today's local rows and
 * shows today's summed quantity and amount. The query methods read today's rows from the local
 * LitePal tables, grouped by product code and joined with summed stock, and return one page as
 * entity objects. The fetch methods send a report request to the server instead, and the inner
 * callback decodes the reply, adds it to running totals and pushes the rows to the report view.
 * Every local query uses the day string captured when the presenter was created.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.database.Store_SalesReport;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.OrderListView;
import cyrobex.com.project.utils.ClassType;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 销售报表(用户)页业务处理类
 */
public class SalesReportPresenter extends BasePresenter {
    /**
     * The activity is used for toasts, string resources, event tracking, the device id, and as the
     * request context; release sets it to null.
     */
    private TitleActivity view;
    /**
     * Receives rows, totals and refresh signals, and supplies the start and end dates sent with
     * remote requests.
     */
    private OrderListView reportView;
    /**
     * Created once per presenter, so its sale totals carry over from one response to the next.
     */
    private ReportCallback callback = new ReportCallback();
    /**
     * Set from the intent extra "type" and defaults to 1; any value other than 1 or 2 makes init
     * and loadSummary skip counting and the summary.
     */
    private int type=1;//1 查单个用户。  2查全店用户.
    private String memberId;
    private boolean reloading = false;
    private int totalCount2 = 0;
    private double totalAmount = 0;
    /**
     * Computed once at construction. Every day filter appends " 00:00:00" and " 23:59:59" to it,
     * so a presenter kept past midnight still queries the earlier day.
     */
    String today=DateUtils.getToday();

    public SalesReportPresenter(TitleActivity view, OrderListView reportView) {
        this.view = view;
        this.reportView = reportView;
    }

    public int getType() {
        return type;
    }

    //统计某会员当日的销售记录数
    public int countMemberSales(String memberId){
        if (!TextUtils.isEmpty(memberId)){
            return DataSupport.where("MemberId = ? and CreateDate between ? and ?",
                    memberId,today + " 00:00:00",today + " 23:59:59").count(Member_SalesReport.class);
        }else
        return 0;
    }

    //按产品编码分组，按当日日期、商户Id查询全店的产品销售情况
    public List queryStoreReports(int page, int psize, int order){

        StringBuffer sqlSB=new StringBuffer();
        sqlSB.append("select a.MyId,a.ProductCode,sum(a.SalesAmount) SalesAmount,sum(a.SaleCount) SaleCount," +
                "a.StoreId,a.CreateDate,ifnull(b.stock,0) as stock from Member_SalesReport a left join (select productcode,sum(stock) stock from product_stock group by productcode) b " +
                "on a.productcode=b.productcode ")
        .append("where a.StoreId = ? and a.CreateDate between ? and ? ")
        .append("GROUP BY a.ProductCode ");
        // Codes 1 to 8 sort by product code, quantity, stock and amount, each ascending then
        // descending; any other code falls back to amount descending, the same as 8.
        switch (order){
            case 1:
                sqlSB.append("order by a.ProductCode asc ");
                break;
            case 2:
                sqlSB.append("order by a.ProductCode desc ");
                break;
            case 3:
                sqlSB.append("order by SaleCount asc ");
                break;
            case 4:
                sqlSB.append("order by SaleCount Desc ");
                break;
            case 5:
                sqlSB.append("order by stock asc ");
                break;
            case 6:
                sqlSB.append("order by stock desc ");
                break;
            case 7:
                sqlSB.append("order by SalesAmount asc ");
                break;
            case 8:
                sqlSB.append("order by SalesAmount Desc ");
                break;
            default:
                sqlSB.append("order by SalesAmount Desc ");
                break;
        }
        // Limit and offset are inlined as integers by String.format, while the store id and the
        // two day bounds are bound as ? parameters in that order.
        sqlSB.append("limit %d offset %d ");
        String originSQL=sqlSB.toString();
        // Example: page 3 with psize 30 gives limit 30 offset 60; page 1 gives offset 0.
        String sqlString=String.format(originSQL,psize,(page-1)*psize);
        Cursor c =DataSupport.findBySQL(sqlString,KeyboardUtils.getLoginInfo().getStoreId(),
                today + " 00:00:00",today + " 23:59:59");
        List<Store_SalesReport> list=new ArrayList<>();
        Store_SalesReport report;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()){
            report =new Store_SalesReport();
            // Column indices follow the order of the select list, so any change to the select must
            // be matched here.
            report.setMyId(c.getString(0));
            report.setProductCode(c.getString(1));
            report.setSalesAmount(c.getDouble(2));
            report.setSaleCount(c.getInt(3));
            report.setStoreId(c.getString(4));
            report.setCreateDate(c.getString(5));
            report.setStock(c.getInt(6));
            list.add(report);
            c.moveToNext();
        }
        c.close();
        // The view is told to refresh once the list is built, before the caller receives it.
        reportView.refreshOrders();
        return list;
    }

    //按产品编码分组，按当日日期、会员Id查询产品对应的销售数和销售金额
    public List queryMemberReports(int page, int psize,String memberId, int order){
        StringBuffer sqlSB=new StringBuffer();
        sqlSB.append("select a.MyId,a.MemberId,a.ProductCode,sum(a.SalesAmount) SalesAmount,sum(a.SaleCount) SaleCount," +
                "a.StoreId,a.CreateDate,ifnull(b.stock,0) as stock from Member_SalesReport a left join (select productcode,sum(stock) stock from product_stock group by productcode) b " +
                "on a.productcode = b.productcode ")
                .append("where a.MemberId = ? and a.CreateDate between ? and ? ")
                .append("GROUP BY a.ProductCode ");
        switch (order){
            case 1:
                sqlSB.append("order by a.ProductCode asc ");
                break;
            case 2:
                sqlSB.append("order by a.ProductCode desc ");
                break;
            case 3:
                sqlSB.append("order by SaleCount asc ");
                break;
            case 4:
                sqlSB.append("order by SaleCount Desc ");
                break;
            case 5:
                sqlSB.append("order by stock asc ");
                break;
            case 6:
                sqlSB.append("order by stock desc ");
                break;
            case 7:
                sqlSB.append("order by SalesAmount asc ");
                break;
            case 8:
                sqlSB.append("order by SalesAmount Desc ");
                break;
            default:
                sqlSB.append("order by SalesAmount Desc ");
                break;
        }
        sqlSB.append("limit %d offset %d ");
        String originSQL=sqlSB.toString();
        String sqlString=String.format(originSQL,psize,(page-1)*psize);
        Cursor c =DataSupport.findBySQL(sqlString,memberId,
                today + " 00:00:00",today + " 23:59:59");
        List<Member_SalesReport> list=new ArrayList<>();
        Member_SalesReport report;
        c.moveToFirst();
        while (!c.isAfterLast()){
            report =new Member_SalesReport();
            report.setMyId(c.getString(0));
            report.setMemberId(c.getInt(1));
            report.setProductCode(c.getString(2));
            report.setSalesAmount(c.getDouble(3));
            report.setSaleCount(c.getInt(4));
            report.setStoreId(c.getString(5));
            report.setCreateDate(c.getString(6));
            report.setStock(c.getInt(7));
            list.add(report);
            c.moveToNext();
        }
        c.close();
        reportView.refreshOrders();
        return list;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        onNewIntent(intent);
        resetPaging();
        setPageIndex(0);
        setPageSize(30);
        view.trackEvent(null, type+"");
        if (type==1){
            // Uses memberId from the intent; if that extra was absent the count is 0.
            setTotalCount(countMemberSales(memberId));
        }else if (type==2){
            setTotalCount(countStoreSales(KeyboardUtils.getLoginInfo().getStoreId()));
        }
        loadSummary();
    }
    public void setReloading(boolean value) {
        reloading = value;
    }
    //统计本店当日的销售记录数
    public int countStoreSales(String storeId){
        if (!TextUtils.isEmpty(storeId)){
            return DataSupport.where("StoreId = ? and CreateDate between ? and ?",
                    storeId,today + " 00:00:00",today + " 23:59:59").count(Store_SalesReport.class);
        }else
            return 0;
    }

    /**
     * Runs two separate sum queries for today, one for SaleCount and one for SalesAmount. The
     * count string goes to showEmpty and the amount string to showError. Example: rows with counts
     * 2 and 3 and amounts 10.0 and 5.5 give "5" and "15.5".
     */
    public void loadSummary() {
        if (type==1){
            int count=DataSupport.where("MemberId = ? and CreateDate between ? and ?",
                    memberId,today + " 00:00:00",today + " 23:59:59").sum(Member_SalesReport.class,"SaleCount", int.class);
            double sMoney = DataSupport.where("MemberId = ? and CreateDate between ? and ?",
                    memberId,today + " 00:00:00",today + " 23:59:59").sum(Member_SalesReport.class, "SalesAmount", double.class);
            reportView.showEmpty(count+"");
            reportView.showError(sMoney+"");
        }else if (type==2){
            int count=DataSupport.where("StoreId = ? and CreateDate between ? and ?",
                    KeyboardUtils.getLoginInfo().getStoreId(),today + " 00:00:00",today + " 23:59:59").sum(Store_SalesReport.class,"SaleCount", int.class);
            double sMoney = DataSupport.where("StoreId = ? and CreateDate between ? and ?",
                    KeyboardUtils.getLoginInfo().getStoreId(),today + " 00:00:00",today + " 23:59:59").sum(Store_SalesReport.class, "SalesAmount", double.class);
            reportView.showEmpty(count+"");
            reportView.showError(sMoney+"");
        }
    }

    @Override
    public void onNewIntent(Intent intent, String... params) {
        super.onNewIntent(intent, params);
        if (intent != null) {
            type=intent.getIntExtra("type",1);
            memberId=intent.getStringExtra("MemberId");
        }
    }

    public String getMemberId(){
        return memberId;
    }

    public boolean isReloading() {
        return reloading;
    }

    /**
     * Without a device id it shows the network error toast and refreshes. Otherwise an empty
     * memberId falls back to KeyboardUtils.getUserId() and is kept in the field for later calls.
     * It returns null in both branches, and rows arrive through the callback's onResult.
     */
    public List fetchUserReport(int order){
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            reportView.refreshOrders();
            view.showToast(view.getString(R.string.net_error));
        } else {
            if (TextUtils.isEmpty(memberId)){
                memberId= KeyboardUtils.getUserId();
            }
            // LinkedHashMap keeps the parameters in insertion order.
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("uid", memberId);
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", reportView.getStartDate());
            param.put("end", reportView.getEndDate());
            param.put("page", getPageIndex());
            param.put("pagesize", getPageSize());
            param.put("order",order);
            HttpClient.request(view, "/user?action=getUserReport",
                    param, callback, RequestType.GET_USER_REPORT);
        }
        return null;
    }

    /**
     * Same flow as fetchUserReport but without the uid parameter, with the store's request type
     * and path.
     */
    public List fetchStoreReport(int order){
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            reportView.refreshOrders();
            view.showToast(view.getString(R.string.net_error));
        } else {
            //网络请求
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", reportView.getStartDate());
            param.put("end", reportView.getEndDate());
            param.put("page", getPageIndex());
            param.put("pagesize", getPageSize());
            param.put("order",order);
            HttpClient.request(view, "/user?action=getStoreReport",
                    param, callback, RequestType.GET_STORE_REPORT);
        }
        return null;
    }

    /**
     * Overwrites the callback's running quantity rather than the totalCount2 field, so onResult
     * then adds to this value.
     */
    public void setTotalCount2(int totalCount) {
        if(callback != null){
            callback.setSaleCount(totalCount);
        }
    }

    /**
     * One handler for both fetch calls, told apart by request type. Network errors, failures and
     * data errors leave the view untouched.
     */
    class ReportCallback implements HttpCallback {
        public int saleCount;
        public double saleAmount;

        public void setSaleCount(int totalCount){
            this.saleCount = totalCount;
        }

        @Override
        public void onSuccess(RequestType requestType, Object result) {
            // Only asks the view to refresh; rows are handled in onResult.
            reportView.refreshOrders();
        }

        @Override
        public void onNetworkError(RequestType requestType, String error) {
        }

        @Override
        public void onFailure(RequestType requestType, String error, String errorDetail) {

        }

        /**
         * The int argument is widened into the double field, so only whole amounts can be set
         * here.
         */
        public void setSaleAmount(int sMoney){
            this.saleAmount = sMoney;
        }

        @Override
        public void onResult(RequestType requestType, Object result) {
            // Expects a JSON object holding "TotalCount" and a "Records" array. The total is
            // stored for paging before the records are parsed, so a JSON error afterwards keeps
            // the new total but shows no rows.
            if(requestType == RequestType.GET_USER_REPORT){
                try{
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int totalCount = jsonObject.getInt("TotalCount");
                    setTotalCount(totalCount);
                    JSONArray jsonArray=new JSONObject(result.toString()).getJSONArray("Records");
                    ClassType type = new ClassType(Member_SalesReport.class);
                    List<Member_SalesReport> list = new Gson().fromJson(jsonArray.toString(),type);

                    if(list != null){
                        // Adds to the existing running totals. Example: saleCount 5 plus records
                        // with counts 2 and 4 shows "11".
                        for (int i=0;i<list.size();i++){
                            saleCount+=list.get(i).getSaleCount();
                            saleAmount+=list.get(i).getSalesAmount();
                        }
                        reportView.showEmpty(saleCount+"");
                        reportView.showError(saleAmount+"");
                        // The user report replaces the shown list, while the store report below
                        // appends to it.
                        reportView.showOrders(list);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else if(requestType == RequestType.GET_STORE_REPORT){
                try{
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int totalCount = jsonObject.getInt("TotalCount");
                    setTotalCount(totalCount);
                    JSONArray jsonArray=new JSONObject(result.toString()).getJSONArray("Records");
                    ClassType type = new ClassType(Store_SalesReport.class);
                    List<Store_SalesReport> list = new Gson().fromJson(jsonArray.toString(),type);
                    if(list != null){
                        for (int i=0;i<list.size();i++){
                            saleCount+=list.get(i).getSaleCount();
                            saleAmount+=list.get(i).getSalesAmount();
                        }
                        reportView.showEmpty(saleCount+"");
                        reportView.showError(saleAmount+"");
                        reportView.appendOrders(list);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onDataError(RequestType requestType, String error) {

        }
    }

    @Override
    public void release() {
        super.release();
        view = null;
        reportView = null;
    }

    /**
     * Overwrites the callback's running amount with a whole number; onResult adds later records to
     * it.
     */
    public void setTotalAmount(int totalAmount) {
        if(callback != null){
            callback.setSaleAmount(totalAmount);
        }
    }
}
