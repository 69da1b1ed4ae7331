/*
 * Loads a single store report for a date range and keeps it for the screen to read. loadReport
 * shows the loading indicator, checks the device id, and sends storeid, start and end as
 * GET_STORE_REPORT with this presenter as the callback. onSuccess hides the indicator. onResult
 * parses the "Records" array into StatisBean objects and keeps the first one, or a fresh bean
 * carrying the login store id when the list is empty, then calls view.trackError(null). getReport
 * returns whatever was last stored.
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
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.model.StatisBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

/**
 * 门店报表查询业务处理类
 */
public class ReportPresenter extends BasePresenter {
    private TitleActivity view;
    /**
     * Stays null until a GET_STORE_REPORT reply has been parsed; read it through getReport.
     */
    private StatisBean report;

    public ReportPresenter(TitleActivity view) {
        this.view = view;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
    }

    public void loadReport(String start, String end) {
        view.showLoading();
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            // The indicator was shown before the device-id check, so it is hidden again here
            // because no request will follow.
            view.hideLoading();
            view.showToast(view.getString(R.string.net_error));
        } else {
            //网络请求
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", start);
            param.put("end", end);
            HttpClient.request(view, "/report?action=getReport", param, this, RequestType.GET_STORE_REPORT);
        }
    }

    @Override
    public void onSuccess(RequestType type, Object result) {
        super.onSuccess(type, result);
        view.hideLoading();
    }

    @Override
    public void onResult(RequestType type, Object result) {
        super.onResult(type, result);
        try {
            if (type == RequestType.GET_STORE_REPORT){
                JSONObject jsonObject = new JSONObject(result.toString());
                String str = jsonObject.getString("Records");
                Gson gson = new Gson();
                List<StatisBean> list = gson.fromJson(str, new TypeToken<List<StatisBean>>() {
                }.getType());
                // Only the first record is kept: with three records, report becomes item 0. A null
                // or empty list gets a placeholder bean, so a parsed reply always leaves report
                // non-null.
                if (list != null && list.size() > 0)
                {
                    report = list.get(0);
                    view.trackError(null);
                }else
                {
                    report = new StatisBean();
                    report.setStoreId(KeyboardUtils.getLoginInfo().getStoreId());
                    view.trackError(null);
                }
            }

        } catch (Exception e) {
            // A missing "Records" key, malformed JSON or a null result ends up here, and report
            // keeps its previous value.
            LogUtils.error("TAG22", e.toString());
            view.showToast("数据异常,请稍后重试");
        }
    }


    @Override
    public void release() {
        view = null;
        super.release();
    }

    public StatisBean getReport() {
        return report;
    }

}
