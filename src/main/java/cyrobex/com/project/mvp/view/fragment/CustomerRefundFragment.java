/*
 * Lists the refund records of the customer selected in the host CustomerIndexActivity. Once the
 * activity exists, a CustomerRefundPresenter is built with this fragment as its view and
 * initialised from the activity's intent. The customer is reached through getCustomer, and rows
 * arrive through showItems. showItems writes into refundList, so initData has to have found that
 * ListView in the inflated layout before any rows arrive.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Context;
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
import cyrobex.com.project.mvp.presenter.CustomerRefundPresenter;
import cyrobex.com.project.mvp.view.activity.CustomerIndexActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.CustomerListView;

public class CustomerRefundFragment extends ToastDialogFragment implements CustomerListView {
    private ListView refundList;
    private CustomerRefundPresenter presenter;
    private CustomerRecordAdapter refundAdapter;
    private CustomerIndexActivity activity;

    public CustomerRefundFragment() {
        super();
    }

    /**
     * The argument bundle is left empty; the fragment takes its data from the host activity and
     * its intent instead.
     */
    public static CustomerRefundFragment newInstance() {
        CustomerRefundFragment fragment = new CustomerRefundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Object bean, String... args) {
        super.initData(bean, args);
        // Depends on getView(), which is only non-null after onCreateView, so calling initData
        // earlier fails.
        refundList = (ListView) getView().findViewById(R.id.lv_customer_refund);

    }

    @Override
    public void showItems(List<Object> list) {
        // A new adapter is set on each call, replacing whatever rows were shown before.
        refundAdapter = new CustomerRecordAdapter(getContext(), list);
        refundList.setAdapter(refundAdapter);
    }

    @Override
    public Store_Customer getCustomer() {
        // Returns null while no activity has been assigned, which is the case before
        // onActivityCreated unless setActivity was called.
        if(activity != null) {
            return activity.getCustomerHolder().getCustomer();
        }
        return null;
    }

    public void setActivity(CustomerIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Host must be a CustomerIndexActivity, otherwise the cast throws.
        activity = (CustomerIndexActivity) getActivity();
        presenter = new CustomerRefundPresenter(this, this);
        presenter.init(getActivity().getIntent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_refund,container,false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
