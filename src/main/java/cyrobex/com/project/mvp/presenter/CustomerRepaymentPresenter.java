/*
 * Presenter that lists one customer's repayment history. init prepares the fragment and then calls
 * refreshRepayments, which can also be called again later to reload. Each reload queries
 * Store_CustomerRepaymentHistory rows for the view's current customer, newest CreateDate first.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.CustomerSelectView;

public class CustomerRepaymentPresenter extends BasePresenter {
    private ToastDialogFragment view;
    private CustomerSelectView repaymentView;

    public CustomerRepaymentPresenter(ToastDialogFragment view, CustomerSelectView repaymentView) {
        this.view = view;
        this.repaymentView = repaymentView;
    }

    /**
     * Copies the typed rows into a List<Object> for showItems; a null result yields an empty list.
     */
    public List<Object> loadRepayments(String myId) {
        List<Object> obList = new ArrayList<>();
        List<Store_CustomerRepaymentHistory> customerRepaymentHistories = DataSupport.where("CustomerId = ?", myId).order("CreateDate desc").find(Store_CustomerRepaymentHistory.class);
        if (customerRepaymentHistories != null) {
            for (int i = 0; i < customerRepaymentHistories.size(); i++) {
                obList.add(customerRepaymentHistories.get(i));
            }
        }
        return obList;
    }

    /**
     * Does nothing when the view has no customer, so the list keeps what it showed before.
     */
    public void refreshRepayments() {
        if (repaymentView.getCustomer() != null) {
            repaymentView.showItems(loadRepayments(repaymentView.getCustomer().getMyId()));
        }
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        view.initData(null);
        refreshRepayments();
    }
}
