/*
 * Builds query parameters for this store's orders and for its repayment, debt and refund records,
 * and sends them through HttpClient with this presenter as the callback, tagging each request with
 * a RequestType. Each loader first checks getDeviceId(view); if that is empty it calls
 * view.trackEffect() and shows the network-error toast instead of sending anything. Paging comes
 * from the page index and page size that the base presenter holds at call time. Replies come back
 * through onSuccess, which hides the loading indicator, and through onResult, which hands the raw
 * result text to the view. release() clears the view reference, and every loader and callback here
 * dereferences it.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

/**
 * 订单、还款、欠款及退款记录查询业务处理类
 */
public class OrderListPresenter extends BasePresenter{
    private TitleActivity view;

    public OrderListPresenter(TitleActivity view) {
        this.view = view;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
    }

    //查询交易记录
    public void loadOrders(String start, String end, String paymethod){
        // Requests one page of the store's orders between start and end, with orderfrom fixed at
        // 0; paymethod is added only when it is non-empty, so null or "" leaves the key out of the
        // request.
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            view.trackEffect();
            view.showToast(view.getString(R.string.net_error));
        } else {
            //网络请求
            Map<String, Object> param = new LinkedHashMap<>();
            // LinkedHashMap keeps the parameters in the order they are put.
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", start);
            param.put("end", end);
            param.put("page", getPageIndex());
            param.put("pagesize", getPageSize());
            param.put("orderfrom",0);
            if(!TextUtils.isEmpty(paymethod)){
                param.put("paymethod",paymethod);
            }
            HttpClient.request(view, "/order?action=getorders",
                    param, this, RequestType.GET_ORDERS);
        }
    }
    public void loadPaidOrders(String start, String end, String paymethod){
        // Uses the same endpoint and RequestType as loadOrders but also sends paystatus=1 and
        // couponAmount=1, so its replies reach onResult with the same type and cannot be told
        // apart there.
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            view.trackEffect();
            view.showToast(view.getString(R.string.net_error));
        } else {
            //网络请求
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", start);
            param.put("end", end);
            param.put("page", getPageIndex());
            param.put("pagesize", getPageSize());
            param.put("paystatus",1);
            param.put("couponAmount",1);
            param.put("orderfrom",0);
            if(!TextUtils.isEmpty(paymethod)){
                param.put("paymethod",paymethod);
            }
            HttpClient.request(view, "/order?action=getorders",
                    param, this, RequestType.GET_ORDERS);
        }
    }
    @Override
    public void onSuccess(RequestType type, Object result) {
        super.onSuccess(type, result);
        view.hideLoading();
        view.trackEffect();
    }

    @Override
    public void onResult(RequestType type, Object result) {
        super.onResult(type, result);
            // Every RequestType gets the same handling here; a null result throws inside the try,
            // and the exception is logged and shown as a generic data-error toast.
            try{
                view.trackEffect(result.toString());
            }catch (Exception e){
                LogUtils.error("TAG22", e.toString());
                view.showToast("数据异常,请稍后重试");
            }
    }


    @Override
    public void release() {
        // The view is cleared before the base release runs.
        view = null;
        super.release();
    }

    public void loadRecords(String start, String end, int order, int type) {
        // The type argument picks the endpoint: 0 for repayments, 1 for debts, 2 for refunds; any
        // other value builds the parameters and then sends no request. order is passed through
        // unchanged.
        String deviceId = getDeviceId(view);
        if (TextUtils.isEmpty(deviceId)) {
            view.trackEffect();
            view.showToast(view.getString(R.string.net_error));
        } else {
            //网络请求
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("storeid", KeyboardUtils.getLoginInfo().getStoreId());
            param.put("start", start);
            param.put("end", end);
            param.put("page", getPageIndex());
            param.put("pagesize", getPageSize());
            param.put("order",order);
            if (type==0){
                HttpClient.request(view, "/member?action=GetRepayments",
                        param, this, RequestType.GET_REPAYMENTS);
            }else if (type==1){
                HttpClient.request(view, "/member?action=GetDebts",
                        param, this, RequestType.GET_DEBTS);
            }else if (type==2){
                HttpClient.request(view, "/member?action=getRefunds",
                        param, this, RequestType.GET_REFUND);
            }

        }
    }
}
