/*
 * Requests one page of the store's sales ranking for a date range and sort order and appends the
 * records to the activity's list. loadSalesReport posts with the page index and size kept by
 * BasePresenter. onResult stores the reply's TotalCount into that paging state and parses Records
 * into Member_SalesReport items. onSuccess hides loading and ends the refresh indicator.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.SalesRankActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class SalesRankPresenter extends BasePresenter {

    private TitleActivity view;
    private SalesRankActivity activity;

    public SalesRankPresenter(TitleActivity view, SalesRankActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void init(Intent intent, String... defaultArgs) {
        super.init(intent, defaultArgs);
    }


    public void loadSalesReport(String start, String end, int index) {
        // An empty device id stops the refresh and shows the network error without sending.
        if (TextUtils.isEmpty(getDeviceId(view))) {
            activity.finishRefresh();
            view.showToast(view.getString(R.string.net_error));
        } else {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            map.put("start", start);
            map.put("end", end);
            // Page and page size come from the paging state, not from arguments; index is sent as
            // "order".
            map.put("page", getPageIndex());
            map.put("pagesize", getPageSize());
            map.put("order", index);
            HttpClient.post(view, "/user?action=getStoreReport", map, this, RequestType.GET_STORE_REPORT);
        }
    }

    @Override
    public void onSuccess(RequestType apiType, Object result) {
        super.onSuccess(apiType, result);
        view.hideLoading();
        activity.finishRefresh();
    }

    @Override
    public void onResult(RequestType apiType, Object result) {
        super.onResult(apiType, result);
        try{
            if (apiType == RequestType.GET_STORE_REPORT) {
                JSONObject object = new JSONObject(result.toString());
                // The reply is read as a JSON object with TotalCount and a Records array; the
                // total is kept for later paging.
                setTotalCount(object.getInt("TotalCount"));
                String Records = object.getString("Records");
                List<Member_SalesReport> salesReportList = new Gson().fromJson(Records, new TypeToken<List<Member_SalesReport>>() {
                }.getType());

                // Records are appended to the existing list rather than replacing it.
                activity.appendRankList(salesReportList);
            }
        }catch (Exception e){
            // A parse failure is logged and shows a retry toast; the list is left unchanged.
            LogUtils.log("TAG22", e.toString());
             view.showToast("数据异常,请稍后重试");
        }

    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
