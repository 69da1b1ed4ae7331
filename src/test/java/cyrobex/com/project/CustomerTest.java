/*
 * Drives the customer screens end to end under Robolectric: each test signs in and syncs, then
 * works the real activities and dialogs by view id or shown text. It checks the LitePal rows on
 * the device and, after another sync, the server's copy. The tests cover adding, searching,
 * opening and editing a customer; a repayment that lowers a debt; and a partial return that
 * restores stock and writes a stock movement. Shared steps come from ShopTest; this class adds
 * dialog and text-based clicks and a helper that adds a customer by name through the add screen.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.mvp.view.activity.CustomerIndexActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ManageCustomerActivity;
import cyrobex.com.project.mvp.view.activity.NewCustomerActivity;
import cyrobex.com.project.mvp.view.activity.RefundActivity;
import cyrobex.com.project.mvp.view.activity.RefundSeccessActivity;
import cyrobex.com.project.mvp.view.activity.UpdateCustomerActivity;
import cyrobex.com.project.utils.RegionDataLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerTest extends ShopTest {

    @Test
    public void addSearchOpenAndEditACustomer() {
        MainActivity main = signInAndSync();
        click(main, R.id.custom_manager_layout);
        ManageCustomerActivity list = (ManageCustomerActivity) next(main);
        ListView rows = list.findViewById(R.id.customlist);
        // The adapter is set once the customers load, so the test waits for it before reading the
        // starting row count kept in before.
        waitFor("the customer list", () -> rows.getAdapter() != null);
        int before = rows.getAdapter().getCount();

        click(list, R.id.commomtitle_right_tv);
        NewCustomerActivity add = (NewCustomerActivity) next(list);
        // Finishing an empty form first checks the name rule; the refusal comes up as a dialog
        // whose text is read back.
        click(add, R.id.btn_cust_add_finish);
        assertEquals("客户名不能为空", dialogText());
        type(add, R.id.et_cust_add_name, "张晓燕");
        type(add, R.id.et_cust_add_tel, "13912345678");
        // The region picker reads these province names, so the test waits until the synced regions
        // have loaded at least one.
        waitFor("the synced regions", () -> !RegionDataLoader.provinceNames.isEmpty());
        click(add, R.id.district_choose_tv);
        // Confirming the picker untouched takes its initial selection, which the next check
        // expects to be 北京市, 北京市, 东城区.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("北京市 北京市 东城区", text(add, R.id.tv_cust_add_province) + " " + text(add, R.id.tv_cust_add_city)
                + " " + text(add, R.id.tv_cust_add_district));
        type(add, R.id.et_cust_add_detailaddr, "长安街1号");
        type(add, R.id.et_cust_add_expr, "北京西站");
        click(add, R.id.btn_cust_add_finish);
        assertEquals("新客户添加成功", dialogText());
        tapDialog(R.id.positiveButton);
        assertTrue(add.isFinishing());
        // The lookup by name returns the saved row; the district stored is the one picked, not the
        // joined label.
        Store_Customer added = DataSupport.where("Name = ?", "张晓燕").findFirst(Store_Customer.class);
        assertEquals("13912345678", added.getTelphone());
        assertEquals("东城区", added.getDistrict());

        // the same mobile again is refused
        NewCustomerActivity again = start(NewCustomerActivity.class, null);
        // Only the name differs from the saved customer, so the refusal comes from the phone
        // number alone.
        type(again, R.id.et_cust_add_name, "张三");
        type(again, R.id.et_cust_add_tel, "13912345678");
        click(again, R.id.btn_cust_add_finish);
        assertEquals("用户已存在，请核对", dialogText());

        // the list reloads, then is searched by name and sorted by debt
        Shadows.shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK,
                Shadows.shadowOf(add).getResultIntent());
        // The add screen's result, handed to the list as RESULT_OK, makes it reload; the wait ends
        // when exactly one row more than the starting count is listed.
        waitFor("the new customer listed", () -> rows.getAdapter().getCount() == before + 1);
        // Search matches part of the name: "晓燕" finds "张晓燕" and nothing else among the synced
        // customers.
        type(list, R.id.et_search, "晓燕");
        assertEquals(1, rows.getAdapter().getCount());
        // Sorting by the debt header keeps the search filter, so the count stays one.
        clickText(list.findViewById(R.id.ll_head4), "欠款");
        assertEquals(1, rows.getAdapter().getCount());

        // the customer's home, then the edit screen
        Shadows.shadowOf(rows).performItemClick(0);
        CustomerIndexActivity home = (CustomerIndexActivity) next(list);
        assertEquals("张晓燕", text(home, R.id.tv_cust_index_name));
        // The address line joins province, city, district and detail address with single spaces.
        assertEquals("北京市 北京市 东城区 长安街1号", text(home, R.id.tv_cust_index_addr));
        // A customer with no sales shows zero debt as "￥0.0" and "0单" orders.
        assertEquals("￥0.0", text(home, R.id.tv_cust_index_debt));
        assertEquals("0单", text(home, R.id.tv_cust_index_totalOrder));
        click(home, R.id.commomtitle_right_tv);
        UpdateCustomerActivity edit = (UpdateCustomerActivity) next(home);
        assertEquals("张晓燕", text(edit, R.id.tv_cust_edit_name));
        type(edit, R.id.et_cust_edit_detailaddr, "王府井大街2号");
        click(edit, R.id.btn_cust_edit_finish);
        assertEquals("客户资料更新成功", dialogText());
        tapDialog(R.id.positiveButton);
        assertTrue(edit.isFinishing());
        // The home screen is only resumed, not rebuilt, so the edited street showing next proves
        // it reloads on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals("北京市 北京市 东城区 王府井大街2号", text(home, R.id.tv_cust_index_addr));

        syncFrom(main);
        // The server's Address field holds just the detail address, not the joined display line.
        assertEquals("王府井大街2号", onServer("Store_Customer", added.getMyId()).get("Address").getAsString());
    }

    @Test
    public void repaymentLowersTheDebt() {
        MainActivity main = signInAndSync();
        Store_Customer customer = addCustomer("李欠款");
        // One settled sale for this customer; the home then shows ￥158.0 of debt and one order.
        settledSale(main, customer, "红色", "M", 2, 100);
        click(main, R.id.receipt_btn);
        ManageCustomerActivity list = (ManageCustomerActivity) next(main);
        ListView rows = list.findViewById(R.id.customlist);
        waitFor("the customer list", () -> rows.getAdapter() != null);
        type(list, R.id.et_search, "李欠款");
        Shadows.shadowOf(rows).performItemClick(0);
        CustomerIndexActivity home = (CustomerIndexActivity) next(list);
        assertEquals("￥158.0", text(home, R.id.tv_cust_index_debt));
        assertEquals("1单", text(home, R.id.tv_cust_index_totalOrder));
        assertEquals(1, ((ListView) home.findViewById(R.id.lv_customer_order)).getAdapter().getCount());

        click(home, R.id.btn_toreceivables);
        // negativeButton commits the receipt; with no amount entered it is refused with "收款金额不对".
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        assertEquals("收款金额不对", dialogText());
        click(home, R.id.btn_toreceivables);
        Dialog receipt = ShadowDialog.getLatestDialog();
        ((EditText) receipt.findViewById(R.id.et_price)).setText("58");
        // btn_pos is pressed before committing, and the stored row's Paymethod comes out as 2.
        click(receipt, R.id.btn_pos);
        click(receipt, R.id.negativeButton);
        // 158 − 58 leaves 100, both on screen and in the stored customer.
        assertEquals("￥100.0", text(home, R.id.tv_cust_index_debt));
        assertEquals(100.0, DataSupport.where("MyId = ?", customer.getMyId()).findFirst(Store_Customer.class).getDebtAmount(), 0.001);
        Store_CustomerRepaymentHistory repayment = DataSupport.where("CustomerId = ?", customer.getMyId())
                .findFirst(Store_CustomerRepaymentHistory.class);
        assertEquals(58.0, repayment.getAmount(), 0.001);
        assertEquals(2, repayment.getPaymethod());
        assertEquals(1, ((ListView) home.findViewById(R.id.lv_customer_repayment)).getAdapter().getCount());
        // The list screen catches up without being reopened; 158.0 − 58.0 is exactly 100.0 in
        // binary, so the plain == check holds.
        waitFor("the list row updated", () -> ((Store_Customer) rows.getAdapter().getItem(0)).getDebtAmount() == 100.0);

        syncFrom(main);
        assertEquals(58.0, onServer("Store_CustomerRepaymentHistory", repayment.getMyId()).get("Amount").getAsDouble(), 0.001);
    }

    @Test
    public void returnPutsGoodsBackInStock() {
        MainActivity main = signInAndSync();
        Store_Customer customer = addCustomer("赵退货");
        settledSale(main, customer, "红色", "M", 2, 200);
        settledSale(main, customer, "蓝色", "L", 2, 258);
        // Opens the home directly; Position travels as the string "0", not an int.
        Intent open = new Intent().putExtra("CustomerId", customer.getMyId()).putExtra("Position", "0");
        CustomerIndexActivity home = start(CustomerIndexActivity.class, open);
        click(home, R.id.btn_torefund);
        RefundActivity refund = (RefundActivity) next(home);
        ListView lines = refund.findViewById(R.id.lv_rufund);
        assertEquals(2, lines.getAdapter().getCount()); // 红色 M and 蓝色 L are separate lines
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("LY1001", ((TextView) line.findViewById(R.id.tv_refund_productId)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.tv_canrefund_count)).getText().toString());
        // Stock of that colour and size before the return, kept for the +1 check afterwards.
        int stock = DataSupport.where("ProductId = ? and Color = ? and Size = ?", "P0001", "蓝色", "L").findFirst(Product_Stock.class).getStock();

        ((EditText) line.findViewById(R.id.et_refund_count)).setText("3");
        click(refund, R.id.btn_refund);
        click(refund, R.id.btn_confirm_refund);
        assertEquals("退单数量大于购买数量，请检查输入正确数量！", dialogText());
        assertEquals(0, DataSupport.where("CustomerId = ?", customer.getMyId()).count(Store_CustomerRefundHistory.class));

        ((EditText) line.findViewById(R.id.et_refund_count)).setText("1");
        assertEquals("1", text(refund, R.id.tv_refund_total_num2));
        // btn_weixin picks the pay method; the stored refund's Paymethod comes out as 4.
        click(refund, R.id.btn_weixin);
        click(refund, R.id.btn_confirm_refund);
        RefundSeccessActivity done = (RefundSeccessActivity) next(refund);
        Store_CustomerRefundHistory returned = DataSupport.where("CustomerId = ?", customer.getMyId())
                .findFirst(Store_CustomerRefundHistory.class);
        assertEquals(1, returned.getCount());
        assertEquals(129.0, returned.getAmount(), 0.001);
        assertEquals(4, returned.getPaymethod());
        assertEquals(stock + 1, DataSupport.where("ProductId = ? and Color = ? and Size = ?", "P0001", "蓝色", "L").findFirst(Product_Stock.class).getStock());
        // The stock movement points at the refund through OrderId, which equals the refund's MyId,
        // with StockTypeKey 4.
        Product_StockHistoryDetail movement = DataSupport.where("OrderId = ? and StockTypeKey = 4", returned.getMyId())
                .findFirst(Product_StockHistoryDetail.class);
        assertEquals(1, movement.getStock());
        assertEquals(129.0, DataSupport.where("MyId = ?", customer.getMyId()).findFirst(Store_Customer.class).getOrderAmount(), 0.001);
        click(done, R.id.btn_to_customer_index);
        CustomerIndexActivity back = (CustomerIndexActivity) next(done);
        assertEquals("￥129.0", text(back, R.id.tv_cust_index_amount));
        click(back, R.id.tv_btn_tuidan);
        // The returns tab builds its list after the tap, so the test waits for the view to exist.
        waitFor("the returns tab", () -> back.findViewById(R.id.lv_customer_refund) != null);
        assertEquals(1, ((ListView) back.findViewById(R.id.lv_customer_refund)).getAdapter().getCount());
        // the return counts against this customer's 蓝色 L only, not against 红色 M of the same product
        click(back, R.id.btn_torefund);
        ListView again = ((RefundActivity) next(back)).findViewById(R.id.lv_rufund);
        assertEquals("2", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.tv_canrefund_count)).getText().toString());
        // Row 0, 红色 M, still allows 2; row 1, 蓝色 L, allows 2 − 1 = 1.
        assertEquals("1", ((TextView) again.getAdapter().getView(1, null, again).findViewById(R.id.tv_canrefund_count)).getText().toString());

        syncFrom(main);
        assertEquals(1, onServer("Store_CustomerRefundHistory", returned.getMyId()).get("Count").getAsInt());
        assertEquals(1, onServer("Product_StockHistoryDetail", movement.getMyId()).get("Stock").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener ran, so a view with none fails the
        // test instead of doing nothing.
        assertTrue(dialog.findViewById(id).performClick());
    }

    /** A new customer, added through the add screen. */
    private static Store_Customer addCustomer(String name) {
        NewCustomerActivity add = start(NewCustomerActivity.class, null);
        type(add, R.id.et_cust_add_name, name);
        click(add, R.id.btn_cust_add_finish);
        tapDialog(R.id.positiveButton);
        // Found by name, so each test uses a name no other customer has; only the name was typed,
        // with no phone.
        return DataSupport.where("Name = ?", name).findFirst(Store_Customer.class);
    }

    private static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // only the first match is clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("nothing shows " + text, !found.isEmpty() && found.get(0).performClick());
    }
}
