/*
 * Binds each order row in a list. It shows a status label and an action button chosen from the
 * order status, and fills in operator and customer text from the local database. Taps open the
 * detail screen or start a payment or shipping step. Paying goes through a pay dialog that checks
 * the amount against the order total before OrderStockHelper.settleOrder runs; shipping goes
 * through a confirm dialog that calls OrderStockHelper.updatePayment. The chosen payment method
 * and the last accepted amount live in adapter fields, so every row shares them.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.OrderStockHelper;
import cyrobex.com.project.mvp.view.activity.OrderDetailActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.ToastUtils;

/**
 * convert casts each item to Base_Order, so the data list must hold only that type.
 */
public class OrderAdapter extends BaseQuickAdapter
{
    private OrderStockHelper orderPresenter;
    private Activity activity;
    private List<Base_Order> orders;
    /**
     * Set only after a pay dialog passes validation, and kept on the adapter rather than per row.
     */
    private double payAmount;
    /**
     * Starts as cash and is changed by the pay dialog's method picker. It is not reset between
     * dialogs, so a later order's dialog starts with the previous selection unless another is
     * picked.
     */
    private String payMethod = "现金";
    /**
     * Holds the dialog most recently opened from any row; onConfirm dismisses it through this
     * field.
     */
    private Dialog payDialog;

    /**
     * Leaves activity, orders and the presenter unset, and bindOrder dereferences all three, so
     * rows must be built through the three-argument constructor.
     */
    public OrderAdapter(int layoutResId, List data)
    {
        super(layoutResId, data);
    }

    /**
     * orders keeps the same list passed to the base adapter, so its size tracks the rows shown.
     */
    public OrderAdapter(Activity activity, int layoutResId, List data)
    {
        this(layoutResId, data);
        this.activity = activity;
        this.orderPresenter = new OrderStockHelper();
        this.orders = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Object item)
    {
        bindOrder(helper, (Base_Order) item);
    }

