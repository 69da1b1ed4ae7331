/*
 * Shows one order with its line items, customer, payment state and memos, and runs its actions:
 * pay, mark shipped, edit, delete and print. Loading is split across threads. onCreate binds views
 * through trackEvent and posts 0x09 to the worker. onWorkerMessage fills the shared order, detail
 * and customer fields and posts 0x09 back, so onMainMessage renders through trackError. After each
 * pay, ship or cancel step, refreshPaymentInfo and setupConfirmButton redraw from the order's
 * status, and printing walks printSettings with printIndex, asking once per further copy.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.OrderDetailAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.MemberListPresenter;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.presenter.OrderStockHelper;
import cyrobex.com.project.mvp.presenter.PrintHelper;
import cyrobex.com.project.mvp.presenter.PrintPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.ImageDialog;
import cyrobex.com.project.mvp.view.widget.InputDialog;
import cyrobex.com.project.mvp.view.widget.PickerPopupWindow;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.PreferenceUtils;
import cyrobex.com.project.utils.ToastUtils;

/**
 * Order, details and customer are written by the worker load or by an edit result, then read by
 * the render, payment, print and memo paths.
 */
public class OrderDetailActivity extends TitleActivity
{
    /**
     * Null until the worker load or an edit result finds it; its status (-1, 0, 1 or other) picks
     * the labels, the title action and the bottom button.
     */
    private Base_Order order;
    /**
     * Taken from the detailBean extra when present, otherwise loaded on the worker; replaced by
     * the list returned from an edit.
     */
    private List<Base_OrderDetail> orderDetails;
    private Store_Customer customer;
    /**
     * User who opened the order, looked up from order.getOperator(); it can stay null, and
     * printing then uses an empty name.
     */
    private System_Users operator;
    /**
     * Store of the current user, looked up in trackError and passed to both print paths.
     */
    private Base_Store store;

    private OrderPresenter orderPresenter;
    // 验证操作员密码
    private MemberListPresenter passwordVerifier;
    // 订单操作菜单
    private PickerPopupWindow orderPopup;
    // 删除订单
    private ImageDialog deleteDialog;
    // 修改、删除订单，验证密码
    private InputDialog passwordDialog;
    // 付款确认
    private Dialog payDialog;
    /**
     * Runs settlement on the pay path and the status update on the ship path.
     */
    private OrderStockHelper orderPayer;
    /**
     * Built-in print path, used when the OutPrinter preference is false.
     */
    private PrintPresenter printerManager;

    /**
     * External print path; it also receives connection messages through messageHandler and results
     * for request codes 19 and 20.
     */
    private PrintHelper printHelper;
    /**
     * One setting per copy type: 0 for the customer copy, 1 for the stub, any other type for the
     * deliver copy; a new unsaved one is created when none is found.
     */
    private Base_StorePrintSetting customerPrintSetting;
    private Base_StorePrintSetting stubPrintSetting;
    private Base_StorePrintSetting deliverPrintSetting;
    /**
     * Copies chosen for printing, in the fixed order customer, stub, deliver; rebuilt on every
     * print click.
     */
    private List<Base_StorePrintSetting> printSettings;
    /**
     * Position in printSettings of the copy printed last; reset to 0 on each print click and
     * advanced by the next-copy dialog.
     */
    private int printIndex = 0;

    /**
     * Id from the launching intent, used by the worker load.
     */
    private String orderId;
    private View operatorLayout01;
    private View operatorLayout02;
    private TextView orderIdTv;
    private TextView deliverStatusTv;
    private TextView operatorTv;
    private RecyclerView itemsView;
    private TextView totalCountTv;
    private TextView totalAmountTv;
    private TextView orderTimeTv;
    private TextView clientTv;
    private TextView phoneTv;
    private TextView clientAddressTv;
    private EditText deliverMsgEt;
    private EditText memoEt;
    /**
     * Its bottom margin follows the soft keyboard height.
     */
    private ScrollView scrollView;
    private Button printBtn;
    private Button confirmBtn;

