/*
 * Edits an existing order passed in under "bean". A header above a three-column product grid lists
 * the order's lines as one group view per product code, and the grid pages through products that
 * match the search text. onCreate builds the views through trackEvent and runs the first search
 * 100 ms later. The first message 9 then builds the groups from the order's stored details, and
 * later ones only refresh the grid and customer. Picking colours and sizes in a product dialog
 * merges them into that product's group or adds a new one, and group changes write totals into the
 * order. Saving rebuilds every detail row from the group views, replaces the stored rows and
 * returns them to the caller.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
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
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ClearEditText;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.OrderColorGroupView;
import cyrobex.com.project.mvp.view.widget.OrderDetailRow;
import cyrobex.com.project.mvp.view.widget.OrderDialog;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * 编辑订单
 */
public class EditOrderActivity extends TitleActivity  {
    private View topView2;

    private ImageButton backButton2;
    private TextView saveButton;

    private ClearEditText searchEditText;
    private RecyclerView productRecycler;
    private OrderPresenter presenter;
    private ProductImageAdapter adapter;
    private List<Base_Products> products;
    private OrderDialog productDialog;
    private Base_Order order;
    /**
     * Holds the stored details only until the first message-9 refresh clears it; on save it is
     * refilled with the rebuilt rows.
     */
    private List<Base_OrderDetail> orderDetails;
    private View clientMsgLayout;
    private TextView customNameView,customPhoneView,customAddressView;
    private TextView totalCountView;
    private TextView totalAmountView;
    private Store_Customer customer;
    private LinearLayout containerView;

    private View headerView,noOrderView;
    private LinearLayout orderListLayout;

    /**
     * Details keyed by product code, built once in trackEvent; each entry becomes one
     * OrderColorGroupView.
     */
    private Map<String,List<Base_OrderDetail>> orderDetailMap;
    /**
     * Set when a product dialog opens or confirms and when a loaded group's price changes;
     * confirmExit asks before leaving while it is true.
     */
    private boolean hasUnsavedChanges=false;

