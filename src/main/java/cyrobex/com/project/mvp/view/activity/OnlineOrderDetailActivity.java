/*
 * Displays one online order: its items, buyer, totals and status, plus actions to confirm payment
 * or shipping, cancel, print and view express tracking. onCreate reads orderId and nick from the
 * intent, creates an OrderDetailPresenter and a PrintPresenter, starts loadOrderDetail and binds
 * views through trackEvent. trackError takes the loaded order, details and express info from the
 * presenter, looks up the current user's store, and fills every view. updateStatusView maps the
 * status code to a label and row visibility, and also rebuilds the title bar and the confirm
 * button.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.OrderDetailAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.mvp.model.ExpressInfoBean;
import cyrobex.com.project.mvp.presenter.OrderDetailPresenter;
import cyrobex.com.project.mvp.presenter.PrintPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.KeyboardUtils;

public class OnlineOrderDetailActivity extends TitleActivity {

    private TextView orderIdTv, statusTv, operatorTv, totalCountTv, totalAmountTv, orderTimeTv, clientTv, phoneTv, addressTv, totalPayTv, memoTv;
    private RecyclerView itemList;

    /**
     * orderId and nick come from the launch intent; nick also overrides the loaded order's nick in
     * trackError.
     */
    private String orderId, nick;
    private Base_Order order;
    private List<Base_OrderDetail> details;
    private ExpressInfoBean expressInfo;

    private OrderDetailAdapter adapter;

    private ScrollView scrollView;

    private View operatorLayout1, operatorLayout2;

    private Button printBtn, confirmBtn;

    private TextView couponTv, expressFeeTv, expressTypeTv;

    private LinearLayout expressMsgLayout;

    private OrderDetailPresenter orderPresenter;
    private PrintPresenter printPresenter;

    /**
     * Store record for the current user, looked up in trackError and passed to the printer.
     */
    private Base_Store store;

    /**
     * Binds all views and routes the print button, express row and confirm button to onClick; the
     * title's right text is matched in onClick by its id.
     */
    @Override
    public void trackEvent(Object event, String... data) {
        super.trackEvent(event, data);

        initDetailTitle();
        orderIdTv = findViewById(R.id.order_id_tv);
        statusTv = findViewById(R.id.deliever_status_tv);
        operatorTv = findViewById(R.id.operator_tv);
        itemList = findViewById(R.id.rv_list);
        totalCountTv = findViewById(R.id.total_count_tv);
        totalAmountTv = findViewById(R.id.total_amount_tv);
        orderTimeTv = findViewById(R.id.order_time_tv);
        clientTv = findViewById(R.id.client_tv);
        phoneTv = findViewById(R.id.phone_tv);
        addressTv = findViewById(R.id.client_address_tv);
        scrollView = findViewById(R.id.scroll_view);

        operatorLayout1 = findViewById(R.id.operator_ll01);
        operatorLayout2 = findViewById(R.id.operator_ll02);

        printBtn = findViewById(R.id.print_btn);
        confirmBtn = findViewById(R.id.confirm_btn);

        couponTv = findViewById(R.id.cupon_tv);
        memoTv = findViewById(R.id.client_memo);
        totalPayTv = findViewById(R.id.total_pay_tv);

        expressTypeTv = findViewById(R.id.express_type_tv);
        expressFeeTv = findViewById(R.id.express_fee_tv);
        expressMsgLayout = findViewById(R.id.express_msg_ll);

        printBtn.setOnClickListener(this);
        expressMsgLayout.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        itemList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Opens MPSimpleWebActivity with TYPE "express_msg" and the given URL.
     */
    public void openExpressWeb(String url) {
        Intent i = new Intent(this, MPSimpleWebActivity.class);
        i.putExtra("TYPE","express_msg");
        i.putExtra("URL",url);
        startActivity(i);
    }

    /**
     * Replaces the order and refreshes the status label, title bar and confirm button; the other
     * views keep their earlier values.
     */
    public void setOrder(Base_Order b) {
        order = b;
        updateStatusView();
    }

    /**
     * Fills the screen from the presenter's loaded data, so it must follow a completed load; it
     * dereferences order without a null check.
     */
    @Override
    public void trackError(Object event, String... error) {
        super.trackError(event, error);

        details = orderPresenter.getOrderDetails();
        expressInfo = orderPresenter.getExpressInfo();
        order = orderPresenter.getOrder();
        // LitePal query for the first Base_Store whose MyId equals the current user's store id.
        store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
        order.setNick(nick);

        adapter = new OrderDetailAdapter(R.layout.order_detail_item_layout, details);
        itemList.setAdapter(adapter);
        // All detail rows are supplied at once, so load-more paging is turned off.
        adapter.setEnableLoadMore(false);

        orderIdTv.setText("订单号：" + orderId);
        statusTv.setTextColor(getResources().getColor(R.color.color_red));
        // updateStatusView hides the cancel text through initDetailTitle; the check at the end of
        // this method shows it again only for status 0.
        updateStatusView();
        operatorTv.setText("下单人：");
        // Without a nick the label stays "下单人："; with one it becomes "开单人：" plus the nick.
        if (nick != null) {
            operatorTv.setText("开单人：" + nick);
        }
        totalCountTv.setText("商品数量：" + order.getGoodCount() + "件");
        totalAmountTv.setText("商品金额：¥" + order.getAmount());
        orderTimeTv.setText("开单时间：" + order.getCreateDate());

        if (expressInfo != null) {
            clientTv.setText("收货人：" + expressInfo.getName());
            addressTv.setText("客户地址：" + expressInfo.getAddress());
            phoneTv.setText(expressInfo.getPhone());
            // The shipping info replaces the coupon text only when it is non-empty.
            if (!TextUtils.isEmpty(expressInfo.getShippingInfo())) {
                couponTv.setText(expressInfo.getShippingInfo());
            }
        }
        memoTv.setText("客户留言：");
        if (!TextUtils.isEmpty(order.getMemo())) {
            memoTv.setText("客户留言：" + order.getMemo());
        }

        totalPayTv.setText("总计：¥" + (order.getPaidAmount() + order.getExpressFee()));
        expressFeeTv.setText("¥" + order.getExpressFee());

        if (order != null && order.getOrderStatus() == 0) {
            setRightTextVisible(View.VISIBLE);
        }

    }

    public void initDetailTitle() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setMessageText("订单详情");
        setRightText("取消订单");
        setTitleBackground(R.color.color_red);
    }

    /**
     * Shows the action row only for status 1 ("确认发货") or status 0 ("确认收款"); every other status
     * hides it.
     */
    public void updateConfirmButton() {
        if (order != null) {
            operatorLayout2.setVisibility(View.GONE);
            if (order.getOrderStatus() == 1) {
                confirmBtn.setText("确认发货");
                operatorLayout2.setVisibility(View.VISIBLE);
            } else if (order.getOrderStatus() == 0) {
                confirmBtn.setText("确认收款");
                operatorLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Status 0 is "待付款", 1 "待发货", 2 "已发货" and -1 "已取消"; any other value reads "已完成". The express
     * row is visible only for 2 and for that fallback. initDetailTitle runs first, which hides the
     * cancel text again.
     */
    public void updateStatusView() {
        initDetailTitle();

        expressMsgLayout.setVisibility(View.GONE);
        if (order.getOrderStatus() == 0) {
            statusTv.setText("待付款");
        } else if (order.getOrderStatus() == 1) {
            statusTv.setText("待发货");
        } else if (order.getOrderStatus() == 2) {
            expressMsgLayout.setVisibility(View.VISIBLE);
            statusTv.setText("已发货");
        } else if (order.getOrderStatus() == -1) {
            statusTv.setText("已取消");
        } else {
            expressMsgLayout.setVisibility(View.VISIBLE);
            statusTv.setText("已完成");
        }

        updateConfirmButton();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm_btn:
                // In both dialogs the action runs from onNegativeClick; onPositiveClick does
                // nothing. Here the order moves to status 1.
                if (order.getOrderStatus() == 0) {
                    new ConfirmDialogBuilder(this, "是否确定已收款？", "提示", "取消", "确定").setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int which) {
                            orderPresenter.updateOrderStatus(orderId, 1);
                        }
                    }).showDialog();
                } else {
                    // The confirm button is visible otherwise only for status 1, so this ships the
                    // order with the express type from expressInfo and an empty third argument.
                    orderPresenter.deliverOrder(orderId, expressInfo.getExpressType(), "");
                }
                break;
            // Id of the title bar's right text, which reads "取消订单" and asks before setting status
            // -1.
            case R.id.commomtitle_right_tv:
                new ConfirmDialogBuilder(this, "是否取消订单？", "提示", "取消", "确定").setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {
                        orderPresenter.updateOrderStatus(orderId, -1);
                    }
                }).showDialog();
                break;
            case R.id.print_btn:
                // Printing uses the loaded express info, order, detail rows, nick and store
                // together.
                printPresenter.printExpressReceipt(expressInfo, order, details, nick,store);
                break;
            case R.id.express_msg_ll:
                orderPresenter.loadExpressInfo(orderId);
                break;
        }
    }

    /**
     * Extras are read only if an intent exists, but both presenters receive getIntent() either
     * way; the load starts before trackEvent binds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_order_detail_layout);

        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
            nick = intent.getStringExtra("nick");
        }

        orderPresenter = new OrderDetailPresenter(this);
        orderPresenter.init(getIntent());

        printPresenter = new PrintPresenter(this);
        printPresenter.init(getIntent());

        orderPresenter.loadOrderDetail(orderId);
        trackEvent(null);
    }

    /**
     * Releases and clears the order presenter before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (orderPresenter != null) {
            orderPresenter.release();
            orderPresenter = null;
        }
        super.onDestroy();
    }
}