    protected void bindOrder(BaseViewHolder helper, final Base_Order order)
    {
        Button deliver_btn = helper.getView(R.id.deliver_btn);
        // Status -1 gives a grey cancelled label. 0 gives a red awaiting-payment label with a
        // confirm-receipt button, and 1 a red awaiting-shipment label with a ship button. Every
        // other value, 2 or 4 included, falls to the grey shipped label, and only 0 and 1 leave
        // the button enabled.
        if (order.getOrderStatus() == -1)
        {
            helper.setText(R.id.status_tv, "已取消").setTextColor(R.id.status_tv, helper.itemView.getResources().getColor(R.color.color_text_gray2));
            deliver_btn.setEnabled(false);
            deliver_btn.setText("已取消");
        } else if (order.getOrderStatus() == 0)
        {
            helper.setText(R.id.status_tv, "待付款").setTextColor(R.id.status_tv, helper.itemView.getResources().getColor(R.color.color_red));
            deliver_btn.setEnabled(true);
            deliver_btn.setText("确认收款");
        } else if (order.getOrderStatus() == 1)
        {
            helper.setText(R.id.status_tv, "待发货").setTextColor(R.id.status_tv, helper.itemView.getResources().getColor(R.color.color_red));
            deliver_btn.setEnabled(true);
            deliver_btn.setText("发货");
        } else
        {
            helper.setText(R.id.status_tv, "已发货").setTextColor(R.id.status_tv, helper.itemView.getResources().getColor(R.color.color_text_gray2));
            deliver_btn.setEnabled(false);
            deliver_btn.setText("已发货");
        }

        // Hides the divider under the last row only: with 3 orders, position 2 hides it while
        // positions 0 and 1 show it. Both branches set it because views are recycled.
        if (helper.getAdapterPosition() == orders.size() - 1)
        {
            helper.setVisible(R.id.divide_view, false);
        } else
        {
            helper.setVisible(R.id.divide_view, true);
        }

        // The operator id is turned into a string for the query. A missing user or customer leaves
        // the matching text empty, so the client line becomes just the separator colon.
        System_Users user = DataSupport.where("MyId = ?", order.getOperator() + "").findFirst(System_Users.class);
        // customer is final because the settle callback below passes it on, possibly as null.
        final Store_Customer customer = DataSupport.where("MyId = ?", order.getUserId()).findFirst(Store_Customer.class);
        String operatorName = "";
        String userName = "";
        String userPhone = "";
        if (user != null)
        {
            operatorName = user.getName();
        }
        if (customer != null)
        {
            userName = customer.getName();
            userPhone = customer.getTelphone();
        }
        helper.setText(R.id.num_tv, "数量：" + order.getGoodCount() + "件")
                .setText(R.id.order_num_tv, "订单号：" + order.getMyId())
                .setText(R.id.time_tv, order.getCreateDate())
                .setText(R.id.client_tv, userName + "：" + userPhone)
                .setText(R.id.operator_tv, "开单人：" + operatorName)
                .setText(R.id.price_tv, "价格：¥" + order.getAmount());

        // Tapping anywhere on the row opens the detail screen keyed by the order's MyId.
        helper.getConvertView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getMyId());
                activity.startActivity(intent);
            }
        });

        deliver_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The status is read again at click time, so the action follows the order object's
                // current value rather than the label drawn at bind time.
                if (order.getOrderStatus() == 0)
                {
                    payDialog = DialogUtils.showPayDialog(activity, order.getAmount(), new DialogUtils.PayMethodListener()
                    {
                        @Override
                        public void onPayMethodSelected(int id)
                        {
                            if (id == R.id.pay_cash)
                            {
                                payMethod = "现金";
                            } else if (id == R.id.pay_card)
                            {
                                payMethod = "刷卡";
                            } else if (id == R.id.pay_wx)
                            {
                                payMethod = "微信";
                            } else if (id == R.id.pay_aipay)
                            {
                                payMethod = "支付宝";
                            }
                        }
                    }, new DialogUtils.DialogCallback()
                    {

                        @Override
                        public void onConfirm(String result)
                        {
                            // The dialog result is split on "-": the first part is the amount, and
                            // the second is passed to settleOrder as its last argument.
                            String str[] = result.split("-");
                            // Rejects a first part with no digit, a negative amount, or one above
                            // the order amount. With an order of 100, "120-x" shows the toast and
                            // keeps the dialog open, while "80-x" goes on with 80.
                            if (!str[0].matches(".*[0-9].*")// 空的或只有小数点
                                    || Double.parseDouble(str[0]) < 0
                                    || Double.parseDouble(str[0]) > order.getAmount())
                            {
                                ToastUtils.makeText(activity,
                                        "付款金额不能小于0且不能大于订单金额", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Spaces inside the text are stripped before the final parse.
                            payAmount = Double.parseDouble(str[0].replace(" ", ""));
                            payDialog.dismiss();
                            orderPresenter.settleOrder(activity, customer, order, null, payAmount, payMethod, str[1]);
                        }
                    }, null);
                    DialogUtils.showFitWidth(payDialog, activity);
                } else if (order.getOrderStatus() == 1)
                {
                    // Builds a confirm dialog asking whether the order has been shipped, with
                    // cancel and confirm buttons.
                    final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity, "确认该笔单已发货？", "提示",
                            "取消", "确定")
                            .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener()
                            {
                                @Override
                                public void onPositiveClick(View v, DialogInterface dlg,
                                                            int which)
                                {

                                }

                                @Override
                                public void onNegativeClick(View v, DialogInterface dlg,
                                                            int which)
                                {
                                    // Only the negative-button callback acts: it passes the order
                                    // to updatePayment with the fixed arguments "", 0, 4 and 0.
                                    orderPresenter.updatePayment(activity, order, "", 0, 4, 0);
                                }
                            });
                    builder.show2();
                }
            }
        });
    }
}
