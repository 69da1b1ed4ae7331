/*
 * Presenter that lists a customer's orders. On init it prepares the fragment and, when the view
 * holds a customer, shows every Base_Order whose UserId equals that customer's id, with the newest
 * CreateDate first. With no customer nothing is loaded.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.StoreCustomerListView;

public class OrderListPresenter2 extends BasePresenter {
    private StoreCustomerListView customerView;
    private ToastDialogFragment listView;

    public OrderListPresenter2(ToastDialogFragment listView, StoreCustomerListView customerView) {
        this.listView = listView;
        this.customerView = customerView;
    }

    /**
     * Matches orders on UserId using the customer's MyId, the same key countOrders uses on the
     * detail screen, and copies them into a List<Object> for showItems.
     */
    public List<Object> loadOrders(String myId) {
        List<Base_Order> orders = DataSupport.where("UserId = ?", myId).order("CreateDate desc").find(Base_Order.class);
        List<Object> obList = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            obList.add(orders.get(i));
        }
        return obList;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        listView.initData(null);
        if (customerView.getCustomer() != null) {
            customerView.showItems(loadOrders(customerView.getCustomer().getMyId()));
        }
    }
}
