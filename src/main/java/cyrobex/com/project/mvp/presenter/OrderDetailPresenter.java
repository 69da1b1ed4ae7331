/*
 * Drives an online-order detail screen by sending four server requests: load the detail, change
 * the status, deliver, and fetch express info. It passes itself as the callback for each. Every
 * request first shows the activity's loading indicator, and onSuccess hides it. onResult switches
 * on the request type. The detail reply fills the cached order, its express info and its line
 * items. The status and deliver replies change that cached order and broadcast it, so a detail
 * load must finish before either of them can be applied.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.model.ExpressInfoBean;
import cyrobex.com.project.mvp.view.activity.OnlineOrderDetailActivity;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class OrderDetailPresenter extends BasePresenter {
    private ExpressInfoBean expressInfo;
    private Base_Order order;
    private List<Base_OrderDetail> orderDetails;
    /**
     * Holds the status sent by updateOrderStatus until its reply arrives, because the reply itself
     * is not read for the new status.
     */
    private int pendingStatus = 0;
    private OnlineOrderDetailActivity activityView;

    public OrderDetailPresenter(OnlineOrderDetailActivity activityView) {
        this.activityView = activityView;
    }

    public ExpressInfoBean getExpressInfo() {
        return this.expressInfo;
    }

    public void loadOrderDetail(String orderId) {
        activityView.showLoading();
        Map params = new LinkedHashMap();
        params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        params.put("orderid", orderId);
        HttpClient.request(MyApplication.instance, "/order?action=getorderdetail", params, this,
                RequestType.GET_ORDER_DETAIL);
    }

    public void updateOrderStatus(String orderId, int status) {
        activityView.showLoading();
        this.pendingStatus = status;
        Map params = new LinkedHashMap();
        params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        params.put("orderid", orderId);
        params.put("status", this.pendingStatus);
        HttpClient.request(MyApplication.instance, "/order?action=updateorderstatus", params, this,
                RequestType.UPDATE_ORDER_STATUS);
    }

    /**
     * Ships the order with the given express type and tracking number and records the current user
     * as operator.
     */
    public void deliverOrder(String orderId, String expressType, String expressNum) {
        activityView.showLoading();
        Map params = new LinkedHashMap();
        params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        params.put("orderid", orderId);
        params.put("operator", KeyboardUtils.getCurrentUser().getMyId());
        params.put("expresstype", expressType);
        params.put("expressnum", expressNum);
        HttpClient.request(MyApplication.instance, "/order?action=orderdeliver", params, this,
                RequestType.CHANGE_DELIEVER);
    }

    /**
     * Runs the base handling first, then hides the loading indicator shown when the request
     * started.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        activityView.hideLoading();
    }

    public List<Base_OrderDetail> getOrderDetails() {
        return this.orderDetails;
    }

    public void loadExpressInfo(String orderId) {
        activityView.showLoading();
        Map params = new LinkedHashMap();
        params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        params.put("orderid", orderId);
        HttpClient.request(MyApplication.instance, "/order?action=getorderexpressinfo", params,
                this, RequestType.EXPRESS_MSG);
    }

    /**
     * Any exception in the branches is logged and shown as a toast asking to retry. This covers a
     * missing key, a malformed reply or an empty array.
     */
    @Override
    public void onResult(RequestType requestType, Object result) {
        super.onResult(requestType, result);
        try {
            if (requestType == RequestType.GET_ORDER_DETAIL) {
                // The detail reply is a JSON array whose first element is the order head. Gson
                // maps that head to Base_Order, and the same object also carries the ExpressInfo
                // array and the OrderDetail list.
                JSONObject orderHeadJsonArrySon = new JSONArray(result.toString()).getJSONObject(0);
                Gson gson = new Gson();
                Base_Order order = gson.fromJson(orderHeadJsonArrySon.toString(), Base_Order.class);
                this.order = order; // 订单头数据

                JSONArray expressInfoJsonArry = orderHeadJsonArrySon.getJSONArray("ExpressInfo");// 快递信息
                // Only the first express entry is kept.
                JSONObject expressInfoJsonArrySon = expressInfoJsonArry.getJSONObject(0);
                Gson gson2 = new Gson();
                ExpressInfoBean expressInfo = gson2.fromJson(expressInfoJsonArrySon.toString(), ExpressInfoBean.class);
                this.expressInfo = expressInfo; // 快递信息

                String orderDetailJsonArry = orderHeadJsonArrySon.getString("OrderDetail"); // 订单明细
                Gson gson3 = new Gson();
                // OrderDetail is read as a string and parsed with a TypeToken, so Gson yields a
                // typed list of Base_OrderDetail.
                List<Base_OrderDetail> orderDetailList = gson3.fromJson(orderDetailJsonArry, new TypeToken<List<Base_OrderDetail>>() {
                }.getType());
                this.orderDetails = orderDetailList; // 订单明细
                activityView.trackError(null);

            } else if (requestType == RequestType.CHANGE_DELIEVER) {
                // A successful delivery sets the cached order's status to 2. The order is then
                // broadcast under the action "deliever_success" with the "bean" extra and pushed
                // back to the activity. If no detail was loaded, order is null and the catch block
                // shows the toast.
                order.setOrderStatus(2);
                Intent intent = new Intent("deliever_success");
                intent.putExtra("bean", order);
                activityView.sendBroadcast(intent);
                activityView.setOrder(order);
            } else if (requestType == RequestType.EXPRESS_MSG) {
                LogUtils.log("TAG22", result.toString());
                // The express reply is an array whose first string is a URL, which is passed to
                // openExpressWeb.
                String url = new JSONArray(result.toString()).getString(0);
                activityView.openExpressWeb(url);
            } else if (requestType == RequestType.UPDATE_ORDER_STATUS) {
                // Applies the status stored by updateOrderStatus and announces it with the
                // "update_status_success" action.
                order.setOrderStatus(pendingStatus);
                Intent intent = new Intent("update_status_success");
                intent.putExtra("bean", order);
                activityView.sendBroadcast(intent);
                activityView.setOrder(order);
            }
        } catch (Exception e) {
            LogUtils.log("TAG22", e.toString());
            activityView.showToast("数据异常,请稍后重试");
        }
    }

    public Base_Order getOrder() {
        return this.order;
    }

}
