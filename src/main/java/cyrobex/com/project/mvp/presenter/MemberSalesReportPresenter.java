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
    private boolean loading = false;
    private TitleActivity activityView;
    private MemberSaleView queryView;
    private ReportCallback callback = new ReportCallback();
    private int searchType;
    private System_Users user;
    private int memberId;
    private int pageSize3;

    public int getPageSize3() {
        return pageSize3;
    }

    public List loadSalesPage(int paramInt1, int pageSize) {
        ArrayList localArrayList = new ArrayList();
        StringBuffer localStringBuffer = new StringBuffer();
        if (searchType == 1) {
            localStringBuffer.append("select date(createdate) date,count(salecount) salecount,sum(salesamount) salesamount from member_salesreport where date between ? AND ? ");
            localStringBuffer.append("AND  MemberId = %d ");
            localStringBuffer.append("group by date(createdate) ");
            localStringBuffer.append("limit %d offset %d ");
        } else if (searchType == 2) {
            localStringBuffer.append("select strftime('%%Y-%%m',createdate) date,count(salecount) salecount,sum(salesamount) salesamount from member_salesreport where date(createdate) between ? AND ? ");
            localStringBuffer.append("AND  MemberId = %d ");
            localStringBuffer.append("group by strftime('%%Y-%%m',createdate) ");
            localStringBuffer.append("limit %d offset %d ");
        }
        String str1 = queryView.getStartDate();
        String str2 = queryView.getEndDate();
        String str3 = String.format(localStringBuffer.toString(), new Object[]{Integer.valueOf(memberId), Integer.valueOf(pageSize), Integer.valueOf((paramInt1 - 1) * pageSize)});

        // the dates are bound as query arguments
        Cursor localCursor = DataSupport.findBySQL(str3, String.valueOf(str1), String.valueOf(str2));
        localCursor.moveToFirst();
        while (!localCursor.isAfterLast()) {
            MemberSaleBean localMember_SalesReport = new MemberSaleBean();
            localMember_SalesReport.setCreateDate(localCursor.getString(0));
            localMember_SalesReport.setOrderCount(localCursor.getInt(1));
            localMember_SalesReport.setOrderAmount(localCursor.getDouble(2));
            localArrayList.add(localMember_SalesReport);
            localCursor.moveToNext();
        }
        return localArrayList;
    }

    public MemberSalesReportPresenter(TitleActivity paramBaseActivity, MemberSaleView paramSaleQueryView) {
        this.activityView = paramBaseActivity;
        this.queryView = paramSaleQueryView;
    }

    @Override
    public void init(Intent intent, String... paramIntent) {
        super.init(intent, paramIntent);
        searchType = intent.getIntExtra("SearchType", 1);
        memberId = intent.getIntExtra("MemberId", 0);
        user = DataSupport.where("myid = ?", "" + memberId).findFirst(System_Users.class);
        activityView.trackEvent(null, new String[0]);
        if (user != null)
            queryView.showCount(user.getName());
        resetPaging();
        pageSize3 = 10;
        setPageSize(pageSize3);
        int countRecords = countRecords();
        setTotalCount(countRecords);
        queryView.showSales(loadSalesPage(1, pageSize3));
    }

    public void setLoading(boolean paramBoolean) {
        this.loading = paramBoolean;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public int countRecords() {
        int i = 0;
        StringBuffer localStringBuffer = new StringBuffer();
        String localStart = queryView.getStartDate();
        String localEnd = queryView.getEndDate();
        Cursor localCursor;
        if (searchType == 1) {
            localStringBuffer.append("select count(*) count from (select date(createdate) date from member_salesreport where date between ? AND ? ");
            localStringBuffer.append("AND  MemberId = %d ");
            localStringBuffer.append("group by date(createdate)) ");
            localCursor = DataSupport.findBySQL(String.format(localStringBuffer
                    .toString(), new Object[]{Integer.valueOf(memberId)}), String.valueOf(localStart), String.valueOf(localEnd));
            if (localCursor.moveToFirst())
                i = localCursor.getInt(0);
        } else if (searchType == 2) {
            localStringBuffer.append("select count(*) count from (select strftime('%%Y-%%m',createdate) date from member_salesreport where date(createdate) between ? AND ?  ");
            localStringBuffer.append("AND  MemberId = %d ");
            localStringBuffer.append("group by strftime('%%Y-%%m',createdate)) ");
            localCursor = DataSupport.findBySQL(String.format(localStringBuffer
                    .toString(), new Object[]{Integer.valueOf(memberId)}), String.valueOf(localStart), String.valueOf(localEnd));
            if (localCursor.moveToFirst())
                i = localCursor.getInt(0);
        }
        return i;
    }


    public void loadOrderReport() {
        Map localMap = new LinkedHashMap();

        if (user != null) {
            localMap.put("storeid", user.getStoreId());
            localMap.put("uid", user.getMyId());
            localMap.put("start", queryView.getStartDate());
            localMap.put("end", queryView.getEndDate());
            localMap.put("page", Integer.valueOf(getPageIndex()));
            localMap.put("pagesize", Integer.valueOf(pageSize3));
            HttpClient.request(activityView, "/report?action=getUserOrderReport", localMap,
                    callback, RequestType.getUserOrderReport);
        } else {
            ConfirmDialogBuilder localConfirmDialogBuilder = new ConfirmDialogBuilder(activityView,
                    "店员不存在！", "提示", "确定", null);
            localConfirmDialogBuilder.show2();
        }
    }

    public void loadMonthOrderReport() {
        Map localMap = new LinkedHashMap();

        if (user != null) {
            localMap.put("storeid", user.getStoreId());
            localMap.put("uid", user.getMyId());
            localMap.put("start", queryView.getStartDate());
            localMap.put("end", queryView.getEndDate());
            localMap.put("page", Integer.valueOf(getPageIndex()));
            localMap.put("pagesize", Integer.valueOf(pageSize3));
            HttpClient.request(activityView, "/report?action=getUserMonthOrderReport", localMap,
                    callback, RequestType.getUserMonthOrderReport);
        } else {
            ConfirmDialogBuilder localConfirmDialogBuilder = new ConfirmDialogBuilder(activityView,
                    "店员不存在！", "提示", "确定", null);
            localConfirmDialogBuilder.show2();
        }
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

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
                    int totalCount = (new JSONObject(obj.toString())).getInt("TotalCount");

                    setTotalCount(totalCount);
                    int saleCount = (new JSONObject(obj.toString())).getInt("TotalOrderCount");
                    double saleAmount = (new JSONObject(obj.toString())).getDouble("TotalOrderAmount");
                    queryView.showSaleTip((new StringBuilder()).append(saleCount).append("").toString());
                    queryView.showTotal((new StringBuilder()).append(saleAmount).append("").toString());
                    JSONArray jSONArray = (new JSONObject(obj.toString())).getJSONArray("Records");
                    ClassType classType = new ClassType(MemberSaleBean.class);
                    List list = (List) (new Gson()).fromJson(jSONArray.toString(), classType);
                    queryView.showSales(list);
                    activityView.postEmptyToMain(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestType == RequestType.getUserMonthOrderReport) {
                try {
                    int totalCount = (new JSONObject(obj.toString())).getInt("TotalCount");

                    setTotalCount(totalCount);
                    int saleCount = (new JSONObject(obj.toString())).getInt("TotalOrderCount");
                    double saleAmount = (new JSONObject(obj.toString())).getDouble("TotalOrderAmount");
                    queryView.showSaleTip((new StringBuilder()).append(saleCount).append("").toString());
                    queryView.showTotal((new StringBuilder()).append(saleAmount).append("").toString());
                    JSONArray jSONArray = (new JSONObject(obj.toString())).getJSONArray("Records");
                    ClassType classType = new ClassType(MemberSaleBean.class);
                    List list = (List) (new Gson()).fromJson(jSONArray.toString(), classType);
                    queryView.showSales(list);
                    activityView.postEmptyToMain(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }
}
