/*
 * Drives the real sales screens under Robolectric, from a signed-in and synced dashboard. A bill
 * is built on the new-bill screen and saved as an order, which is then paid, shipped, edited or
 * cancelled, either from its detail screen or from the order manager. Each test checks both the
 * texts the screens show and the LitePal rows the actions write. The helpers find views by walking
 * view trees and adapter data, and each step that opens a screen or starts background work is
 * followed by next or waitFor before anything is asserted.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_OrderTrackingLog;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_SalesReport;
import cyrobex.com.project.mvp.view.activity.CustomerListActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.NewBillActivity;
import cyrobex.com.project.mvp.view.activity.OrderDetailActivity;
import cyrobex.com.project.mvp.view.activity.OrderManagerActivity;
import cyrobex.com.project.mvp.view.fragment.OrderManagerFragment2;
import cyrobex.com.project.mvp.view.widget.ColorSizeGroupView;
import cyrobex.com.project.mvp.view.widget.SizeStockItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SalesTest extends ShopTest {

    /**
     * The bill opens with one draft. A second draft is added, given a product and removed. The
     * remaining draft is saved empty (and refused), searched, filled with three red M pieces,
     * given a chosen customer and saved as an unpaid order.
     */
    @Test
    public void newBillWithDraftsIsSavedAsAnUnpaidOrder() {
        MainActivity main = signInAndSync();
        click(main, R.id.new_bill_layout);
        NewBillActivity bill = (NewBillActivity) next(main);
        ViewGroup tabs = bill.findViewById(R.id.indicator_layout);
        // The tab strip and the product list both fill in asynchronously, so the test waits for
        // one draft tab and one product row.
        waitFor("the first draft", () -> tabs.getChildCount() == 1 && rows(products(bill)) == 1);

        click(bill, R.id.button_more_columns);
        assertEquals("草稿2", ((TextView) tabs.getChildAt(1).findViewById(R.id.indicator_tv)).getText().toString());
        waitFor("the new draft selected", () -> tabs.getChildAt(1).isSelected());
        // The new tab's page fragment is created later, so its view is checked for null before
        // products(bill) reads the list from it.
        waitFor("its products", () -> page(bill).getView() != null && rows(products(bill)) == 1);
        pick(products(bill), "蓝色", "L", 1);
        click(bill, R.id.button_remove_columns);
        assertEquals("已成功删除", toast());
        assertEquals(1, tabs.getChildCount());
        // the deleted draft's line is not written back
        assertEquals(0, DataSupport.count(Base_OrderDetail.class));

        // The page is read after the removal, so it is the remaining draft that every later click
        // and read works on.
        View page = page(bill).getView();
        // With nothing picked, saving only shows a toast. performClick still returns true because
        // a click listener handled the click.
        assertTrue(page.findViewById(R.id.save_btn).performClick());
        assertEquals("您还未选择商品", toast());

        type(bill, R.id.search_content_et, "不存在的款");
        // rows counts adapter data, so an empty search shows as zero rows even before any layout
        // happens.
        waitFor("no product found", () -> rows(products(bill)) == 0);
        type(bill, R.id.search_content_et, "LY10");
        waitFor("the product found", () -> rows(products(bill)) == 1);

        // This enters 3 in the red M field. The total is 3 × 109 = 327.0, whereas the base price
        // would give 3 × 129 = 387.0.
        pick(products(bill), "红色", "M", 3);
        // three pieces take the seeded tier price 109 instead of 129
        waitFor("the totals", () -> text(bill, R.id.total_amount_tv).equals("总金额：¥327.0"));

        // Before a customer is chosen, the bill shows the default customer's name.
        assertEquals("贵宾", ((TextView) page.findViewById(R.id.custom_name)).getText().toString());
        assertTrue(page.findViewById(R.id.client_msg_ll).performClick());
        CustomerListActivity customers = (CustomerListActivity) next(bill);
        RecyclerView list = customers.findViewById(R.id.rv_list);
        tapRow(list, "王丽");
        // Robolectric does not pass the list's result back by itself, so the result recorded on
        // the list's shadow is handed to the bill, matched through the intent that started the
        // list.
        Shadows.shadowOf(bill).receiveResult(customers.getIntent(), Shadows.shadowOf(customers).getResultCode(),
                Shadows.shadowOf(customers).getResultIntent());
        assertEquals("王丽", ((TextView) page.findViewById(R.id.custom_name)).getText().toString());

        assertTrue(page.findViewById(R.id.save_btn).performClick());
        assertEquals("保存成功", toast());
        OrderDetailActivity detail = (OrderDetailActivity) next(bill);
        waitFor("the order shown", () -> text(detail, R.id.deliever_status_tv).equals("待付款"));
        assertEquals("总金额：¥327.0", text(detail, R.id.total_amount_tv));

        // The detail intent carries the new order's MyId under "orderId", the id that order() and
        // the detail queries filter on.
        String orderId = detail.getIntent().getStringExtra("orderId");
        Base_Order order = order(orderId);
        // Status 0 is the unpaid state the screen shows. C0001 is the customer id the order holds
        // after the pick.
        assertEquals(0, order.getOrderStatus());
        assertEquals("local", order.getOperation());
        assertEquals("C0001", order.getUserId());
        assertEquals(327.0, order.getAmount(), 0.001);
        List<Base_OrderDetail> details = DataSupport.where("OrderId = ?", orderId).find(Base_OrderDetail.class);
        assertEquals(1, details.size());
        assertEquals(3, details.get(0).getCount());
        assertEquals("红色", details.get(0).getColor());
        assertEquals(327.0, details.get(0).getAmount(), 0.001);
        assertEquals("待付款", DataSupport.where("OrderId = ?", orderId).findFirst(Base_OrderTrackingLog.class).getDetail());
    }

    /**
     * A two-piece bill (2 × 129 = 258.0) is paid in part. The unpaid 58.0 becomes customer debt,
     * stock and sales counters move by two, and a dashboard sync uploads the rows.
     */
    @Test
    public void paymentTurnsTheRestIntoDebtMovesStockAndIsSynced() {
        MainActivity main = signInAndSync();
        OrderDetailActivity detail = saveBill(main, 2);
        String orderId = detail.getIntent().getStringExtra("orderId");

        click(detail, R.id.confirm_btn);
        // 258.5 is above the 258.0 total, -1 is below zero and "." is not a number, so all three
        // get the same rejection toast.
        pay("258.5", false, R.id.pay_card);
        assertEquals("付款金额不能小于0且不能大于订单金额", toast());
        pay("-1", false, R.id.pay_card);
        assertEquals("付款金额不能小于0且不能大于订单金额", toast());
        pay(".", false, R.id.pay_card);
        assertEquals("付款金额不能小于0且不能大于订单金额", toast());
        // 200 is accepted. The debt is 258.0 − 200 = 58.0, and the status moves on from unpaid.
        pay("200", false, R.id.pay_card);
        assertEquals("付款成功", toast());
        assertEquals("待发货", text(detail, R.id.deliever_status_tv));
        assertEquals("58.0", text(detail, R.id.debt_amount_tv));

        Base_Order order = order(orderId);
        assertEquals(1, order.getOrderStatus());
        assertEquals(200.0, order.getPaidAmount(), 0.001);
        assertEquals("刷卡", order.getStorePayMethod());
        assertEquals(0.0, order.getCouponAmount(), 0.001);
        // The debt goes to C0000, the default customer that saveBill leaves on the bill. It is
        // recorded both on the customer row and in a history row tied to the order.
        assertEquals(58.0, DataSupport.where("MyId = ?", "C0000").findFirst(Store_Customer.class).getDebtAmount(), 0.001);
        assertEquals(58.0, DataSupport.where("OrderId = ?", orderId).findFirst(Store_CustomerDebtHistory.class).getDebtAmount(), 0.001);
        // Red M stock drops by the two pieces sold: 10 becomes 8, as the cancel test's return to
        // 10 confirms.
        assertEquals(8, redM().getStock());
        // The order's sale movements, picked out by key 3 and a type text containing the order id,
        // sum to −2.
        assertEquals(-2, DataSupport.where("OrderId = ? and StockTypeKey = 3 and StockType = ?", orderId, "销售:" + orderId)
                .sum(Product_StockHistoryDetail.class, "Stock", int.class).intValue());
        assertEquals(2, DataSupport.where("MyId = ?", "P0001").findFirst(Base_Products.class).getSalesCount());
        assertEquals(258.0, DataSupport.findFirst(Store_SalesReport.class).getSalesAmount(), 0.001);
        assertEquals(2, DataSupport.findFirst(Member_SalesReport.class).getSaleCount());

        // back on the dashboard, its sync button uploads it all
        detail.finish();
        // syncFrom resumes the dashboard, taps sync and waits for one more download-success
        // broadcast than it had counted before. The upload is therefore done before the server's
        // rows are read.
        syncFrom(main);
        // onServer looks up the server's in-memory table by MyId, so each uploaded row is checked
        // through its local MyId.
        assertEquals(1, onServer("Base_Order", orderId).get("OrderStatus").getAsInt());
        assertEquals(200.0, onServer("Base_Order", orderId).get("PaidAmount").getAsDouble(), 0.001);
        Base_OrderDetail line = DataSupport.where("OrderId = ?", orderId).findFirst(Base_OrderDetail.class);
        assertEquals(2, onServer("Base_OrderDetail", line.getMyId()).get("Count").getAsInt());
        Store_CustomerDebtHistory debt = DataSupport.where("OrderId = ?", orderId).findFirst(Store_CustomerDebtHistory.class);
        assertEquals(58.0, onServer("Store_CustomerDebtHistory", debt.getMyId()).get("DebtAmount").getAsDouble(), 0.001);
        Product_StockHistoryDetail moved = DataSupport.where("OrderId = ?", orderId).findFirst(Product_StockHistoryDetail.class);
        assertEquals(-2, onServer("Product_StockHistoryDetail", moved.getMyId()).get("Stock").getAsInt());
    }

    /**
     * A one-piece bill paid in full in cash (129 of 129) is shipped from its detail screen, ending
     * at status 4.
     */
    @Test
    public void paidOrderIsShippedFromItsDetail() {
        OrderDetailActivity detail = saveBill(signInAndSync(), 1);
        click(detail, R.id.confirm_btn);
        pay("129", false, R.id.pay_cash);
        // After full payment, the same confirm button is relabelled for shipping, so clicking it a
        // second time ships the order.
        assertEquals("发货", text(detail, R.id.confirm_btn));
        click(detail, R.id.confirm_btn);
        // In the shipping dialog, the negative button is the one that goes ahead.
        tapDialog(R.id.negativeButton);
        assertEquals("发货成功", toast());
        assertEquals("已发货", text(detail, R.id.deliever_status_tv));
        String orderId = detail.getIntent().getStringExtra("orderId");
        assertEquals(4, order(orderId).getOrderStatus());
        // Sorting by Version descending reads the newest tracking log.
        assertEquals("已完成", DataSupport.where("OrderId = ?", orderId).order("Version desc")
                .findFirst(Base_OrderTrackingLog.class).getDetail());
    }

    /**
     * Editing an unpaid order needs the operation password. 123456, the sign-in password, is
     * refused and 888888 is accepted.
     */
    @Test
    public void unpaidOrderIsEditedAfterTheOperationPassword() {
        OrderDetailActivity detail = saveBill(signInAndSync(), 2);
        assertEquals("编辑", text(detail, R.id.commomtitle_right_tv));
        click(detail, R.id.commomtitle_right_tv);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit_et)).setText("123456");
        assertTrue(password.findViewById(R.id.confirm_btn).performClick());
        assertEquals("密码不正确", toast());
        // A wrong password keeps the dialog showing, so the second attempt is typed into the same
        // dialog.
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.edit_et)).setText("888888");
        assertTrue(password.findViewById(R.id.confirm_btn).performClick());
        // The accepted password opens a popup window, reached through the application's shadow,
        // and its edit button starts the edit screen.
        assertTrue(Shadows.shadowOf(MyApplication.instance).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edit_btn).performClick());

        Activity edit = next(detail);
        RecyclerView grid = edit.findViewById(R.id.rv_list);
        waitFor("the products", () -> rows(grid) == 1);
        pick(grid, "蓝色", "L", 1);
        // three pieces now: the tier price
        assertEquals("总金额：¥327.0", text(edit, R.id.total_amount_tv));
        click(edit, R.id.save_tv);
        // The edit screen's result is handed back by hand, in the same way as the customer pick in
        // the first test.
        Shadows.shadowOf(detail).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(),
                Shadows.shadowOf(edit).getResultIntent());
        assertEquals("总数量：3件", text(detail, R.id.total_count_tv));

        String orderId = detail.getIntent().getStringExtra("orderId");
        assertEquals(327.0, order(orderId).getAmount(), 0.001);
        assertEquals(0, order(orderId).getOrderStatus());
        // There are two detail rows now, one for red M and one for blue L, and the status stays 0.
        assertEquals(2, DataSupport.where("OrderId = ?", orderId).count(Base_OrderDetail.class));
    }

    /**
     * A part-paid order is deleted after the password and a confirmation. The order is marked
     * cancelled, and stock and debt return to their values before the sale.
     */
    @Test
    public void paidOrderIsCancelledAndItsStockAndDebtReturn() {
        OrderDetailActivity detail = saveBill(signInAndSync(), 2);
        String orderId = detail.getIntent().getStringExtra("orderId");
        click(detail, R.id.confirm_btn);
        pay("200", false, R.id.pay_cash);
        assertEquals(8, redM().getStock());

        // For this paid order, the title's right action reads delete instead of the edit shown for
        // the unpaid order.
        assertEquals("删除", text(detail, R.id.commomtitle_right_tv));
        click(detail, R.id.commomtitle_right_tv);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit_et)).setText("888888");
        assertTrue(password.findViewById(R.id.confirm_btn).performClick());
        // After the password, the confirmation dialog's confirm button performs the deletion and
        // the detail screen finishes itself.
        tapDialog(R.id.confirm_btn);
        assertEquals("订单删除成功", toast());
        assertTrue(detail.isFinishing());

        Base_Order order = order(orderId);
        // OrderStatus −1 and Status −9 mark the cancelled order, whose row is still found by its
        // MyId.
        assertEquals(-1, order.getOrderStatus());
        assertEquals(-9, order.getStatus());
        assertEquals(10, redM().getStock());
        assertEquals(0.0, DataSupport.where("MyId = ?", "C0000").findFirst(Store_Customer.class).getDebtAmount(), 0.001);
        // Summed per order, the debt history and stock movements come to zero, so the earlier 58.0
        // debt and −2 movement no longer count.
        assertEquals(0.0, DataSupport.where("OrderId = ?", orderId).sum(Store_CustomerDebtHistory.class, "DebtAmount", double.class), 0.001);
        assertEquals(0, DataSupport.where("OrderId = ?", orderId).sum(Product_StockHistoryDetail.class, "Stock", int.class).intValue());
    }

    /**
     * Two orders move through the store-order tabs. The newer one-piece order is settled with a
     * write-off and then shipped, while the older one stays on the unpaid tab.
     */
    @Test
    public void storeOrderListsSettleShipAndOpenOrders() {
        MainActivity main = signInAndSync();
        String older = saveBill(main, 2).getIntent().getStringExtra("orderId");
        String orderId = saveBill(main, 1).getIntent().getStringExtra("orderId");

        click(main, R.id.order_manager_layout);
        OrderManagerActivity manager = (OrderManagerActivity) next(main);
        waitFor("the all tab", () -> list(manager, 0) != null && rows(list(manager, 0)) == 2);
        // The all tab lists the newest order first, so row 0 is the second bill and row 1 the
        // older one.
        assertEquals("订单号：" + orderId, text(row(list(manager, 0), 0), R.id.order_num_tv));
        assertEquals("订单号：" + older, text(row(list(manager, 0), 1), R.id.order_num_tv));
        pager(manager).setCurrentItem(1);
        waitFor("the unpaid tab", () -> rows(list(manager, 1)) == 2);
        View unpaid = row(list(manager, 1), 0);
        assertEquals("确认收款", ((TextView) unpaid.findViewById(R.id.deliver_btn)).getText().toString());
        assertTrue(unpaid.findViewById(R.id.deliver_btn).performClick());
        // the unpaid rest written off
        pay("120", true, R.id.pay_wx);
        assertEquals(1, order(orderId).getOrderStatus());
        assertEquals(9.0, order(orderId).getCouponAmount(), 0.001);
        assertEquals(0, DataSupport.count(Store_CustomerDebtHistory.class));
        waitFor("the unpaid list refreshed", () -> rows(list(manager, 1)) == 1);

        // The dashboard's shipping button opens the manager directly on tab 2.
        click(main, R.id.deliever_btn);
        OrderManagerActivity toShip = (OrderManagerActivity) next(main);
        waitFor("the awaiting-shipment tab", () -> list(toShip, 2) != null && rows(list(toShip, 2)) == 1);
        assertEquals(2, pager(toShip).getCurrentItem());
        View paid = row(list(toShip, 2), 0);
        assertTrue(paid.performClick());
        // Only the started intent is checked here; the detail screen it names is not built.
        assertEquals(orderId, Shadows.shadowOf(toShip).getNextStartedActivity().getStringExtra("orderId"));
        assertTrue(paid.findViewById(R.id.deliver_btn).performClick());
        tapDialog(R.id.negativeButton);
        assertEquals(4, order(orderId).getOrderStatus());
        pager(toShip).setCurrentItem(3);
        waitFor("the shipped tab", () -> rows(list(toShip, 3)) == 1);
        assertEquals("订单号：" + orderId, text(row(list(toShip, 3), 0), R.id.order_num_tv));
        pager(toShip).setCurrentItem(1);
        waitFor("the unpaid tab again", () -> rows(list(toShip, 1)) == 1);
        assertEquals("订单号：" + older, text(row(list(toShip, 1), 0), R.id.order_num_tv));
    }

    // ---------------------------------------------------------------- helpers

    /** A sale, short: a bill of red M pieces for the default customer, saved; its detail screen. */
    private static OrderDetailActivity saveBill(MainActivity main, int count) {
        // Each call opens a new bill from the dashboard and waits for a single draft tab with its
        // page view and product row before picking.
        click(main, R.id.new_bill_layout);
        NewBillActivity bill = (NewBillActivity) next(main);
        waitFor("the products", () -> bill.naviPager.getAdapter().getCount() == 1 && page(bill).getView() != null
                && rows(products(bill)) == 1);
        pick(products(bill), "红色", "M", count);
        // The count text, for example 总数量：2件 for count 2, confirms that the pick reached the
        // totals before the bill is saved.
        waitFor("the totals", () -> text(bill, R.id.total_count_tv).equals("总数量：" + count + "件"));
        assertTrue(page(bill).getView().findViewById(R.id.save_btn).performClick());
        OrderDetailActivity detail = (OrderDetailActivity) next(bill);
        waitFor("the order shown", () -> text(detail, R.id.deliever_status_tv).equals("待付款"));
        return detail;
    }

    /** Fills the open pay dialog and confirms it. */
    private static void pay(String amount, boolean writeOff, int method) {
        // Works on the latest dialog, so it must be called after a confirm or deliver button has
        // opened the pay dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_et)).setText(amount);
        ((CheckBox) dialog.findViewById(R.id.clear_debt_ck)).setChecked(writeOff);
        // The method button (pay_cash, pay_card or pay_wx) is clicked before confirming; pay_card
        // later shows up as 刷卡 on the order.
        dialog.findViewById(method).performClick();
        assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());
    }

    private static Base_Order order(String orderId) {
        return DataSupport.where("MyId = ?", orderId).findFirst(Base_Order.class);
    }

    private static Product_Stock redM() {
        // Returns the stock row for red M of product P0001, the item that saveBill sells.
        return DataSupport.where("ProductId = ? and Color = ? and Size = ?", "P0001", "红色", "M").findFirst(Product_Stock.class);
    }

    private static ViewPager pager(OrderManagerActivity manager) {
        // The activity's first page is cast to OrderManagerFragment2. Its inner pager holds the
        // status tabs that list() reads and the tests switch between.
        Fragment store = ((TabPagerAdapter) manager.viewPager.getAdapter()).getItem(0);
        return ((OrderManagerFragment2) store).viewPager;
    }

    /** The order list of the store-order tab (0 all, 1 unpaid, 2 awaiting shipment, 3 shipped), once shown. */
    private static RecyclerView list(OrderManagerActivity manager, int tab) {
        // Returns null while either pager is missing or the tab fragment has no view yet, which is
        // why waitFor conditions test for null first.
        if (manager.viewPager == null || pager(manager) == null) {
            return null;
        }
        View view = ((TabPagerAdapter) pager(manager).getAdapter()).getItem(tab).getView();
        return view == null ? null : view.findViewById(R.id.rv_list);
    }

    private static View row(RecyclerView list, int index) {
        // The layout manager only returns rows that are laid out, so the test waits while the
        // looper lets layout run.
        waitFor("row " + index + " laid out", () -> list.getLayoutManager().findViewByPosition(index) != null);
        return list.getLayoutManager().findViewByPosition(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits while letting the app's delayed posts (and the frames that lay views out) run. */

    private static Fragment page(NewBillActivity bill) {
        // Returns the fragment of the selected draft tab. products() needs its view, so callers
        // wait for getView() to be non-null first.
        return ((TabPagerAdapter) bill.naviPager.getAdapter()).getItem(bill.naviPager.getCurrentItem());
    }

    private static RecyclerView products(NewBillActivity bill) {
        return page(bill).getView().findViewById(R.id.rv_list);
    }

    /** Taps the first data row of the list (its header left out) whose texts include the given one, once shown. */
    private static void tapRow(RecyclerView list, String shown) {
        waitFor("a row showing " + shown, () -> rowShowing(list, shown) != null);
        View row = rowShowing(list, shown);
        // The row's bounds are relative to the list, which is the frame dispatchTouchEvent
        // expects, so the tap lands at the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 10 ms later go through the list's own touch handling,
        // instead of calling performClick on the row directly.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View rowShowing(RecyclerView list, String shown) {
        // Only attached children are searched, and adapter positions below the header count are
        // skipped, so headers never match.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) >= ((BaseQuickAdapter) list.getAdapter()).getHeaderLayoutCount()
                    && shows(row, shown)) {
                return row;
            }
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        // Counts adapter data, which leaves headers out and includes rows whether or not they are
        // laid out.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static boolean shows(View view, String shown) {
        // The match is on a substring, so a search for LY10 finds a tile showing LY1001.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Searches children depth-first, and the first match ends the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the product tile, enters the quantity of one colour and size in the OrderDialog and confirms. */
    private static void pick(RecyclerView grid, String color, String size, int count) {
        // The tile is always found by LY1001, so every pick goes to that one product.
        tapRow(grid, "LY1001");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup groups = dialog.findViewById(R.id.container_view);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ColorSizeGroupView group = (ColorSizeGroupView) groups.getChildAt(i);
            ViewGroup sizes = group.findViewById(R.id.operator_ll);
            // The colour test sits in the loop condition, so groups of other colours skip their
            // sizes. For example, pick(grid, "红色", "M", 3) writes 3 only into red's M field and
            // leaves all other fields as they were.
            for (int j = 0; group.getColor().equals(color) && j < sizes.getChildCount(); j++) {
                SizeStockItemView item = (SizeStockItemView) sizes.getChildAt(j);
                if (item.getSize().equals(size)) {
                    ((EditText) item.findViewById(R.id.stock_num_et)).setText(String.valueOf(count));
                }
            }
        }
        // Confirming hands the entered quantities to the screen, and the callers wait for the
        // totals this produces.
        assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());
    }
}

