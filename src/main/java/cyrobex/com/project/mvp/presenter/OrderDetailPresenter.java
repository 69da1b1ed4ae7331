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
    private int pendingStatus = 0;
    private OnlineOrderDetailActivity activityView;

    public OrderDetailPresenter(OnlineOrderDetailActivity paramOnlineOrderDetailActivity) {
        this.activityView = paramOnlineOrderDetailActivity;
    }

    public ExpressInfoBean getExpressInfo() {
        return this.expressInfo;
    }

    public void loadOrderDetail(String paramString) {
        activityView.showLoading();
        Map localMap = new LinkedHashMap();
        localMap.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        localMap.put("orderid", paramString);
        HttpClient.request(MyApplication.instance, "/order?action=getorderdetail", localMap, this,
                RequestType.GET_ORDER_DETAIL);
    }

    public void updateOrderStatus(String paramString, int paramInt) {
        activityView.showLoading();
        this.pendingStatus = paramInt;
        Map localMap = new LinkedHashMap();
        localMap.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        localMap.put("orderid", paramString);
        localMap.put("status", Integer.valueOf(this.pendingStatus));
        HttpClient.request(MyApplication.instance, "/order?action=updateorderstatus", localMap, this,
                RequestType.UPDATE_ORDER_STATUS);
    }

    public void deliverOrder(String paramString1, String paramString2, String paramString3) {
        activityView.showLoading();
        Map localMap = new LinkedHashMap();
        localMap.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        localMap.put("orderid", paramString1);
        localMap.put("operator", KeyboardUtils.getCurrentUser().getMyId());
        localMap.put("expresstype", paramString2);
        localMap.put("expressnum", paramString3);
        HttpClient.request(MyApplication.instance, "/order?action=orderdeliver", localMap, this,
                RequestType.CHANGE_DELIEVER);
    }

    @Override
    public void onSuccess(RequestType paramRequestType, Object paramObject) {
        super.onSuccess(paramRequestType, paramObject);
        activityView.hideLoading();
    }

    public List<Base_OrderDetail> getOrderDetails() {
        return this.orderDetails;
    }

    public void loadExpressInfo(String paramString) {
        activityView.showLoading();
        Map localMap = new LinkedHashMap();
        localMap.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        localMap.put("orderid", paramString);
        HttpClient.request(MyApplication.instance, "/order?action=getorderexpressinfo", localMap,
                this, RequestType.EXPRESS_MSG);
    }

    @Override
    public void onResult(RequestType paramRequestType, Object paramObject) {
        super.onResult(paramRequestType, paramObject);
        try {
            if (paramRequestType == RequestType.GET_ORDER_DETAIL) {
                Object orderHeadJsonArrySon = new JSONArray(paramObject.toString()).getJSONObject(0);
                Gson gson = new Gson();
                Base_Order order = (Base_Order) gson.fromJson(orderHeadJsonArrySon.toString(), Base_Order.class);
                this.order = order; // 订单头数据

                JSONArray expressInfoJsonArry = ((JSONObject) orderHeadJsonArrySon).getJSONArray("ExpressInfo");// 快递信息
                JSONObject expressInfoJsonArrySon = expressInfoJsonArry.getJSONObject(0);
                Gson gson2 = new Gson();
                ExpressInfoBean expressInfo = gson2.fromJson(expressInfoJsonArrySon.toString(), ExpressInfoBean.class);
                this.expressInfo = expressInfo; // 快递信息

                String orderDetailJsonArry = ((JSONObject) orderHeadJsonArrySon).getString("OrderDetail"); // 订单明细
                Gson gson3 = new Gson();
                List<Base_OrderDetail> orderDetailList = gson3.fromJson(orderDetailJsonArry, new TypeToken<List<Base_OrderDetail>>() {
                }.getType());
                this.orderDetails = orderDetailList; // 订单明细
                activityView.trackError(null, new String[0]);

            } else if (paramRequestType == RequestType.CHANGE_DELIEVER) {
                order.setOrderStatus(2);
                Intent localObject = new Intent("deliever_success");
                localObject.putExtra("bean", order);
                activityView.sendBroadcast((Intent) localObject);
                activityView.setOrder(order);
            } else if (paramRequestType == RequestType.EXPRESS_MSG) {
                LogUtils.log("TAG22", paramObject.toString());
                paramObject = new JSONArray(paramObject.toString()).getString(0);
                activityView.openExpressWeb((String) paramObject);
            } else if (paramRequestType == RequestType.UPDATE_ORDER_STATUS) {
                order.setOrderStatus(pendingStatus);
                Object localObject = new Intent("update_status_success");
                ((Intent) localObject).putExtra("bean", order);
                activityView.sendBroadcast((Intent) localObject);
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