    public String addressOf(Store_Customer customer){
        return customer.getAddressDetail();
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what){
            // Posted by loadProducts after each attempt. presenter is null after onDestroy, in
            // which case the footer update is skipped.
            case 9:
                hideLoading();
                trackError(null);
                if(presenter!=null){
                    if(!presenter.hasNextPage()){
                        adapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreComplete();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        initViews();
        // Details are read by the order's MyId; a null result becomes an empty list so that
        // grouping and the size checks in trackError still work.
        orderDetails=presenter.getOrderDetails(order.getMyId());

        if(orderDetails==null){
            orderDetails=new ArrayList<>();
        }
        orderDetailMap=presenter.groupDetailsByProductCode(orderDetails);

        productRecycler =(RecyclerView)findViewById(R.id.rv_list);
        customNameView =(TextView)findViewById(R.id.custom_name);
        customPhoneView =(TextView)findViewById(R.id.custom_phone);
        customAddressView =(TextView)findViewById(R.id.custom_address);
        clientMsgLayout=(View)findViewById(R.id.client_msg_ll);

        productRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        products =new ArrayList<>();
        adapter=new ProductImageAdapter(this,R.layout.product_grid_item_layout, products);
        // Must follow adapter creation, because the header is attached to the adapter.
        initHeader();

        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                productRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProducts(searchEditText.getText().toString());
                    }
                },50);

            }
        });

        productRecycler.setAdapter(adapter);
        clientMsgLayout.setOnClickListener(this);

        productRecycler.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                showProductDialog(products.get(position));
            }
        });
    }

    /**
     * Each new query uses pages of 20 and stores the matching count first, so hasNextPage stops at
     * the end. The load is posted to the recycler's queue and runs on the main thread.
     */
    public void search(final String query){
        if(presenter!=null){
            presenter.resetPaging();
            presenter.setPageSize(20);
            presenter.setTotalCount(presenter.countProducts(0,query));
            productRecycler.post(new Runnable(){
                @Override
                public void run() {
                    loadProducts(query);
                }
            });
        }

    }

    /**
     * Builds a group from saved detail rows. Its listener both recomputes totals and marks the
     * order as changed; null details add nothing.
     */
    public void addProductView(List<Base_OrderDetail> details,Base_Products bean){
        if(details!=null){
            OrderColorGroupView orderColorGroupView=new OrderColorGroupView(this);
            orderColorGroupView.bindDetails(bean, details, new OrderColorGroupView.OnPriceChangedListener() {
                @Override
                public void onChanged() {
                    refreshTotals();
                    hasUnsavedChanges=true;
                }
            });
            orderListLayout.addView(orderColorGroupView);
            orderListLayout.requestLayout();
        }

    }

    /**
     * 显示产品规格选择框
     */
    public void showProductDialog(final Base_Products productBean){
        productDialog =new OrderDialog(this);
        productDialog.setData("[款号:" + productBean.getProductCode() + "]" + productBean.getGoodName(), productBean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasUnsavedChanges=true;
                addProductToOrder(productBean, productDialog.getCheckedItems());
                productDialog.dismiss();
            }
        });
        hasUnsavedChanges=true;
        productDialog.show();
    }

    /**
     * 订单添加或更新产品对应的颜色和尺寸列表
     */
    public void addProductToOrder(Base_Products productBean,Map<String, List<TempOrderDetailBean>> checkMap){
        // A null or empty selection changes nothing. Otherwise the selection merges into the group
        // with the same product code, or a new group is appended.
        if(checkMap!=null&&checkMap.size()>0){
            boolean exist=false;
            for (int i=0;i<orderListLayout.getChildCount();i++){
                OrderColorGroupView orderColorGroupView= (OrderColorGroupView) orderListLayout.getChildAt(i);
                if(orderColorGroupView.getProuctCode().equals(productBean.getProductCode())){
                    exist=true;
                    orderColorGroupView.addDetails(checkMap);
                    break;
                }
            }
            if(!exist){
                OrderColorGroupView orderColorGroupView=new OrderColorGroupView(this);
                orderColorGroupView.bindSpecs(productBean, checkMap, new OrderColorGroupView.OnPriceChangedListener() {
                    @Override
                    public void onChanged() {
                        refreshTotals();

                    }
                });
                orderListLayout.addView(orderColorGroupView);
                orderListLayout.requestLayout();
                // Totals are recomputed 100 ms after the new group is added, besides the
                // listener's own calls.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTotals();
                    }
                },100);

            }
            updateEmptyView();
        }

    }

    /**
     * 收集选择的订单规格
     */
    public List<Base_OrderDetail> collectOrderDetails(boolean isSave){
        Base_OrderDetail detail;
        if(orderDetails==null){
            orderDetails=new ArrayList<>();
        }
        DataSupport.deleteAll(Base_OrderDetail.class, "OrderId = ?",order.getMyId());
        orderDetails.clear();

        for (int i=0;i<orderListLayout.getChildCount();i++){
            OrderColorGroupView orderColorGroupView= (OrderColorGroupView) orderListLayout.getChildAt(i);
            // The containerView field is overwritten for every group; it only ever points at the
            // last group scanned.
            containerView= (LinearLayout) orderColorGroupView.findViewById(R.id.container_view);

            for (int j=0;j<containerView.getChildCount();j++){
                OrderDetailRow row= (OrderDetailRow) containerView.getChildAt(j);
                Base_Products products=orderColorGroupView.getProductBean();
                if(products!=null){
                    detail =presenter.createOrderDetail(products);
                    detail.setCount(row.getNum());
                    detail.setPrice(orderColorGroupView.getUnitPrice());
                    detail.setColor(row.getColor());
                    detail.setSize(row.getSize());
                    detail.setProductCode(products.getProductCode());
                    detail.setAmount(row.getNum()*orderColorGroupView.getUnitPrice());
                    detail.setOrderId(order.getMyId());
                    presenter.touchOrderDetail(detail);
                    // Status 5 orders mark each detail's operation as "server", as saveOrder does
                    // for the order.
                    if(order.getOrderStatus()==5){
                        detail.setOperation("server");
                    }
                    orderDetails.add(detail);
                }
            }
        }

        if(orderDetails!=null&&orderDetails.size()>0){
        }else {
            order.setAmount(0.00D);
            order.setGoodCount(0);
            // LitePal skips fields at their default value when updating, so setToDefault is needed
            // for the zeros to be written.
            order.setToDefault("Amount");
            order.setToDefault("GoodCount");
        }
        saveOrder();


        return orderDetails;

    }



    @Override
    public void trackError(Object object,String... messages) {
        super.trackError(object,messages);
        if(presenter!=null){
            // The customer is looked up again on every refresh, so the header follows the order's
            // current user id.
            customer=presenter.findCustomer(order.getUserId());
            if(customer!=null){
                customNameView.setText(customer.getName());
                customPhoneView.setText(customer.getTelphone());
                customAddressView.setText(addressOf(customer));
            }

            if(orderDetails!=null&&orderDetails.size()>0){
                // Compares the group count with the detail row count, e.g. 0 groups and 5 rows.
                // Because orderDetails is cleared below, groups are built from orderDetailMap only
                // on the first refresh.
                if(orderListLayout.getChildCount()<orderDetails.size()){
                    Base_Products productBean;
                    for (Map.Entry<String,List<Base_OrderDetail>> entry:orderDetailMap.entrySet()){
                        productBean=presenter.findByCode(entry.getKey());
                        addProductView(entry.getValue(),productBean);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshTotals();
                        }
                    },100);

                }
            }
            adapter.notifyDataSetChanged();
            if(orderDetails!=null){
                orderDetails.clear();
            }
            updateEmptyView();
        }
    }


    /**
     * Same paging rule as the customer list: index 0 clears the grid, and the index is advanced
     * before fetching that page.
     */
    public void loadProducts(String query){
        if(presenter.getPageIndex()==0){
            products.clear();
        }
        if(presenter.hasNextPage()){
            presenter.addPageIndex(1);
            List<Base_Products> customers1= presenter.listProducts(0,presenter.getPageIndex(),presenter.getPageSize(),query);
            if(customers1!=null&&customers1.size()>0){
                products.addAll(customers1);
            }
        }
        postEmptyToMain(9);

    }


    public void initViews(){
        topView2=(View)findViewById(R.id.view_top);
        ScreenUtils.setViewSize(topView2,  ScreenUtils.getScreenWidth(this),ScreenUtils.getStatusBarHeight(this));
        backButton2 =(ImageButton)findViewById(R.id.back_btn);
        saveButton=(TextView)findViewById(R.id.save_tv);
        searchEditText =(ClearEditText)findViewById(R.id.search_content_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());

            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and makes the field unfocusable, so it does not
                // take focus again by itself; the touch listener below restores that.
                if(!hasFocus){
                    KeyboardUtils.hideKeyboard(EditOrderActivity.this, searchEditText);
                    searchEditText.setFocusable(false);
                }else {
                    KeyboardUtils.showKeyboard(searchEditText, EditOrderActivity.this);
                }

            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                //设置该方法后，才能获取焦点，否则不能获取焦点。
                searchEditText.requestFocus();
                searchEditText.requestFocusFromTouch();
                // Returning false lets the field still handle the touch itself, e.g. to place the
                // cursor.
                return false;
            }
        });

        backButton2.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void initHeader(){
        // Inflated without a parent and added as the adapter header, so the order lines scroll
        // together with the product grid.
        headerView= LayoutInflater.from(this).inflate(R.layout.new_bill_fragment_layout,null);
        orderListLayout=(LinearLayout)headerView.findViewById(R.id.order_list_layout);
        noOrderView=(View)headerView.findViewById(R.id.no_order_view);
        totalCountView=(TextView)headerView.findViewById(R.id.total_count_tv);
        totalAmountView=(TextView)headerView.findViewById(R.id.total_amount_tv);

        adapter.addHeaderView(headerView);
    }


    public void updateEmptyView(){
        if(orderListLayout.getChildCount()>0){
            noOrderView.setVisibility(View.GONE);
        }else {
            noOrderView.setVisibility(View.VISIBLE);
        }
    }

    public void confirmExit(){
        // Only onNegativeClick leaves the screen; onPositiveClick does nothing and keeps the user
        // editing.
        if(hasUnsavedChanges){
            new ConfirmDialogBuilder(this, "你有未保存的信息，确认退出吗？","提示", "取消", "确定").setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                @Override
                public void onPositiveClick(View clickedView, DialogInterface dialog, int which) {

                }

                @Override
                public void onNegativeClick(View clickedView, DialogInterface dialog, int which) {
                    finish();
                }
            }).showDialog();
        }else {
            finish();
        }
    }

    public void saveOrder(){
        // Status 5 orders are tagged "server" after the presenter has touched the order.
        presenter.touchOrderWithOperator(order);
        if(order.getOrderStatus()==5){
            order.setOperation("server");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request sent to CustomerListActivity in onClick; the result code is not
        // checked, only that data is present. The chosen customer's id is stored on the order,
        // then the customer is read back for display.
        if(requestCode==1001&&data!=null){
            customer= (Store_Customer) data.getSerializableExtra("bean");
            order.setUserId(customer.getMyId());
            saveOrder();
            customer=presenter.findCustomer(order.getUserId());

            if(customer!=null){
                customNameView.setText(customer.getName());
                customPhoneView.setText(customer.getTelphone());
                customAddressView.setText(addressOf(customer));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_btn:
                confirmExit();
                break;
            case R.id.save_tv:
                // goodCount comes from refreshTotals, so an order with no pieces selected cannot
                // be saved.
                if(order.getGoodCount()>0){
                    orderDetails=collectOrderDetails(true);
                    if(orderDetails!=null){
                        DataSupport.saveAll(orderDetails);
                        Base_Order order1=DataSupport.where("MyId = ?",order.getMyId()).findFirst(Base_Order.class);
                        if(order1!=null){
                            // Links the in-memory order to its stored row's id before its status
                            // is updated.
                            order.assignBaseObjId(order1.getId());
                        }
                        presenter.updateOrderStatus(order,0);
                        Intent intent=new Intent(this,OrderDetailActivity.class);
                        intent.putExtra("orderId",order.getMyId());
                        intent.putExtra("detailBean",(Serializable) orderDetails);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }else {
                    showToast("您还未选择商品");
                }
                break;
            case R.id.client_msg_ll:
                Intent intent1=new Intent(this,CustomerListActivity.class);
                intent1.putExtra("type",1);
                startActivityForResult(intent1, 1001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_order_layout);
        // The order from the intent is used throughout without a null check, so callers must
        // always pass one.
        order=(Base_Order)getIntent().getSerializableExtra("bean");
        presenter=new OrderPresenter(this);
        presenter.init((Intent) null);
        // Called directly so that the views and adapter exist before the delayed search reads
        // searchEditText.
        trackEvent(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search(searchEditText.getText().toString());
            }
        },100);
    }


    @Override
    public void onDestroy() {
        if(presenter!=null){
            presenter.release();
            presenter=null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Sums only groups that have a product and writes the totals into the order, which the save
     * check reads. For example, groups of 3 and 2 pieces priced at 75.0 and 40.0 show 5件 and
     * ¥115.0.
     */
    public void refreshTotals(){
        int totalCount=0;
        double totalPrice=0;
        OrderColorGroupView child;
        for (int i=0;i<orderListLayout.getChildCount();i++){
            child= (OrderColorGroupView) orderListLayout.getChildAt(i);
            if(child.getProductBean()!=null){
                totalCount+=child.getTotalNum();
                totalPrice+=child.getTotalPrice();
            }
        }
        order.setGoodCount(totalCount);
        order.setAmount(totalPrice);
        totalCountView.setText("总数量："+totalCount+"件");
        totalAmountView.setText("总金额："+"¥"+totalPrice);
    }
}