    // 支付方式标签
    private TextView payMethodTv;
    // 已付金额标签
    private TextView payAmountTv;
    // 欠款金额标签
    private TextView debtAmountTv;
    // 优惠券金额标签
    private TextView couponAmountTv;

    private OrderDetailAdapter adapter;

    /**
     * Label handed to settlement; starts as cash and keeps the last picked method, because the
     * picker only overwrites it when one of the four known option ids arrives.
     */
    private String payMethod = "现金";
    private double payAmount;

    /**
     * Joins province, city, district and street with no separators and skips empty parts; e.g.
     * "A", "", "C", "D" gives "ACD", and all empty gives "". The customer must be non-null.
     */
    public String formatAddress(Store_Customer customer)
    {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(customer.getProvince()))
        {
            sb.append(customer.getProvince());
        }

        if (!TextUtils.isEmpty(customer.getCity()))
        {
            sb.append(customer.getCity());
        }

        if (!TextUtils.isEmpty(customer.getDistrict()))
        {
            sb.append(customer.getDistrict());
        }

        if (!TextUtils.isEmpty(customer.getAddress()))
        {
            sb.append(customer.getAddress());
        }

        return sb.toString();
    }

    @Override
    public void onMainMessage(Message msg)
    {
        super.onMainMessage(msg);
        // 0x09 arrives after the worker load; the loading dialog from onCreate is closed before
        // rendering, even when no order was found.
        switch (msg.what)
        {
            case 0x09:
                dismissDialog();
                trackError(null);
                break;
        }
    }

    @Override
    public void trackEvent(Object data, String... params)
    {
        // Runs once from onCreate before any data exists, so it only binds views and listeners;
        // setupTitleBar here sees a null order and shows the delete label.
        super.trackEvent(data, params);

        setupTitleBar();

        orderIdTv = findViewById(R.id.order_id_tv);
        deliverStatusTv = findViewById(R.id.deliever_status_tv);
        operatorTv = findViewById(R.id.operator_tv);
        itemsView = findViewById(R.id.rv_list);
        totalCountTv = findViewById(R.id.total_count_tv);
        totalAmountTv = findViewById(R.id.total_amount_tv);
        orderTimeTv = findViewById(R.id.order_time_tv);
        clientTv = findViewById(R.id.client_tv);
        phoneTv = findViewById(R.id.phone_tv);
        clientAddressTv = findViewById(R.id.client_address_tv);
        deliverMsgEt = findViewById(R.id.deliver_msg_et);
        memoEt = findViewById(R.id.memo_et);

        scrollView = findViewById(R.id.scroll_view);

        operatorLayout01 = findViewById(R.id.operator_ll01);
        operatorLayout02 = findViewById(R.id.operator_ll02);

        printBtn = findViewById(R.id.print_btn);
        confirmBtn = findViewById(R.id.confirm_btn);

        payMethodTv = findViewById(R.id.pay_method_tv);
        payAmountTv = findViewById(R.id.pay_amount_tv);
        debtAmountTv = findViewById(R.id.debt_amount_tv);
        couponAmountTv = findViewById(R.id.coupon_amount_tv);

        printBtn.setOnClickListener(this);

        // The list needs its layout manager before trackError sets an adapter.
        itemsView.setLayoutManager(new LinearLayoutManager(this));

        addKeyboardListener();
    }

    /**
     * Fills every view from order, orderDetails and customer. It runs after the worker load and
     * again after an edit, so it builds a new adapter each time. With no order it returns and the
     * views keep their layout defaults.
     */
    @Override
    public void trackError(Object data, String... params)
    {
        super.trackError(data, params);

        if (order == null)
        {
            return;
        }

        adapter = new OrderDetailAdapter(R.layout.order_detail_item_layout, orderDetails);
        itemsView.setAdapter(adapter);
        // The full detail list is passed in at once, so load-more is turned off.
        adapter.setEnableLoadMore(false);

        orderIdTv.setText("订单号：" + order.getMyId());
        deliverStatusTv.setTextColor(getResources().getColor(R.color.color_red));
        refreshPaymentInfo();

        // setupConfirmButton calls setupTitleBar, which sets the right title label again from the
        // same status.
        setupConfirmButton();

        // The store comes from the current user, not from the order.
        store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
        // Appending "" turns the operator id into the string the query parameter takes; the label
        // is set first so a missing operator shows only the prefix.
        operator = DataSupport.where("MyId = ?", order.getOperator() + "").findFirst(System_Users.class);
        operatorTv.setText("开单人：");
        if (operator != null)
        {
            operatorTv.setText("开单人：" + operator.getName());
        }

        totalCountTv.setText("总数量：" + order.getGoodCount() + "件");
        totalAmountTv.setText("总金额：¥" + order.getAmount());
        orderTimeTv.setText("开单时间：" + order.getCreateDate());

        // Customer stays null when the order's user id matches no record; the customer views then
        // keep their current text.
        if (customer != null)
        {

            clientTv.setText("客户：" + customer.getName());
            clientAddressTv.setText("客户地址：" + formatAddress(customer));
            phoneTv.setText(customer.getTelphone());
        }

        // Memos are only written into the fields when non-empty, so an empty stored memo leaves
        // whatever text the field already holds.
        if (!TextUtils.isEmpty(order.getStoreMemo()))
        {
            deliverMsgEt.setText(order.getStoreMemo());
        }

        if (!TextUtils.isEmpty(order.getMemo()))
        {
            memoEt.setText(order.getMemo());
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height)
    {
        // Keeps the scroll view's bottom edge above the keyboard, e.g. a 600 px keyboard gives a
        // 600 px bottom margin; the cast expects the scroll view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, height);
        // Changing the params object in place does not start a layout pass by itself.
        scrollView.requestLayout();
    }

    @Override
    public void onKeyboardHidden()
    {
        super.onKeyboardHidden();
        // Restores a zero bottom margin once the keyboard is gone.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        scrollView.requestLayout();
    }

    /**
     * The right title action reads 删除 by default and 编辑 for unpaid orders (status 0); clicking it
     * asks for the operation password first.
     */
    public void setupTitleBar()
    {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setMessageText("订单详情");
        setRightText("删除");
        if (order != null && order.getOrderStatus() == 0)
        {
            setRightText("编辑");
        }
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onWorkerMessage(Message msg)
    {
        super.onWorkerMessage(msg);
        switch (msg.what)
        {
            case 0x09:
                // Details passed in the intent are kept; only a missing or empty list triggers a
                // database load.
                if (orderDetails == null || orderDetails.size() <= 0)
                {
                    orderDetails = orderPresenter.getOrderDetails(orderId);
                }

                // The order itself is always reloaded by id, so status and amounts come from the
                // database.
                order = orderPresenter.findOrderById(orderId);
                if (order != null)
                {
                    customer = orderPresenter.findCustomer(order.getUserId());
                }

                // Hands off to the main thread, where onMainMessage renders.
                postEmptyToMain(0x09);
                break;
        }
    }

    /**
     * Builds an unsaved setting with a random id for the current store; its print flag is not set
     * here.
     */
    public Base_StorePrintSetting newPrintSetting(int type)
    {
        Base_StorePrintSetting printSetting = new Base_StorePrintSetting();
        printSetting.setMyId(UUID.randomUUID().toString());
        printSetting.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        printSetting.setType(type);
        return printSetting;
    }

    public void loadPrintSettings()
    {
        // Reads all settings of the current store; this local list hides the field of the same
        // name until the end of the method.
        List<Base_StorePrintSetting> printSettings = DataSupport.where("StoreId  = ?", KeyboardUtils.getCurrentUser().getStoreId()).find(Base_StorePrintSetting.class);
        if (printSettings != null && printSettings.size() > 0)
        {
            for (int i = 0; i < printSettings.size(); i++)
            {
                Base_StorePrintSetting printSetting = printSettings.get(i);
                // With several settings of one type, the last one found wins.
                if (printSetting.getType() == 0)
                {
                    customerPrintSetting = printSetting;
                }
                else if (printSetting.getType() == 1)
                {
                    stubPrintSetting = printSetting;
                }
                else
                {
                    deliverPrintSetting = printSetting;
                }
            }
        }

        // The three fields are not cleared first, so a setting found on an earlier click stays in
        // place; only a still-null slot gets a new one.
        if (customerPrintSetting == null)
        {
            customerPrintSetting = newPrintSetting(0);
        }

        if (stubPrintSetting == null)
        {
            stubPrintSetting = newPrintSetting(1);
        }

        if (deliverPrintSetting == null)
        {
            deliverPrintSetting = newPrintSetting(2);
        }

        // 只打印勾选的联(与打印设置页的buildPrintList一致)
        this.printSettings = new ArrayList<>();
        // This array fixes print order. Example: print flags 1, 0, 1 give a two-item list of
        // customer then deliver.
        for (Base_StorePrintSetting printSetting : new Base_StorePrintSetting[]{customerPrintSetting, stubPrintSetting, deliverPrintSetting})
        {
            if (printSetting.getPrint() == 1)
            {
                this.printSettings.add(printSetting);
            }
        }
    }

    /**
     * Picks the title by reference: the stub and deliver objects get their own titles, and any
     * other setting is titled as the customer copy.
     */
    public void printCopy(Store_Customer customer, String operator, Base_StorePrintSetting printSetting)
    {
        String title = "客户联";
        if (printSetting == stubPrintSetting)
        {
            title = "存根联";
        }
        else if (printSetting == deliverPrintSetting)
        {
            title = "发货联";
        }
        if (printSetting.getPrint() == 1)
        {
            // OutPrinter true routes to printHelper; false, the default, routes to printerManager.
            if (PreferenceUtils.getBoolean(this, "OutPrinter", false))
            {
                // With no external connection it starts connecting through messageHandler and
                // returns without printing this copy or asking for the next one, so print must be
                // pressed again.
                if (!printHelper.isConnected())
                {
                    printHelper.toggleConnection(messageHandler);
                    return;
                }

                printHelper.printOrder(customer, order, orderDetails, operator, store, printSetting, title);
            }
            else
            {
                printerManager.printOrderReceipt(customer, order, orderDetails, operator, store, printSetting, title);
            }

            // Asks before each further copy. With three copies: index 0 prints, 0+1<3 shows the
            // dialog, the button moves to 1 and prints, 2<3 asks again, index 2 prints, 3<3 stops.
            if (printIndex + 1 < printSettings.size())
            {
                confirmPrint(customer, operator);
            }
        }
    }

    public void confirmPrint(final Store_Customer customer, final String operator)
    {
        // The next copy prints from onNegativeClick; onPositiveClick does nothing, so choosing
        // that button skips the remaining copies.
        new ConfirmDialogBuilder(this, "点击确定打印下一联？", "提示", "取消", "确定")

                .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener()
                {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int type)
                    {
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int type)
                    {
                        // Advance before reading, so the copy after the one just printed is used.
                        printIndex++;
                        printCopy(customer, operator, printSettings.get(printIndex));
                    }
                })
                .show();
    }

    /**
     * Each call builds a new dialog into deleteDialog, and the listener reads that field, so it
     * acts on the latest dialog.
     */
    public void showDeleteDialog()
    {
        deleteDialog = new ImageDialog(this);
        deleteDialog.setData("提示", "订单一经删除，相关数据也会产生变动，是否确认删除",
                R.mipmap.warn_icon, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.cancel_btn:
                                deleteDialog.dismiss();
                                break;
                            case R.id.confirm_btn:
                                deleteDialog.dismiss();
                                // The refresh and the broadcast run after cancelOrder and read the
                                // same order object.
                                orderPresenter.cancelOrder(order, customer);
                                // 更新付款相关信息
                                refreshPaymentInfo();
                                // 更新底部按钮布局
                                setupConfirmButton();
                                // The cancel_success broadcast carries the order under "bean"; the
                                // activity then closes.
                                Intent intent = new Intent("cancel_success");
                                intent.putExtra("bean", order);
                                sendBroadcast(intent);
                                showToast("订单删除成功");
                                finish();
                                break;
                        }
                    }
                });
        ImageDialog.showFitWidth(deleteDialog, this);
    }

    /**
     * Status 0 makes the bottom button a pay button and 1 a ship button; any other status hides
     * operatorLayout02. Each call sets a new click listener.
     */
    public void setupConfirmButton()
    {
        // 设置titleBar的编辑或删除按钮
        setupTitleBar();

        // 设置confirmBtn
        if (order != null)
        {
            if (order.getOrderStatus() == 0)
            {
                confirmBtn.setText("确认付款");
            }
            else if (order.getOrderStatus() == 1)
            {
                confirmBtn.setText("发货");
            }
            else
            {
                // 其他状态的订单不需要这个按钮
                operatorLayout02.setVisibility(View.GONE);
            }
        }

        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Status is read at click time, so a redraw between clicks picks the matching
                // action.
                if (order.getOrderStatus() == 0)
                {
                    // The pay dialog shows the order amount; its picker callback sets payMethod
                    // and its confirm callback checks and settles.
                    payDialog = DialogUtils.showPayDialog(OrderDetailActivity.this, order.getAmount(), new DialogUtils.PayMethodListener()
                    {
                        @Override
                        public void onPayMethodSelected(int index)
                        {
                            if (index == R.id.pay_cash)
                            {
                                payMethod = "现金";
                            }
                            else if (index == R.id.pay_card)
                            {
                                payMethod = "刷卡";
                            }
                            else if (index == R.id.pay_wx)
                            {
                                payMethod = "微信";
                            }
                            else if (index == R.id.pay_aipay)
                            {
                                payMethod = "支付宝";
                            }
                        }
                    }, new DialogUtils.DialogCallback()
                    {
                        @Override
                        public void onConfirm(String data)
                        {
                            // Confirm data has the form amount-flag; e.g. "30-true" gives amount
                            // "30" and flag "true", and the flag goes on to settleOrder.
                            String[] strings = data.split("-");
                            // The digit check turns away "" and "." before parseDouble sees them;
                            // amounts below 0 or above the order total are refused and the dialog
                            // stays open. With a total of 100, "120" is refused and "100"
                            // accepted.
                            if (!strings[0].matches(".*[0-9].*")// 空的或只有小数点
                                    || Double.parseDouble(strings[0]) < 0
                                    || Double.parseDouble(strings[0]) > order.getAmount())
                            {
                                ToastUtils.makeText(OrderDetailActivity.this, "付款金额不能小于0且不能大于订单金额", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Spaces are stripped before the stored amount is parsed.
                            payAmount = Double.parseDouble(strings[0].replace(" ", ""));
                            if (strings[1] == "true")
                            {

                            }
                            payDialog.dismiss();
                            orderPayer.settleOrder(OrderDetailActivity.this, customer, order, orderDetails, payAmount, payMethod, strings[1]);
                            // After settlement the labels and the bottom button are redrawn from
                            // the order's new status.
                            refreshPaymentInfo();
                            setupConfirmButton();
                            ToastUtils.makeText(OrderDetailActivity.this, "付款成功", Toast.LENGTH_SHORT).show();
                        }
                    }, null);

                    DialogUtils.showFitWidth(payDialog, OrderDetailActivity.this);
                    // Hides the keyboard 150 ms after the pay dialog closes, whichever way it
                    // closes.
                    payDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            (new Handler()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    KeyboardUtils.hideKeyboard(OrderDetailActivity.this);
                                }
                            }, 150);
                        }
                    });
                }
                else if (order.getOrderStatus() == 1)
                {
                    // As in confirmPrint, the action runs from onNegativeClick and onPositiveClick
                    // does nothing.
                    new ConfirmDialogBuilder(OrderDetailActivity.this, "确认该笔单已发货？", "提示", "取消", "确定")

                            .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener()
                            {
                                @Override
                                public void onPositiveClick(View view, DialogInterface dialog, int type)
                                {
                                }

                                @Override
                                public void onNegativeClick(View view, DialogInterface dialog, int type)
                                {
                                    // Passes an empty method, zero amounts and 4, then redraws the
                                    // labels and button from the order.
                                    orderPayer.updatePayment(OrderDetailActivity.this, order, "", 0.0, 4, 0.0);
                                    refreshPaymentInfo();
                                    setupConfirmButton();
                                    ToastUtils.makeText(OrderDetailActivity.this, "发货成功", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Redraws payment labels and the status tag from order, which must be non-null. With a coupon,
     * debt shows 0; otherwise debt is amount minus paid, e.g. 100 and 30 give "70.0", since a
     * double prints with a decimal.
     */
    public void refreshPaymentInfo()
    {
        setRightTextVisible(View.VISIBLE);
        setRightText("删除");
        payMethodTv.setText(order.getStorePayMethod());
        payAmountTv.setText(order.getPaidAmount() + "");
        if (order.getCouponAmount() > 0)
        {
            couponAmountTv.setText(order.getCouponAmount() + "");
            debtAmountTv.setText("0");
        }
        else
        {
            double debtAmount = order.getAmount() - order.getPaidAmount();
            debtAmountTv.setText(debtAmount + "");
            couponAmountTv.setText("0");
        }

        // -1 shows cancelled, 0 awaiting payment, 1 awaiting shipping, anything else shipped in
        // gray; red is only set in trackError, so the gray stays until the next full render.
        if (order.getOrderStatus() == -1)
        {
            deliverStatusTv.setText("已取消");
        }
        else if (order.getOrderStatus() == 0)
        {
            // Unpaid orders override the method and debt labels and switch the title action to 编辑.
            deliverStatusTv.setText("待付款");
            payMethodTv.setText("未付款");
            payAmountTv.setText(order.getPaidAmount() + "");
            debtAmountTv.setText("0");
            setRightText("编辑");
        }
        else if (order.getOrderStatus() == 1)
        {
            deliverStatusTv.setText("待发货");
        }
        else
        {
            deliverStatusTv.setText("已发货");
            deliverStatusTv.setTextColor(getResources().getColor(R.color.color_text_gray2));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the edit request from showOrderMenu; the edited details come back in the intent,
        // and the order and customer are reloaded here on the main thread before a full render.
        if (requestCode == 1001 && resultCode == RESULT_OK)
        {
            String orderId = data.getStringExtra("orderId");
            orderDetails = (List<Base_OrderDetail>) data.getSerializableExtra("detailBean");

            order = orderPresenter.findOrderById(orderId);
            if (order != null)
            {
                customer = orderPresenter.findCustomer(order.getUserId());
            }
            trackError(null);

            // The edit_success broadcast carries the reloaded order under "bean".
            Intent intent = new Intent("edit_success");
            intent.putExtra("bean", order);
            sendBroadcast(intent);
        }

        // Results for 19 and 20 go to printHelper only when data is present.
        if (data != null && (requestCode == 20 || requestCode == 19))
        {
            printHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        orderId = getIntent().getStringExtra("orderId");

        // A failed read leaves orderDetails null, and the worker load then fills it.
        try
        {
            orderDetails = (List<Base_OrderDetail>) getIntent().getSerializableExtra("detailBean");
        }
        catch (Exception e)
        {
        }

        passwordVerifier = new MemberListPresenter();

        // Both presenters receive the launching intent through init.
        orderPresenter = new OrderPresenter(this);
        orderPresenter.init(getIntent());
        orderPayer = new OrderStockHelper();

        printerManager = new PrintPresenter(this);
        printerManager.init(getIntent());
        printHelper = new PrintHelper(this);

        // Loading stays up until onMainMessage handles 0x09; the worker load is posted 50 ms after
        // trackEvent has bound the views that the render needs.
        showLoading();
        trackEvent(null);
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                postEmptyToWorker(0x09);
            }
        }, 50);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // The right title action needs a loaded order, then the operation password.
            case R.id.commomtitle_right_tv:
                if (order != null)
                {
                    verifyPassword();
                }
                break;
            case R.id.print_btn:
                // Memos are saved first so the stored order carries the current text before any
                // copy prints.
                String operatorName = operator != null ? operator.getName() : "";
                saveMemos();

                // printSettings is rebuilt on each click; with no chosen copies nothing prints.
                loadPrintSettings();
                if (printSettings != null && printSettings.size() > 0)
                {
                    printIndex = 0;
                    printCopy(customer, operatorName, printSettings.get(printIndex));
                }
                break;
        }
    }

    /**
     * Writes each memo back only when it differs from the stored one; e.g. stored null and field
     * "" is no change, while stored "a" and field "" stores "". If either memo changed, touchOrder
     * runs and the order is saved once.
     */
    public void saveMemos()
    {
        boolean orderChanged = false;
        String originalMemo = order.getStoreMemo();
        String deliverMemo = deliverMsgEt.getText().toString();
        if (deliverMemo == null)
        {
            deliverMemo = "";
        }
        if ((TextUtils.isEmpty(originalMemo) && !TextUtils.isEmpty(deliverMemo)) || (!TextUtils.isEmpty(originalMemo) && !originalMemo.equals(deliverMemo)))
        {
            order.setStoreMemo(deliverMsgEt.getText().toString());
            orderChanged = true;
        }

        String originalMemo2 = order.getMemo();
        String memo = memoEt.getText().toString();
        if (memo == null)
        {
            memo = "";
        }
        if ((TextUtils.isEmpty(originalMemo2) && !TextUtils.isEmpty(memo)) || (!TextUtils.isEmpty(originalMemo2) && !originalMemo2.equals(memo)))
        {
            order.setMemo(memoEt.getText().toString());
            orderChanged = true;
        }

        if (orderChanged)
        {
            orderPresenter.touchOrder(order);
            order.save();
        }
    }

    /**
     * Empty input is ignored and the dialog stays open; otherwise the encoded text is checked
     * against the current user's operation password, and a match closes the dialog and opens the
     * order menu, while a mismatch keeps it open.
     */
    public void verifyPassword()
    {
        passwordDialog = new InputDialog(this, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordDialog.setData(new DialogUtils.DialogCallback()
        {
            @Override
            public void onConfirm(String data)
            {
                if (!TextUtils.isEmpty(data))
                {
                    String pwd = KeyboardUtils.encodePassword(data);
                    if (passwordVerifier.checkOperationPassword(KeyboardUtils.getUserId(), pwd))
                    {
                        passwordDialog.dismiss();
                        showOrderMenu();
                    }
                    else
                    {
                        ToastUtils.makeText(OrderDetailActivity.this, "密码不正确", 200);
                    }
                }
            }
        }, "权限验证", "请输入密码", "", "", 0, null);
        // The keyboard is requested 200 ms after the dialog is shown.
        DialogUtils.showFitWidth(passwordDialog, this);
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                passwordDialog.showKeyboard();
            }
        }, 200);
    }

    /**
     * Unpaid orders (status 0) get a menu with edit and delete under the title bar; any other
     * status goes straight to the delete confirmation.
     */
    public void showOrderMenu()
    {
        if (order.getOrderStatus() == 0)
        {
            orderPopup = new PickerPopupWindow(this, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.edit_btn:
                            Intent intent = new Intent(OrderDetailActivity.this, EditOrderActivity.class);
                            intent.putExtra("bean", order);
                            startActivityForResult(intent, 1001);
                            break;
                        case R.id.cancel_btn:
                            showDeleteDialog();
                            break;
                    }
                    orderPopup.dismiss();
                }
            });
            // The popup closes after any click on it.
            orderPopup.showAsDropDown(titleLayout);
        }
        else
        {
            showDeleteDialog();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Memos are saved while orderPresenter is still alive, because saveMemos calls touchOrder
        // on it; only then are the presenters released.
        if (order != null)
        {
            saveMemos();
        }
        if (orderPresenter != null)
        {
            orderPresenter.release();
            orderPresenter = null;
        }
        if (printHelper != null)
        {
            printHelper.release();
            printHelper = null;
        }
        // Pending messages are dropped before the handler field is cleared.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Passed to printHelper.toggleConnection; it forwards every message to printHelper while it
     * exists and drops them once onDestroy has cleared it.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (printHelper != null)
            {
                printHelper.handleMessage(msg);
            }
        }
    };
}
