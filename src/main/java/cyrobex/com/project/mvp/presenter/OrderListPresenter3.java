/*
 * Loads pages of online orders for the current store from the server and appends them to the
 * fragment's list. loadOrders sends the base presenter's page index and size along with a status
 * filter. onResult stores the server's total for paging and hands the decoded Base_Order records
 * to the fragment. onSuccess ends the fragment's refresh after the base handling.
 */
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

    public OrderListPresenter3(OnlineOrderFragment orderListView) {
        this.orderListView = orderListView;
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        orderListView.finishRefresh();
    }

    @Override
    public void onResult(RequestType requestType, Object result) {
        super.onResult(requestType, result);
        try {
            // The reply must be an object with TotalCount and Records. Any parse failure shows a
            // retry toast and adds nothing to the list.
            JSONObject data = new JSONObject(result.toString());
            int totalCount = data.getInt("TotalCount");
            LogUtils.log("TAG22", "tatalData==" + totalCount);
            setTotalCount(totalCount);
            JSONArray jSONArray = data.getJSONArray("Records");
            List records = (List) new Gson().fromJson(jSONArray.toString(),
                    new TypeToken<List<Base_Order>>() {
                    }.getType());
            orderListView.addOrders(records);
        } catch (Exception e) {
            orderListView.showToast("数据异常,请稍后重试");
            LogUtils.log("TAG22", "getOrder===" + e.toString());
        }
    }

    /**
     * Tab values 1, 2 and 3 become server status 0, 1 and 2, and any other value sends no status
     * key. orderfrom is always "1".
     */
    public void loadOrders(int ordersOfStatus) {
        Map params = new LinkedHashMap();
        params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        params.put("page", getPageIndex());
        params.put("pagesize", getPageSize());
        params.put("orderfrom", "1");
        if (ordersOfStatus == 1) {
            params.put("status", 0);
        } else if (ordersOfStatus == 2) {
            params.put("status", 1);
        } else if (ordersOfStatus == 3) {
            params.put("status", 2);
        }
        HttpClient.request(MyApplication.instance, "/order?action=getorders", params, this,
                RequestType.GET_ORDERS);
    }

    /**
     * Clears the fragment reference before the base release.
     */
    @Override
    public void release() {
        orderListView = null;
        super.release();
    }

}
