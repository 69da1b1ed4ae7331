package cyrobex.com.project.mvp.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.fragment.OnlineOrderFragment;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class OrderListPresenter3 extends BasePresenter {
    private OnlineOrderFragment orderListView;

    public OrderListPresenter3(OnlineOrderFragment paramOnlineOrderFragment) {
        this.orderListView = paramOnlineOrderFragment;
    }

    @Override
    public void onSuccess(RequestType paramRequestType, Object paramObject) {
        super.onSuccess(paramRequestType, paramObject);
        orderListView.finishRefresh();
    }

    @Override
    public void onResult(RequestType paramRequestType, Object paramObject) {
        super.onResult(paramRequestType, paramObject);
        try {
            JSONObject localJSONObject = new JSONObject(paramObject.toString());
            int totalCount = localJSONObject.getInt("TotalCount");
            LogUtils.log("TAG22", "tatalData==" + totalCount);
            setTotalCount(totalCount);
            JSONArray jSONArray = localJSONObject.getJSONArray("Records");
            List records = (List) new Gson().fromJson(jSONArray.toString(),
                    new TypeToken<List<Base_Order>>() {
                    }.getType());
            orderListView.addOrders(records);
        } catch (Exception localException) {
            orderListView.showToast("数据异常,请稍后重试");
            LogUtils.log("TAG22", "getOrder===" + localException.toString());
        }
    }

    public void loadOrders(int ordersOfStatus) {
        Map localMap = new LinkedHashMap();
        localMap.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        localMap.put("page", Integer.valueOf(getPageIndex()));
        localMap.put("pagesize", Integer.valueOf(getPageSize()));
        localMap.put("orderfrom", "1");
        if (ordersOfStatus == 1) {
            localMap.put("status", Integer.valueOf(0));
        } else if (ordersOfStatus == 2) {
            localMap.put("status", Integer.valueOf(1));
        } else if (ordersOfStatus == 3) {
            localMap.put("status", Integer.valueOf(2));
        }
        HttpClient.request(MyApplication.instance, "/order?action=getorders", localMap, this,
                RequestType.GET_ORDERS);
    }

    @Override
    public void release() {
        orderListView = null;
        super.release();
    }

}
