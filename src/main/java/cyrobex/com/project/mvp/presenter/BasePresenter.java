/*
 * Shared base for the screen presenters. It answers HTTP callbacks with toasts, keeps paging
 * counters and caches the current store and today's sales reports. It also runs LitePal queries
 * for today's figures and for unsynced local edits. Subclasses override init, onNewIntent,
 * onSuccess and release. The query helpers read the current user and store id through
 * KeyboardUtils on every call, so a current user must exist before they run. Paging is three plain
 * ints that callers move with setPageIndex, addPageIndex and resetPaging, and test with
 * hasNextPage.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_SalesReport;
import cyrobex.com.project.database.System_Config;
import cyrobex.com.project.database.System_Faq;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.database.Table_Id_Record;
import cyrobex.com.project.database.Table_Upload_Record;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ToastUtils;

public class BasePresenter implements HttpCallback {

    /**
     * Tables that hasLocalChanges scans for rows whose Operation column is "local", the marker the
     * detail and list presenters write when they edit a record.
     */
    private String[] tableNames = {"Base_Order", "Base_OrderDetail", "Base_OrderTrackingLog", "Store_CustomerRepaymentHistory", "Store_CustomerRefundHistory", "Store_CustomerDebtHistory", "Base_Products", "Product_Color", "Product_Pictures", "Product_Size", "Product_Prices", "Product_StockHistory", "Product_StockHistoryDetail", "System_Users", "Base_Suppliers", "Store_Customer", "Base_Store"};
    /**
     * Cached by getMemberReport; it is reloaded only when null or when a refresh is asked for.
     */
    private Member_SalesReport memberReport;
    private Store_SalesReport storeReport;
    /**
     * Cached by getStore or set directly through setStore.
     */
    private Base_Store store;
    /**
     * Page size defaults to 50, and the page index starts at 1.
     */
    private int pageSize = 50;
    private int totalCount = 0;
    private int pageIndex = 1;

    /**
     * Returns whatever KeyboardUtils.getNetworkType reports for the context; no id is built here.
     */
    public String getDeviceId(Context context) {
        return KeyboardUtils.getNetworkType(context);
    }

    /**
     * The arguments go straight to LitePal's where: the first is the condition with ? placeholders
     * and the rest fill them in order. The result is null when no row matches.
     */
    public System_Config findConfig(String... params) {
        return DataSupport.where(params).findFirst(System_Config.class);
    }

    /**
     * Uses the same where-argument convention as findConfig.
     */
    public System_Users findUser(String... params) {
        return DataSupport.where(params).findFirst(System_Users.class);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * The step is added as given, so a negative step moves the index back.
     */
    public void addPageIndex(int step) {
        this.pageIndex += step;
    }

    /**
     * No-op hook; subclasses override it to read their screen's extras from the intent.
     */
    public void init(Intent intent, String... params) {
        //extend this
    }

    public void onNewIntent(Intent intent, String... params) {
        //extend this
    }

    @Override
    public void onNetworkError(RequestType type, String msg) {
        // Shows the same fixed network-error message whatever the request type or msg.
        ToastUtils.make(MyApplication.instance, "网络异常,请稍后重试", Toast.LENGTH_SHORT);

    }

    @Override
    public void onDataError(RequestType type, String response) {
        // Uses the generic get_data_error string resource; the response text is not shown.
        ToastUtils.make(MyApplication.instance, MyApplication.instance.getResources().getString(R.string.get_data_error), Toast.LENGTH_SHORT);

    }

    @Override
    public void onFailure(RequestType type, String code, String msg) {
        // Shows the msg supplied with the failure; the code is not used.
        ToastUtils.make(MyApplication.instance, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(RequestType type, Object data) {
        //extend this
    }

    @Override
    public void onResult(RequestType type, Object json) {

    }

    /**
     * Each call inserts a new row, so saving the same id twice gives two rows, each with its own
     * random MyId.
     */
    public void saveIdRecord(int id) {
        Table_Id_Record idRecord = new Table_Id_Record();
        idRecord.setCurrentId(id);
        idRecord.setCreateTime(System.currentTimeMillis());
        idRecord.setMyId(UUID.randomUUID().toString());
        idRecord.save();
    }

    public void release() {
    }

    /**
     * Stops at the first table that has a "local" row. hasChanges only turns true right before the
     * break, so any exception from a count leaves it false and false is returned.
     */
    public boolean hasLocalChanges() {
        boolean hasChanges = false;
        try {
            for (String table : tableNames) {
                hasChanges = DataSupport.where("Operation = ?", "local").count(table) > 0;
                if (hasChanges) break;
            }
        } catch (Exception e) {
        }
        return hasChanges;
    }

    public long getLastUploadTime() {
        long lastTime = 0;
        try {
            // Takes the largest UpdateTime across the upload records; the result stays 0 if the
            // query throws.
            lastTime = DataSupport.max(Table_Upload_Record.class, "UpdateTime", long.class);
        } catch (Exception e) {
        }
        return lastTime;
    }


    public List<System_Faq> getFaqs() {
        List<System_Faq> faqs = DataSupport.findAll(System_Faq.class);
        return faqs;
    }

    /**
     * Null by default; subclasses may return a title.
     */
    public String getTitle() {
        return null;
    }


    /**
     * 获取店铺信息
     */
    public Base_Store getStore(boolean isRefresh) {
        // Reloads from the database on first use or when isRefresh is true; otherwise it returns
        // the cached instance, including one set through setStore.
        if (store == null || isRefresh) {
            store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
        }
        return store;
    }

    public Member_SalesReport getMemberReport(boolean isRefresh) {
        if (memberReport == null || isRefresh) {
            String today = DateUtils.getToday();
            // Today's window is made by appending start and end clock times to the date from
            // DateUtils.getToday; the user id is turned into a string for the placeholder.
            List<Member_SalesReport> reports = DataSupport.where("CreateDate >= ? and CreateDate <= ? and MemberId = ?", today + " 00:00:00", today + " 23:59:59", "" + KeyboardUtils.getUserId()).find(Member_SalesReport.class);
            // When no row matches, the field keeps its earlier value. A refresh on a day with no
            // report therefore still returns the previous report, or null if none was ever loaded.
            if (reports != null && reports.size() > 0) {
                memberReport = reports.get(0);
            }
        }
        return memberReport;
    }

    public Store_SalesReport getStoreReport(boolean isRefresh) {
        if (storeReport == null || isRefresh) {
            String today = DateUtils.getToday();
            // Unlike getMemberReport, no member or store filter is applied, so the first report
            // created today is taken.
            List<Store_SalesReport> reports = DataSupport.where("CreateDate >= ? and CreateDate <= ?", today + " 00:00:00", today + " 23:59:59").find(Store_SalesReport.class);
            if (reports != null && reports.size() > 0) {
                storeReport = reports.get(0);
            }
        }
        return storeReport;
    }

    /**
     * 获取销售净额
     */
    public double getTodayNetSales() {
        String today = DateUtils.getToday();

        // Orders count only when OrderStatus is above 0 and not 5, and Status is not -9.
        // getOrderCount and the per-user methods repeat this filter.
        Double amount = DataSupport.where("StoreId=? and CreateDate >= ? and CreateDate <= ?  and OrderStatus > ? and OrderStatus <> ? and Status <> ?",
                KeyboardUtils.getCurrentUser().getStoreId(),
                today + " 00:00:00",
                today + " 23:59:59",
                "0",
                "5",
                "-9").sum(Base_Order.class, "Amount", double.class);

        Double coupon = DataSupport.where("StoreId=? and CreateDate >= ? and CreateDate <= ?  and OrderStatus > ? and OrderStatus <> ? and Status <> ?",
                KeyboardUtils.getCurrentUser().getStoreId(),
                today + " 00:00:00",
                today + " 23:59:59",
                "0",
                "5",
                "-9").sum(Base_Order.class, "CouponAmount", double.class);

        // Debt is filtered by the current user as Operator, not by store.
        Double debt = DataSupport.where("Operator=? and CreateDate >= ? and CreateDate <= ? ",
                KeyboardUtils.getUserId(),
                today + " 00:00:00",
                today + " 23:59:59").sum(Store_CustomerDebtHistory.class, "DebtAmount", double.class);
        // For example, amount 1000, coupon 80 and debt 200 give a net of 720.
        return amount - coupon - debt;
    }

    /**
     * 获取订单数
     */
    public int getOrderCount() {
        String today = DateUtils.getToday();
        // Uses the same filter as getTodayNetSales, so the count covers the same orders that were
        // summed there.
        int count = DataSupport.where("StoreId=? and CreateDate >= ? and CreateDate <= ?  and OrderStatus > ? and OrderStatus <> ? and Status <> ?",
                KeyboardUtils.getCurrentUser().getStoreId(),
                today + " 00:00:00",
                today + " 23:59:59",
                "0",
                "5",
                "-9").count(Base_Order.class);
        return count;
    }

    /**
     * 获取当前用户今日销售额
     */
    public double getTodaySales() {
        String today = DateUtils.getToday();
        // Same order filter as the store totals, plus Operator equal to the current user.
        Double salesSum = DataSupport.where("StoreId=? and CreateDate >= ? and CreateDate <= ?  and OrderStatus > ? and OrderStatus <> ? and Status <> ? and Operator = ?",
                KeyboardUtils.getCurrentUser().getStoreId(),
                today + " 00:00:00",
                today + " 23:59:59",
                "0",
                "5",
                "-9",
                "" + KeyboardUtils.getUserId()).sum(Base_Order.class, "Amount", double.class);
        return salesSum;
    }

    /**
     * 获取当前用户今日订单数
     */
    public int getTodayOrderCount() {
        String today = DateUtils.getToday();
        return DataSupport.where("StoreId=? and CreateDate >= ? and CreateDate <= ? and Operator = ? and OrderStatus > ? and OrderStatus <> ? and Status <> ?",
                KeyboardUtils.getCurrentUser().getStoreId(),
                today + " 00:00:00",
                today + " 23:59:59",
                "" + KeyboardUtils.getUserId(),
                "0",
                "5",
                "-9").count(Base_Order.class);
    }


    /**
     * 获取客户欠款金额
     */
    public double getCustomerDebt() {
        // Sums the debt of customers who belong to the current store through the join on
        // CustomerId = MyId; ifnull turns an empty history into 0.
        Cursor cursor = DataSupport.findBySQL("SELECT ifnull(SUM(a.DebtAmount),0) AS DebtAmount FROM Store_CustomerDebtHistory a INNER JOIN Store_Customer b ON a.CustomerId = b.MyId WHERE b.StoreId=? ", KeyboardUtils.getCurrentUser().getStoreId());
        cursor.moveToFirst();
        double crrDebt = !cursor.isAfterLast() ? cursor.getDouble(0) : 0.0;

        // Only repayments with a positive Amount are subtracted.
        cursor = DataSupport.findBySQL("SELECT ifnull(SUM(a.Amount),0) AS Amount FROM Store_CustomerRepaymentHistory a INNER  JOIN Store_Customer b ON a.CustomerId = b.MyId WHERE b.StoreId=? AND a.Amount>0", KeyboardUtils.getCurrentUser().getStoreId());
        cursor.moveToFirst();
        double rPay = !cursor.isAfterLast() ? cursor.getDouble(0) : 0.0;

        // For example, 300 of recorded debt and 120 repaid leave 180 outstanding.
        return crrDebt - rPay;
    }


    public boolean hasNextPage() {
        // With pageSize 50 and totalCount 120: pageIndex 2 gives 100 < 120, so true; pageIndex 3
        // gives 150, so false.
        return pageIndex * pageSize < totalCount;
    }

    public void resetPaging() {
        totalCount = 0;
        // The index goes to 0, not to its starting value of 1, so the first addPageIndex(1) brings
        // it to 1.
        pageIndex = 0;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Replaces the cached store; the next getStore(false) returns it without a query.
     */
    public void setStore(Base_Store store) {
        this.store = store;
    }
}
