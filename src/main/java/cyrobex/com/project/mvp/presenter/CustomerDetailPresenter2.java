/*
 * Presenter for one customer's detail screen. It loads a Store_Customer from the "CustomerId"
 * intent extra, pushes its contact, address, debt and order figures into an OrderView, and records
 * payments received against the customer's debt. init reads the id and the list position, then
 * refreshCustomerView re-queries the row and fills the view. showReceiptDialog lets the user pick
 * a payment method, which is stored in the shared payMethod field, and enter an amount. Confirming
 * runs saveRepayment, then reduceDebt, then broadcasts the list position. init must run before
 * refreshCustomerView or the receipt flow, because both read fields that init sets.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.mvp.view.activity.RefundActivity;
import cyrobex.com.project.mvp.view.activity.UpdateCustomerActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.OrderView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class CustomerDetailPresenter2 extends BasePresenter {
    private TitleActivity activityView;
    private OrderView customerView;
    private Store_Customer customer;
    // 1 = cash, 2 = POS, 3 = Alipay, 4 = WeChat
    private int payMethod = 1;
    /**
     * Kept from init so that refreshCustomerView can read the "CustomerId" extra again later; it
     * is null until init runs.
     */
    private Intent intent;
    /**
     * Row index of this customer in the calling list, sent back in the update broadcast and passed
     * to RefundActivity; -1 when the extra is missing or does not parse.
     */
    private int position = -1;
    private String customerId;

    public CustomerDetailPresenter2(TitleActivity activityView, OrderView customerView) {
        this.activityView = activityView;
        this.customerView = customerView;
    }


    /**
     * Counts Base_Order rows whose UserId equals the given id; refreshCustomerView passes the
     * customer's id here.
     */
    public int countOrders(String myId) {
        return DataSupport.where("UserId = ?", myId).count(Base_Order.class);
    }

    public Store_Customer getCustomer() {
        return customer;
    }

    /**
     * Writes one repayment history row for the loaded customer: a fresh random UUID as id, the
     * current payMethod, status 1, the current user as operator, the current time in millis as
     * version and as a formatted create date, and operation "local". It does not touch the
     * customer's debt; reduceDebt does that separately. With no customer it only shows a notice
     * dialog and saves nothing.
     */
    public void saveRepayment(double amount) {
        Store_CustomerRepaymentHistory customerRepaymentHistory = new Store_CustomerRepaymentHistory();
        if (customer != null) {
            customerRepaymentHistory.setMyId(UUID.randomUUID().toString());
            customerRepaymentHistory.setCustomerId(customer.getMyId());
            customerRepaymentHistory.setAmount(amount);
            customerRepaymentHistory.setPaymethod(payMethod);
            customerRepaymentHistory.setMemo("");
            customerRepaymentHistory.setStatus(1);
            customerRepaymentHistory.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            customerRepaymentHistory.setVersion(new Date().getTime());

            customerRepaymentHistory.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
            customerRepaymentHistory.setOperation("local");
            customerRepaymentHistory.setDeviceId(KeyboardUtils.getDeviceId(activityView));

            // The view callback refreshes only when the save reports success, so a failed insert
            // leaves the screen as it was.
            if (customerRepaymentHistory.save()) {
                customerView.getCallback().refresh();
            }
        } else {
            new ConfirmDialogBuilder(activityView, "未选择客户", "提示", "确定", null).show2();
        }
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        this.intent = intent;
        customerId = intent.getStringExtra("CustomerId");
        // A missing or non-numeric "Position" extra yields null here and falls back to -1 below.
        Integer pos = DateFormatUtils.parseIntOrNull(intent.getStringExtra("Position"));
        position = pos != null ? pos : -1;
        customer = DataSupport.where("myid = ?", customerId).findFirst(Store_Customer.class);
        activityView.trackEvent(null);
        refreshCustomerView();
    }


    public void openUpdateCustomer(Map<String, String> data) {
        Intent intent = new Intent(activityView, UpdateCustomerActivity.class);
        if (data != null && data.size() != 0) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        activityView.startActivity(intent);
    }

    /**
     * Re-reads the customer from the stored intent rather than reusing the cached object, so edits
     * saved by another screen appear after a refresh. If no row matches, customer becomes null and
     * the view keeps its old content. The address line is built from four fields joined by single
     * spaces, so province "P", city "C", district "D" and address "X" show as "P C D X". A null
     * field appears as the text "null".
     */
    public void refreshCustomerView() {
        String customerId = intent.getStringExtra("CustomerId");
        customer = DataSupport.where("myid = ?", customerId).findFirst(Store_Customer.class);
        if (customer != null) {
            customerView.showTitle(customer.getName());
            customerView.showMessage(customer.getTelphone());
            customerView.showPrice(customer.getProvince() + " " + customer.getCity() + " " + customer.getDistrict() + " " + customer.getAddress());
            // The express line is written only when the text is present and non-empty; otherwise
            // showDate is not called and whatever it showed before stays.
            if (customer.getExpressInfo() != null && !customer.getExpressInfo().isEmpty()) {
                customerView.showDate("常用货站信息：" + customer.getExpressInfo());
            }
            // Appending "" turns the double into text, so a debt of 120.5 shows as "120.5".
            customerView.showStatus(customer.getDebtAmount() + "");
            customerView.showRemark(customer.getOrderAmount() + "");
            int orderCount = countOrders(customerId);
            customerView.showCode(orderCount + "");
        }
    }

    /**
     * Subtracts the amount from the cached debt and writes it to every row with the same MyId.
     * Example: debt 100 and amount 30 leave 70, which is shown at once. There is no lower bound,
     * so paying 150 against 100 stores -50, and a negative amount raises the debt.
     */
    public void reduceDebt(double amount) {
        if (customer != null) {
            customer.setDebtAmount(customer.getDebtAmount() - amount);
            customer.updateAll("MyId = ?", customer.getMyId());
            customerView.showStatus(customer.getDebtAmount() + "");
        }
    }

    /**
     * Builds the receipt dialog from a custom layout. The amount entry and the payment-method
     * buttons live in that layout, and the listener's onNegativeClick handles the entered amount.
     */
    public void showReceiptDialog(final Context context) {
        final ConfirmDialogBuilder
                dialog = new ConfirmDialogBuilder(context, R.layout.recevia_dialog_view, "收款金额", "取消", "确定")
                .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        EditText etDebtAmout = (EditText) v.findViewById(R.id.et_price);
                        // A blank or non-numeric entry makes parseDouble throw; the catch leaves
                        // amount at 0, which the check below rejects. An explicit "0" is rejected
                        // the same way, while negative values pass.
                        double amount = 0;
                        try {
                            amount = Double.parseDouble(etDebtAmout.getText().toString());
                        } catch (Exception ex) {

                        }
                        if (amount == 0)
                            new ConfirmDialogBuilder(activityView, "收款金额不对", "提示", "确定", null).show2();
                        else {
                            // The history row is saved first so that it carries the payMethod
                            // chosen now. The debt is then reduced, and the broadcast carries the
                            // row position so the customer list can refresh that one item.
                            saveRepayment(amount);
                            reduceDebt(amount);
                            Intent intent = new Intent();
                            intent.setAction("update_customer_list_item");
                            intent.putExtra("Position", position);
                            activityView.sendBroadcast(intent);
                        }
                    }
                });
        // Each payment button highlights itself, resets the other three to the white background
        // and sets payMethod. For example, tapping the WeChat button sets 4 and tapping the POS
        // button sets 2.
        final View v = dialog.getView();
        final Button xianjinButton = (Button) v.findViewById(R.id.btn_xianjin);
        final Button weixinButton = (Button) v.findViewById(R.id.btn_weixin);
        final Button zhifubaoButton = (Button) v.findViewById(R.id.btn_zhifubao);
        final Button posButton = (Button) v.findViewById(R.id.btn_pos);

        xianjinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xianjinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_select));
                weixinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                zhifubaoButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                posButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                payMethod = 1;
            }
        });
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                posButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_select));
                xianjinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                weixinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                zhifubaoButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                payMethod = 2;
            }
        });


        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_select));
                xianjinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                zhifubaoButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                posButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                payMethod = 4;
            }
        });

        zhifubaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhifubaoButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_select));
                weixinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                xianjinButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                posButton.setBackground(context.getResources().getDrawable(R.drawable.dialog_btn_white));
                payMethod = 3;
            }
        });

        dialog.show2();
    }

    /**
     * Copies every map entry into the extras; a null or empty map adds none. Position and
     * CustomerId are put after the copy, so they replace any same-named keys from the map.
     */
    public void openRefundActivity(Map<String, String> data) {
        Intent intent = new Intent(activityView, RefundActivity.class);
        if (data != null && data.size() != 0) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        intent.putExtra("Position", position);
        intent.putExtra("CustomerId", customerId);
        activityView.startActivity(intent);
    }

    @Override
    public void release() {
        activityView = null;
        customerView = null;
        super.release();
    }
}
