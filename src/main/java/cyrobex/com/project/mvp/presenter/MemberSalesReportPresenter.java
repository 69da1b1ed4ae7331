/*
 * Shows one store member's sales totals grouped per day or per month, either computed from the
 * local member_salesreport table or requested from the server. init reads the grouping mode and
 * member id from the launching intent, looks up that member's System_Users row and fixes the page
 * size at 10. It then stores the number of groups for paging and pushes the first page to the
 * view. loadSalesPage and countRecords build matching SQL for the same mode and date range, so the
 * page count and the page contents agree. The two remote loaders share ReportCallback, which fills
 * the view's totals and list from the JSON reply.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.model.MemberSaleBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MemberSaleView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.ClassType;

public class MemberSalesReportPresenter extends BasePresenter {
    /**
     * Only setLoading writes this flag and only isLoading reads it, so callers decide what it
     * means.
     */
    private boolean loading = false;
    private TitleActivity activityView;
    private MemberSaleView queryView;
    private ReportCallback callback = new ReportCallback();
    /**
     * Mode 1 groups rows by day and mode 2 by month. init defaults the mode to 1 when the intent
     * has no SearchType extra.
     */
    private int searchType;
    private System_Users user;
    private int memberId;
    /**
     * Page size used for both local and remote queries; init sets it to 10.
     */
    private int pageSize3;

    public int getPageSize3() {
        return pageSize3;
    }

    /**
     * Returns one page of groups for the current mode, with pages numbered from 1. Each group
     * becomes a MemberSaleBean holding the group key (a date or a year-month), the row count and
     * the summed amount.
     */
    public List loadSalesPage(int page, int pageSize) {
        ArrayList sales = new ArrayList();
        StringBuffer sql = new StringBuffer();
        if (searchType == 1) {
            sql.append("select date(createdate) date,count(salecount) salecount,sum(salesamount) salesamount from member_salesreport where date between ? AND ? ");
            sql.append("AND  MemberId = %d ");
            sql.append("group by date(createdate) ");
            sql.append("limit %d offset %d ");
        } else if (searchType == 2) {
            // The strftime patterns are written with %% so that String.format turns each into a
            // single % before SQLite sees it.
            sql.append("select strftime('%%Y-%%m',createdate) date,count(salecount) salecount,sum(salesamount) salesamount from member_salesreport where date(createdate) between ? AND ? ");
            sql.append("AND  MemberId = %d ");
            sql.append("group by strftime('%%Y-%%m',createdate) ");
            sql.append("limit %d offset %d ");
        }
        String startDate = queryView.getStartDate();
        String endDate = queryView.getEndDate();
        // Only the member id and the paging values are formatted into the text. For example, page
        // 3 with pageSize 10 gives limit 10 offset 20.
        String query = String.format(sql.toString(), memberId, pageSize, (page - 1) * pageSize);

        // the dates are bound as query arguments
        Cursor cursor = DataSupport.findBySQL(query, String.valueOf(startDate), String.valueOf(endDate));
        // Walks the cursor from first to past-last, so an empty result gives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MemberSaleBean sale = new MemberSaleBean();
            sale.setCreateDate(cursor.getString(0));
            sale.setOrderCount(cursor.getInt(1));
            sale.setOrderAmount(cursor.getDouble(2));
            sales.add(sale);
            cursor.moveToNext();
        }
        return sales;
    }

    public MemberSalesReportPresenter(TitleActivity activityView, MemberSaleView queryView) {
        this.activityView = activityView;
        this.queryView = queryView;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        // Both extras have defaults: SearchType 1 and MemberId 0.
        searchType = intent.getIntExtra("SearchType", 1);
        memberId = intent.getIntExtra("MemberId", 0);
        // user stays null when no System_Users row matches. The name is then not shown, and both
        // remote loaders show a "clerk does not exist" dialog instead of sending.
        user = DataSupport.where("myid = ?", "" + memberId).findFirst(System_Users.class);
        activityView.trackEvent(null);
        if (user != null)
            queryView.showCount(user.getName());
        // Paging is reset before the page size and total are set. The total comes from
        // countRecords for the view's current date range, and only then is the first page loaded.
        resetPaging();
        pageSize3 = 10;
        setPageSize(pageSize3);
        int countRecords = countRecords();
        setTotalCount(countRecords);
        queryView.showSales(loadSalesPage(1, pageSize3));
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Counts groups, not rows, by wrapping the same grouping query in count(*). For example, rows
     * on three distinct days in range give 3 in mode 1. Any mode other than 1 or 2 returns 0.
     */
    public int countRecords() {
        int count = 0;
        StringBuffer sql = new StringBuffer();
        String startDate = queryView.getStartDate();
        String endDate = queryView.getEndDate();
        Cursor cursor;
        if (searchType == 1) {
            sql.append("select count(*) count from (select date(createdate) date from member_salesreport where date between ? AND ? ");
            sql.append("AND  MemberId = %d ");
            sql.append("group by date(createdate)) ");
            cursor = DataSupport.findBySQL(String.format(sql
                    .toString(), memberId), String.valueOf(startDate), String.valueOf(endDate));
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
        } else if (searchType == 2) {
            sql.append("select count(*) count from (select strftime('%%Y-%%m',createdate) date from member_salesreport where date(createdate) between ? AND ?  ");
            sql.append("AND  MemberId = %d ");
            sql.append("group by strftime('%%Y-%%m',createdate)) ");
            cursor = DataSupport.findBySQL(String.format(sql
                    .toString(), memberId), String.valueOf(startDate), String.valueOf(endDate));
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
        }
        return count;
    }


    /**
     * Requests the per-day report from the server for this member, date range and the base
     * presenter's page index. The reply arrives in ReportCallback.onResult.
     */
    public void loadOrderReport() {
        Map params = new LinkedHashMap();

        if (user != null) {
            params.put("storeid", user.getStoreId());
            params.put("uid", user.getMyId());
            params.put("start", queryView.getStartDate());
            params.put("end", queryView.getEndDate());
            params.put("page", getPageIndex());
            params.put("pagesize", pageSize3);
            HttpClient.request(activityView, "/report?action=getUserOrderReport", params,
                    callback, RequestType.getUserOrderReport);
        } else {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView,
                    "店员不存在！", "提示", "确定", null);
            builder.show2();
        }
    }

    /**
     * Monthly counterpart of loadOrderReport. It differs only in the action and the request type,
     * which ReportCallback uses to tell the replies apart.
     */
    public void loadMonthOrderReport() {
        Map params = new LinkedHashMap();

        if (user != null) {
            params.put("storeid", user.getStoreId());
            params.put("uid", user.getMyId());
            params.put("start", queryView.getStartDate());
            params.put("end", queryView.getEndDate());
            params.put("page", getPageIndex());
            params.put("pagesize", pageSize3);
            HttpClient.request(activityView, "/report?action=getUserMonthOrderReport", params,
                    callback, RequestType.getUserMonthOrderReport);
        } else {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activityView,
                    "店员不存在！", "提示", "确定", null);
            builder.show2();
        }
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Only onResult acts here. The network-error, data-error, failure and success callbacks are
     * empty, so those outcomes leave the view unchanged.
     */
    class ReportCallback implements HttpCallback {

        ReportCallback() {
        }

        @Override
        public void onNetworkError(RequestType requestType, String s) {
        }

        @Override
        public void onDataError(RequestType requestType, String s) {
        }

        @Override
        public void onFailure(RequestType requestType, String s, String s1) {
        }

        @Override
        public void onSuccess(RequestType requestType, Object obj) {
        }

        @Override
        public void onResult(RequestType requestType, Object obj) {
            if (requestType == RequestType.getUserOrderReport) {
                try {
                    // TotalCount feeds paging, and TotalOrderCount and TotalOrderAmount go to the
                    // view as strings. Records is decoded into MemberSaleBean objects through Gson
                    // with a ClassType for that class. A missing key throws JSONException, which
                    // is only printed, so the view keeps its earlier content.
                    int totalCount = (new JSONObject(obj.toString())).getInt("TotalCount");

                    setTotalCount(totalCount);
                    int saleCount = (new JSONObject(obj.toString())).getInt("TotalOrderCount");
                    double saleAmount = (new JSONObject(obj.toString())).getDouble("TotalOrderAmount");
                    queryView.showSaleTip(saleCount + "");
                    queryView.showTotal(saleAmount + "");
                    JSONArray jSONArray = (new JSONObject(obj.toString())).getJSONArray("Records");
                    ClassType classType = new ClassType(MemberSaleBean.class);
                    List list = new Gson().fromJson(jSONArray.toString(), classType);
                    queryView.showSales(list);
                    activityView.postEmptyToMain(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestType == RequestType.getUserMonthOrderReport) {
                try {
                    // Same parsing as the daily branch, because both replies share one layout.
                    int totalCount = (new JSONObject(obj.toString())).getInt("TotalCount");

                    setTotalCount(totalCount);
                    int saleCount = (new JSONObject(obj.toString())).getInt("TotalOrderCount");
                    double saleAmount = (new JSONObject(obj.toString())).getDouble("TotalOrderAmount");
                    queryView.showSaleTip(saleCount + "");
                    queryView.showTotal(saleAmount + "");
                    JSONArray jSONArray = (new JSONObject(obj.toString())).getJSONArray("Records");
                    ClassType classType = new ClassType(MemberSaleBean.class);
                    List list = new Gson().fromJson(jSONArray.toString(), classType);
                    queryView.showSales(list);
                    activityView.postEmptyToMain(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }
}
