/*
 * Presenter that lists one customer's refund history. On init it prepares the fragment and, if the
 * list view holds a customer, loads every Store_CustomerRefundHistory row with that customer's id,
 * newest CreateDate first, and hands them over as a plain object list. With no customer nothing is
 * loaded or shown.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.CustomerListView;

public class CustomerRefundPresenter extends BasePresenter {
    private ToastDialogFragment view;
    private CustomerListView refundView;

    public CustomerRefundPresenter(ToastDialogFragment view, CustomerListView refundView) {
        this.view = view;
        this.refundView = refundView;
    }

    /**
     * Copies the typed query result into a List<Object> for showItems; a null result gives an
     * empty list rather than null.
     */
    public List<Object> loadRefunds(String myId) {
        List<Object> obList = new ArrayList<>();
        List<Store_CustomerRefundHistory> customerRepaymentHistories = DataSupport.where("CustomerId = ?", myId).order("CreateDate desc").find(Store_CustomerRefundHistory.class);
        if (customerRepaymentHistories != null) {
            for (int i = 0; i < customerRepaymentHistories.size(); i++) {
                obList.add(customerRepaymentHistories.get(i));
            }
        }
        return obList;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        view.initData(null);
        if (refundView.getCustomer() != null) {
            refundView.showItems(loadRefunds(refundView.getCustomer().getMyId()));
        }
    }
}
