/*
 * Shows the repayment records for the customer held by the host CustomerIndexActivity and can
 * reload them on demand. onActivityCreated stores the host and creates a
 * CustomerRepaymentPresenter fed with the activity's intent. getCustomer lets the presenter reach
 * the customer, and showItems places the rows into repaymentList, which initData looks up from the
 * inflated view.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.CustomerRecordAdapter;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.presenter.CustomerRepaymentPresenter;
import cyrobex.com.project.mvp.view.activity.CustomerIndexActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.CustomerSelectView;

public class CustomerRepaymentFragment extends ToastDialogFragment implements CustomerSelectView {
    private ListView repaymentList;
    private CustomerRepaymentPresenter presenter;
    private CustomerRecordAdapter repaymentAdapter;
    private CustomerIndexActivity activity;

    public CustomerRepaymentFragment() {
        super();
    }

    public static CustomerRepaymentFragment newInstance() {
        CustomerRepaymentFragment fragment = new CustomerRepaymentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Object bean, String... args) {
        super.initData(bean, args);
        // Needs the view from onCreateView; getView() returns null before then.
        repaymentList = (ListView) getView().findViewById(R.id.lv_customer_repayment);

    }

    @Override
    public void showItems(List<Object> list) {
        // Every call swaps in a fresh adapter, so the list always shows just the latest rows.
        repaymentAdapter = new CustomerRecordAdapter(getContext(), list);
        repaymentList.setAdapter(repaymentAdapter);
    }

    public void setActivity(CustomerIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public Store_Customer getCustomer() {
        // Null until onActivityCreated or setActivity has supplied the host.
        if(activity != null) {
            return activity.getCustomerHolder().getCustomer();
        }
        return null;
    }

    /**
     * presenter is created in onActivityCreated, so refresh must not be called before that
     * lifecycle step.
     */
    public void refresh() {
        presenter.refreshRepayments();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (CustomerIndexActivity) getActivity();
        presenter = new CustomerRepaymentPresenter(this, this);
        presenter.init(getActivity().getIntent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_repayment,container,false);
    }
}
