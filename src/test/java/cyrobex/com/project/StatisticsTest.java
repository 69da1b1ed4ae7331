/*
 * Checks the statistics screens against business recorded by the app itself. Sales go through the
 * order presenter and stock helper, and a repayment and a return go through their own screens; the
 * statistics centre then syncs and reports them. sell builds and settles one single-line order,
 * and makeBusiness combines two sales, a repayment and a return. open starts a linked screen and
 * ends its refresh animation by hand so that the screen's list loads. row and pickRange read
 * product-list rows and confirm the date dialog. Figures are compared as the displayed strings,
 * with currency sign and units included.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.OrderPresenter;
import cyrobex.com.project.mvp.presenter.OrderStockHelper;
import cyrobex.com.project.mvp.presenter.QuickProductCreator;
import cyrobex.com.project.mvp.view.activity.CustomerIndexActivity;
import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ManageCustomerActivity;
import cyrobex.com.project.mvp.view.activity.OrderManagerActivity;
import cyrobex.com.project.mvp.view.activity.RefundActivity;
import cyrobex.com.project.mvp.view.activity.StatisCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsTest extends ShopTest {

    /** Sales, a repayment and a return made in the app, synced from the statistics centre, then its figures and detail screens. */
    @Test
    public void statisticsCentreShowsTheSyncedBusiness() {
        MainActivity main = signInAndSync();
        makeBusiness(main);
        click(main, R.id.statis_center_layout);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // covered by the centre, as on a device
        StatisCenterActivity center = (StatisCenterActivity) next(main);
        assertEquals(View.VISIBLE, center.findViewById(R.id.sync_layout).getVisibility());
        click(center, R.id.sync_btn);
        // The sync layout is visible until the sync has finished and hidden it, which is what ends
        // this wait.
        waitFor("the sync", () -> center.findViewById(R.id.sync_layout).getVisibility() == View.GONE);

        click(center, R.id.date_layout);
        // The range runs from yesterday to today, so the business made today falls inside it.
        pickRange(-1);
        // 250 is the goods value: A1 2 × 100 + B2 1 × 50. The 210 sold is what was paid, 180 cash
        // + 30 WeChat. The 20 write-off is 200 - 180 on the first bill, and the 20 debt is 50 - 30
        // left on credit on the second.
        waitFor("the report", () -> text(center, R.id.sales_total_tv).equals("¥250.0"));
        assertEquals("¥210.0", text(center, R.id.sale_tv));
        assertEquals("现金：¥180.0", text(center, R.id.sales_cash_tv));
        assertEquals("微信：¥30.0", text(center, R.id.sales_wechat_tv));
        assertEquals("¥20.0", text(center, R.id.rebate_tv));
        assertEquals("¥20.0", text(center, R.id.debt_tv));
        // The 10 repayment went in by card through btn_pos in makeBusiness.
        assertEquals("¥10.0", text(center, R.id.repayment_tv));
        assertEquals("刷卡：¥10.0", text(center, R.id.repayment_pos_tv));
        assertEquals("¥50.0", text(center, R.id.refund_tv));
        assertEquals("微信：¥50.0", text(center, R.id.refund_wechat_tv));
        // Received 170 = 210 paid + 10 repaid - 50 refunded; WeChat shows -20 = 30 taken in - 50
        // refunded.
        assertEquals("到账：¥170.0", text(center, R.id.receive_amount_tv));
        assertEquals("微信：¥-20.0", text(center, R.id.receive_wechat_tv));
        // 3 items over 2 orders, all counted for 1 customer.
        assertEquals("3件", text(center, R.id.sales_num_tv));
        assertEquals("2单", text(center, R.id.total_order_tv));
        assertEquals("1人", text(center, R.id.user_total_tv));

        Activity pay = open(center, R.id.real_detail_tv);
        waitFor("the receipts", () -> text(pay, R.id.total_num_tv).equals("2"));
        click(pay, R.id.commomtitle_right_tv);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Toggling the WeChat box and confirming narrows the two receipts to the one paid by
        // WeChat.
        filter.findViewById(R.id.wechat_cb).performClick();
        filter.findViewById(R.id.confirm_btn).performClick();
        waitFor("the WeChat receipts", () -> text(pay, R.id.total_num_tv).equals("1"));

        Activity rebate = open(center, R.id.rebate_detail_tv);
        waitFor("the write-offs", () -> text(rebate, R.id.total_num_tv).equals("1"));
        // The repayment, debt and return histories each hold the single entry makeBusiness made.
        for (int id : new int[]{R.id.repayment_detail_tv, R.id.debt_detail_tv, R.id.refund_detail_tv}) {
            Activity list = open(center, id);
            waitFor("the history list", () -> text(list, R.id.total_num_tv).equals("1"));
        }
        Activity rank = open(center, R.id.sales_num_view);
        // The ranking counts the 3 items and shows the total without decimals.
        waitFor("the ranking", () -> text(rank, R.id.sales_num_tv).equals("3"));
        assertEquals("¥250", text(rank, R.id.total_money_tv));
        // These two links open the existing management screens rather than a statistics list.
        assertTrue(open(center, R.id.order_num_view) instanceof OrderManagerActivity);
        assertTrue(open(center, R.id.user_num_view) instanceof ManageCustomerActivity);
    }

    /**
     * 本机业绩 from the dashboard, today from the device's own sales tables, another range from the server: amounts
     * with cents, and LY1001 counted once though it is stocked in two colours/sizes.
     */
    @Test
    public void salesByProductTodayAndOverARange() {
        MainActivity main = signInAndSync();
        // A price with cents puts cents into the sums: 2 × 100.25 = 200.5.
        new QuickProductCreator(main, null).createDefaultProduct("A1", 100.25, "衬衫");
        sell(main, "A1", 2, 200.5, "现金", true);
        // LY1001 is not created here; it is taken from the data present after signInAndSync.
        sell(main, "LY1001", 1, 129, "刷卡", true);
        syncFrom(main);

        Activity stats = open(main, R.id.detail_tv);
        assertEquals("本机业绩", text(stats, R.id.commomtitle_message_tv));
        // Each row reads code, sold, stock left and amount. A1's stock goes to -2 after 2 are
        // sold, and LY1001 is left with 9 after selling 1.
        assertEquals("A1 2件 -2件 ¥200.5", row(stats, 0));
        assertEquals("LY1001 1件 9件 ¥129.0", row(stats, 1));
        assertEquals("3", text(stats, R.id.sales_num_tv));
        // 329.5 = 200.5 + 129, shown without the currency sign on this screen.
        assertEquals("329.5", text(stats, R.id.total_money_tv));

        click(stats, R.id.start_time);
        pickRange(-1);
        // The server's answer for the range must give the same totals as the device's own tables
        // gave for today.
        waitFor("the server's report", () -> text(stats, R.id.total_money_tv).equals("329.5"));
        assertEquals("3", text(stats, R.id.sales_num_tv));
        assertEquals("A1 2件 -2件 ¥200.5", row(stats, 0));
        click(stats, R.id.code_view);
        // Sorting by code in descending order puts LY1001 above A1.
        waitFor("the rows by code, descending", () -> row(stats, 0).equals("LY1001 1件 9件 ¥129.0"));
    }

    /** 本机业绩 after two staff sold on the device today: a product's sales add up over both, and the sums order the rows. */
    @Test
    public void salesOfTwoStaffAddUpPerProduct() {
        MainActivity main = signInAndSync();
        new QuickProductCreator(main, null).createDefaultProduct("A1", 100, "衬衫");
        sell(main, "A1", 2, 200, "现金", true);
        sell(main, "LY1001", 1, 129, "现金", true);
        // a staff member added in the manager centre signs in on the device and sells two more LY1001
        click(main, R.id.manager_center_layout);
        Activity center = next(main);
        click(center, R.id.user_manager_layout);
        Activity members = next(center);
        click(members, R.id.commomtitle_right_tv);
        Activity add = next(members);
        type(add, R.id.et_member_edit_name, "小李");
        type(add, R.id.et_member_edit_tel, "13700000001");
        type(add, R.id.et_member_edit_pwd, "654321");
        click(add, R.id.btn_member_edit_finish);
        // Waits until the new member is stored locally, with the phone number as user name.
        waitFor("the staff added", () -> DataSupport.where("UserName = ?", "13700000001").count(System_Users.class) == 1);
        click(main, R.id.left_tv);
        // Signing out asks for confirmation, and on this dialog the negativeButton goes ahead.
        tapDialog(R.id.negativeButton);
        LoginActivity login = (LoginActivity) next(main);
        type(login, R.id.user_name_et, "13700000001");
        type(login, R.id.pwd_et, "654321");
        click(login, R.id.login_btn);
        // The login screen finishing is the sign of a successful sign-in.
        waitFor("sign-in", login::isFinishing);
        MainActivity second = (MainActivity) next(login);
        waitForQuiet();
        sell(second, "LY1001", 2, 258, "现金", true);

        Activity stats = open(second, R.id.detail_tv);
        // LY1001 now sums over both staff: 1 + 2 = 3 sold, 10 - 3 = 7 left and 129 + 258 = 387.
        // That puts it above A1, which has 2 sold for 200.
        assertEquals("LY1001 3件 7件 ¥387.0", row(stats, 0));
        assertEquals("A1 2件 -2件 ¥200.0", row(stats, 1));
    }

    /** Two paid bills (one written off, one partly on credit), a repayment and a return, each as the app makes it. */
    private static void makeBusiness(MainActivity main) {
        QuickProductCreator creator = new QuickProductCreator(main, null);
        creator.createDefaultProduct("A1", 100, "衬衫");
        creator.createDefaultProduct("B2", 50, "裤子");
        // The first bill pays 180 of 200 with writeOff true, so the 20 left is written off. The
        // second pays 30 of 50 with writeOff false, so its 20 stays owed.
        Base_Order first = sell(main, "A1", 2, 180, "现金", true);
        sell(main, "B2", 1, 30, "微信", false);

        // The customer screen is started directly with the first order's customer id. The report's
        // count of 1 customer shows the second sale went to the same one.
        Intent toCustomer = new Intent(main, CustomerIndexActivity.class).putExtra("CustomerId", first.getUserId());
        CustomerIndexActivity customer = start(CustomerIndexActivity.class, toCustomer);
        click(customer, R.id.btn_toreceivables);
        Dialog receipt = ShadowDialog.getLatestDialog();
        ((EditText) receipt.findViewById(R.id.et_price)).setText("10");
        receipt.findViewById(R.id.btn_pos).performClick();
        // A 10 receipt by card, confirmed with the dialog's negativeButton.
        receipt.findViewById(R.id.negativeButton).performClick();

        RefundActivity refund = start(RefundActivity.class, new Intent().putExtra("CustomerId", first.getUserId()));
        ListView rows = refund.findViewById(R.id.lv_rufund);
        // Row 1 of the return list is built through the adapter and its add button marks that line
        // for return. The 50 WeChat refund in the report matches the B2 line's value.
        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.btn_refund_add).performClick();
        click(refund, R.id.btn_refund);
        click(refund, R.id.btn_weixin);
        click(refund, R.id.btn_confirm_refund);
    }

    /**
     * Builds one order holding one line of count units at the product's list price and saves the
     * line under the order's id. It then sets the order's amount and item count, sets status 0 and
     * settles the order with the given payment. paid may be below the amount, and writeOff is
     * passed as the string "true" or "false" to decide what happens to the rest.
     */
    private static Base_Order sell(MainActivity main, String code, int count, double paid, String payMethod, boolean writeOff) {
        OrderPresenter presenter = new OrderPresenter(main);
        Base_Products product = DataSupport.where("ProductCode = ?", code).findFirst(Base_Products.class);
        Base_Order order = presenter.createOrder();
        Base_OrderDetail line = presenter.createOrderDetail(product);
        line.setCount(count);
        line.setProductCode(code);
        // The line's value is count × list price, e.g. 2 × 100 = 200, whatever is paid later.
        line.setAmount(count * product.getPrice());
        line.setOrderId(order.getMyId());
        line.save();
        order.setAmount(line.getAmount());
        order.setGoodCount(count);
        presenter.updateOrderStatus(order, 0);
        new OrderStockHelper().settleOrder(main, presenter.findCustomer(order.getUserId()), order,
                Collections.singletonList(line), paid, payMethod, String.valueOf(writeOff));
        return order;
    }

    /**
     * Clicks a link and shows the screen it opens. Its list starts loading when the refresh indicator's animation
     * ends, which a device's draw pass reports to the indicator (View.onAnimationEnd) and Robolectric never does.
     */
    private static Activity open(Activity from, int link) {
        click(from, link);
        Activity screen = next(from);
        View indicator = screen.findViewById(R.id.swipeLayout);
        if (indicator != null) {
            // One second lets the indicator's posted work and its animation run before the end is
            // signalled.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Calls onAnimationEnd on the indicator's private circle view by reflection. Screens
            // without a swipeLayout skip this and are returned as started.
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(indicator, "mCircleView"), "onAnimationEnd");
        }
        return screen;
    }

    /** The texts of a row of the screen's product list. */
    private static String row(Activity screen, int position) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its rows
        RecyclerView rows = screen.findViewById(R.id.id_recyclerview);
        // Only a laid-out position gives a view here.
        View row = rows.getLayoutManager().findViewByPosition(position);
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.status_tv1, R.id.status_tv2, R.id.status_tv3, R.id.status_tv4}) {
            // Joins the four cells with single spaces, e.g. "A1 2件 -2件 ¥200.5" for code, sold,
            // stock and amount.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Confirms the open date-range dialog with the range from the given day offset to today. */
    private static void pickRange(int fromDays) {
        // Works on the latest dialog, so the caller must have just opened the date dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        // Only the start picker is set; the end of the range stays at what the dialog already
        // shows.
        from.add(Calendar.DATE, fromDays);
        ((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // the screen clears its figures for the new range
    }
}
