/*
 * Edits one order draft: a three-column product grid, paged through load-more, sits under a header
 * holding the customer, one OrderColorGroupView per chosen product, and running totals. When the
 * page first becomes visible, searchProducts loads the order's saved details on a background
 * thread, groups them by product code, then loads the first product page on the UI thread. That
 * page sends message 9, whose handler fills the customer and rebuilds the saved groups, then sets
 * dataLoaded. Tapping a product opens a spec dialog whose picks merge into that product's group.
 * Saving requires a nonzero count; details are rebuilt from the rows and the detail screen opens.
 * While dataLoaded is set, onDestroyView writes the draft back.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.ProductImageAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.view.activity.CustomerListActivity;
import cyrobex.com.project.mvp.view.activity.NewBillActivity;
import cyrobex.com.project.mvp.view.activity.OrderDetailActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.MessageView;
import cyrobex.com.project.mvp.view.widget.OrderColorGroupView;
import cyrobex.com.project.mvp.view.widget.OrderDetailRow;
import cyrobex.com.project.mvp.view.widget.OrderDialog;

public class NewBillFragment extends ToastDialogFragment {
    private View headerView;
    private int index = 0;
    private RecyclerView recyclerView;
    private LinearLayout orderListLayout;
    private LinearLayout itemContainer;
    /**
     * The order being edited, taken from the "bean" argument; its MyId ties every detail row to
     * it.
     */
    private Base_Order order;
    /**
     * Set by refreshData once saved details are shown; it gates the first load, later searches and
     * the save in onDestroyView.
     */
    private boolean dataLoaded = false;
    private Store_Customer customer;

    private View clientInfoView;
    private TextView customerNameView;
    private TextView customerPhoneView;
    private TextView customerAddressView;
    private Button saveButton;

    private List<Base_Products> products;
    private ProductImageAdapter productAdapter;
    /**
     * Saved details keyed by product code, filled on the background load and read once by
     * refreshData to rebuild groups.
     */
    private Map<String, List<Base_OrderDetail>> orderDetailMap;
    private OrderPresenter presenter;
    private OrderDialog productDialog;
    private TextView totalCountView;
    private TextView totalAmountView;
    private View emptyView;

    /**
     * Holds the loaded details until refreshData has built groups from them, then clears them;
     * collectOrderDetails later refills it from the on-screen rows.
     */
    private List<Base_OrderDetail> orderDetails;

    public static NewBillFragment newInstance(int index, Base_Order bean) {
        NewBillFragment fragment = new NewBillFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }


    public String formatAddress(Store_Customer customer){
        return customer.getAddressDetail();
    }

    public List<Base_OrderDetail> collectOrderDetails(boolean isSave){
        if(orderDetails == null){
            orderDetails = new ArrayList<>();
        }
        // Stored details for this order are wiped first and rebuilt from the rows, so saving them
        // again later cannot duplicate rows.
        DataSupport.deleteAll(Base_OrderDetail.class, "OrderId = ?", order.getMyId());
        orderDetails.clear();
        for (int i = 0; i < orderListLayout.getChildCount(); ++i){
            OrderColorGroupView orderColorGroupView = (OrderColorGroupView) orderListLayout.getChildAt(i);
            itemContainer = (LinearLayout) orderColorGroupView.findViewById(R.id.container_view);
            for (int j = 0; j < itemContainer.getChildCount(); ++j) {
                OrderDetailRow itemView = (OrderDetailRow) itemContainer.getChildAt(j);
                Base_Products product = orderColorGroupView.getProductBean();
                if(product != null){
                    Base_OrderDetail orderDetail = presenter.createOrderDetail(product);
                    orderDetail.setCount(itemView.getNum());
                    orderDetail.setPrice(orderColorGroupView.getUnitPrice());
                    orderDetail.setColor(itemView.getColor());
                    orderDetail.setSize(itemView.getSize());
                    orderDetail.setProductCode(product.getProductCode());
                    // Amount is count times the group's unit price, e.g. 3 pieces at 25.0 give
                    // 75.0.
                    orderDetail.setAmount(itemView.getNum() * orderColorGroupView.getUnitPrice());
                    orderDetail.setOrderId(order.getMyId());
                    presenter.touchOrderDetail(orderDetail);
                    // An order with status 5 gets its details marked with operation "server".
                    if(order.getOrderStatus() == 5){
                        orderDetail.setOperation("server");
                    }
                    orderDetails.add(orderDetail);
                }
            }
        }
        if(orderDetails == null || orderDetails.size() <= 0){
            order.setAmount(0);
            order.setGoodCount(0);
            // LitePal skips fields holding their type's default value when updating, so
            // setToDefault is what writes the zeros back.
            order.setToDefault("Amount");
            order.setToDefault("GoodCount");
        }
        persistOrder();
        return orderDetails;
    }

    public void initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.new_bill_fragment_layout, null);
        orderListLayout = (LinearLayout) headerView.findViewById(R.id.order_list_layout);
        emptyView = headerView.findViewById(R.id.no_order_view);
        totalCountView = (TextView) headerView.findViewById(R.id.total_count_tv);
        totalAmountView = (TextView) headerView.findViewById(R.id.total_amount_tv);
        // Added as the adapter's header so the selected-products area scrolls above the grid;
        // productAdapter must already exist, which is why initData creates it before calling this.
        productAdapter.addHeaderView(headerView);
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what){
            // Message 9 is sent by loadProductPage after each page; it shows the data and then
            // tells the adapter whether more pages remain.
            case 9:
                hideLoading();
                refreshData(null);
                if(presenter != null){
                    if(!presenter.hasNextPage()){
                        // loadMoreEnd stops further requests; loadMoreComplete re-arms the
                        // listener for the next page.
                        productAdapter.loadMoreEnd();
                    }else{
                        productAdapter.loadMoreComplete();
                    }
                }
                break;

        }
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.new_order_detail_list_layout, container, false);
        Bundle args = getArguments();
        // The arguments are read before initData, and the presenter is created after it, so
        // nothing in initData may touch the presenter directly.
        order = (Base_Order) args.getSerializable("bean");
        index = args.getInt("index");
        initData(null);
        presenter = new OrderPresenter(getContext());
        presenter.init((Intent) null);
    }

    @Override
    public void initData(Object bean, String... args) {
        super.initData(bean, args);
        if(orderDetails == null) {
            orderDetails = new ArrayList<>();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        customerNameView = (TextView) rootView.findViewById(R.id.custom_name);
        customerPhoneView = (TextView) rootView.findViewById(R.id.custom_phone);
        customerAddressView = (TextView) rootView.findViewById(R.id.custom_address);
        clientInfoView = rootView.findViewById(R.id.client_msg_ll);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        products = new ArrayList<>();
        productAdapter = new ProductImageAdapter(getContext(), R.layout.product_grid_item_layout, products);
        initHeader();
        productAdapter.setEnableLoadMore(true);
        productAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The 50 ms delay runs the page load outside the adapter's own callback; the
                // activity check skips the work if the fragment has been detached meanwhile.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewBillActivity activity = (NewBillActivity) getActivity();
                        if(activity != null) {
                            loadProductPage(activity.getSearchKey());
                        }
                    }
                },50);

            }
        });
        recyclerView.setAdapter(productAdapter);

        clientInfoView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                showProductDialog(products.get(position));
            }
        });
    }

    public void searchProducts(final String key) {
        if(presenter != null) {
            presenter.resetPaging();
            // Paging restarts at index 0 with 20 items a page, and the total is counted for the
            // new key so hasNextPage can stop at the end.
            presenter.setPageSize(20);
            presenter.setTotalCount(presenter.countProducts(0,key));
            // The thread keeps its own reference, so nulling the field in onDestroy does not break
            // the running load.
            final OrderPresenter loader = presenter;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Saved details are read only before the first load finishes; later searches
                    // only reload products.
                    if (!dataLoaded) {
                        orderDetails = loader.getOrderDetails(order.getMyId());
                        if(orderDetails == null) {
                            orderDetails = new ArrayList<>();
                        }
                        orderDetailMap = loader.groupDetailsByProductCode(orderDetails);
                    }
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked on the UI thread because onDestroy may have released the
                            // presenter while the thread ran.
                            if (presenter != null) {
                                loadProductPage(key);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    public void addOrderItem(List<Base_OrderDetail> beans,Base_Products product){
        // A null list adds nothing; otherwise the group's price listener keeps the totals in step
        // with edits.
        if(beans != null) {
            final OrderColorGroupView orderColorGroupView = new OrderColorGroupView(getActivity());
            orderColorGroupView.bindDetails(product, beans, new OrderColorGroupView.OnPriceChangedListener() {
                @Override
                public void onChanged() {
                    updateTotals();
                }
            });
            orderListLayout.addView(orderColorGroupView);
            orderListLayout.requestLayout();
        }
    }

    public void showProductDialog(final Base_Products product){
        productDialog = new OrderDialog(getActivity());
        productDialog.setData("[款号:"+product.getProductCode()+"]"+product.getGoodName(),product, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductItem(product,productDialog.getCheckedItems());
                productDialog.dismiss();
            }
        });
        productDialog.show();
    }

    public void addProductItem(final Base_Products bean,Map<String, List<TempOrderDetailBean>> details){
        // A dialog closed with nothing checked changes nothing.
        if(details == null || details.size() <= 0){
            return;
        }
        boolean exists = false;
        for(int i = 0; i < orderListLayout.getChildCount(); ++i){
            OrderColorGroupView tmp = (OrderColorGroupView) orderListLayout.getChildAt(i);
            // Picks for a product already shown are merged into its existing group rather than
            // added as a second group.
            if(tmp.getProuctCode().equals(bean.getProductCode())){
                exists = true;
                tmp.addDetails(details);
                break;
            }
        }
        if(!exists){
            final OrderColorGroupView orderColorGroupView = new OrderColorGroupView(getActivity());
            orderColorGroupView.bindSpecs(bean, details, new OrderColorGroupView.OnPriceChangedListener() {
                @Override
                public void onChanged() {
                    updateTotals();
                }
            });
            orderListLayout.addView(orderColorGroupView);
            orderListLayout.requestLayout();
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateTotals();
                }
            };
            // A new group's totals are recomputed on the main looper 100 ms later instead of
            // inline.
            handler.postDelayed(runnable, 100);
        }
        updateEmptyView();
    }

    @Override
    public void onVisibilityStateChanged(boolean visible, boolean firstVisible) {
        super.onVisibilityStateChanged(visible, firstVisible);
        if(!visible){
            hideLoading();
        }
        // Only the first visible pass shows the spinner and starts the load; leaving the page
        // hides any spinner still up.
        if(!dataLoaded && visible){
            showLoading();
            searchProducts(((NewBillActivity)getActivity()).getSearchKey());
        }
        if(visible) {
            ((NewBillActivity) getActivity()).setSearchListener(new MessageView() {
                @Override
                public void showMessage(String prompt) {
                    if(dataLoaded) {
                        searchProducts(prompt);
                    }
                }
            });
        }
    }

    public void updateEmptyView(){
        if(orderListLayout.getChildCount() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData(Object bean, String... args) {
        super.refreshData(bean, args);
        if(presenter != null) {
            customer = presenter.findCustomer(order.getUserId());
            if (customer != null) {
                customerNameView.setText(customer.getName());
                customerPhoneView.setText(customer.getTelphone());
                customerAddressView.setText(formatAddress(customer));
            }
            // Groups are rebuilt only while saved details remain; clearing orderDetails below
            // stops later pages, which also send message 9, from adding the same groups again.
            if(orderDetails != null && orderDetails.size()>0 && orderListLayout.getChildCount()<orderDetails.size()) {
                for (Map.Entry<String, List<Base_OrderDetail>> entry : orderDetailMap.entrySet()) {
                    Base_Products store_products = presenter.findByCode(entry.getKey());
                    addOrderItem(entry.getValue(), store_products);
                }
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateTotals();
                    }
                };
                handler.postDelayed(runnable, 100);
            }
            productAdapter.notifyDataSetChanged();
            if(orderDetails != null) {
                orderDetails.clear();
            }
            dataLoaded = true;
            updateEmptyView();
        }
    }

    public void loadProductPage(String key){
        // Page index 0 marks a new search, so the old results are dropped; the index is increased
        // before the query, so the first page asked for is 1.
        if(presenter.getPageIndex() == 0){
            products.clear();
        }
        if(presenter.hasNextPage()){
            presenter.addPageIndex(1);
            List<Base_Products> temp = presenter.listProducts(0,presenter.getPageIndex(),presenter.getPageSize(),key);
            if(temp != null && temp.size()>0){
                products.addAll(temp);
            }
        }
        // Sent even when no page was fetched, so the spinner hides and load-more can be ended.
        sendEmptyMessage(9);
    }

    public void persistOrder() {
        presenter.touchOrderWithOperator(order);
        // Status 5 marks the order's operation as "server" after the presenter has touched it.
        if(order.getOrderStatus() == 5){
            order.setOperation("server");
        }
    }

    public void deleteOrder(){
        DataSupport.deleteAll(Base_OrderDetail.class, "OrderId = ?", order.getMyId());
        DataSupport.deleteAll(Base_Order.class, "MyId = ?", order.getMyId());
        orderDetails.clear();
        // 已删除的草稿不再在 onDestroyView 中保存
        dataLoaded = false;
    }

    public void updateTotals(){
        double totalAmount = 0;
        int totalCount = 0;
        // Groups without a product are skipped; e.g. groups of 5 pieces for 100.0 and 3 pieces for
        // 60.0 give 8 and 160.0.
        for (int j = 0; j < orderListLayout.getChildCount(); ++j) {
            OrderColorGroupView itemView = (OrderColorGroupView) orderListLayout.getChildAt(j);
            if(itemView.getProductBean() != null){
                totalCount += itemView.getTotalNum();
                totalAmount += itemView.getTotalPrice();
            }
        }
        // Written into the order because the save button tests getGoodCount before allowing a
        // save.
        order.setGoodCount(totalCount);
        order.setAmount(totalAmount);
        totalCountView.setText("总数量："+totalCount+"件");
        totalAmountView.setText("总金额：¥"+totalAmount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 comes from the customer picker opened in onClick; the chosen customer's id
        // goes onto the order, and the record is looked up again for display.
        if(requestCode == 1001  && data != null){
            customer = (Store_Customer) data.getSerializableExtra("bean");
            order.setUserId(customer.getMyId());
            persistOrder();
            customer = presenter.findCustomer(order.getUserId());
            if(customer != null) {
                customerNameView.setText(customer.getName());
                customerPhoneView.setText(customer.getTelphone());
                customerAddressView.setText(formatAddress(customer));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.client_msg_ll:
                Intent intent = new Intent(getActivity(), CustomerListActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent,1001);
                break;
            case R.id.save_btn:
                // The count comes from updateTotals, so an order with no pieces cannot be saved.
                if(order.getGoodCount()<=0){
                    showToast("您还未选择商品");
                    break;
                }
                orderDetails = collectOrderDetails(true);
                if(orderDetails != null) {
                    // Status 0 is set before the host drops its draft and the detail screen opens
                    // with the order id and the rebuilt detail list.
                    presenter.updateOrderStatus(order, 0);
                    ((NewBillActivity) getActivity()).deleteDraft("保存成功");
                    Intent toDetail = new Intent(getActivity(), OrderDetailActivity.class);
                    toDetail.putExtra("orderId", order.getMyId());
                    toDetail.putExtra("detailBean", (Serializable) orderDetails);
                    startActivity(toDetail);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        if(presenter != null){
            // Nulled after release so pending callbacks, which check for null, do nothing.
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(dataLoaded) {
            // Rebuilds the details from the rows still on screen, replacing the stored ones for
            // this order.
            collectOrderDetails(false);
            DataSupport.saveAll(orderDetails);
            // reuse the stored row id so save() updates the existing order
            Base_Order tmp = DataSupport.where("MyId = ?", order.getMyId()).findFirst(Base_Order.class);
            if (tmp != null) {
                order.assignBaseObjId(tmp.getId());
            }
            order.save();
        }
        super.onDestroyView();
    }
}
