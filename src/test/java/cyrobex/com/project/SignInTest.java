/*
 * Drives sign-in, the dashboard and its sync through Robolectric, with real activities and the
 * server's stored rows. Each test types into views, clicks them, and waits on toasts, broadcasts,
 * views or server state. It then checks the local LitePal tables, the views' text and the rows
 * onServer returns. Most tests begin with signInAndSync. The sync test instead keeps the
 * dashboard's ActivityController from dashboard() so it can pause, resume and destroy it and watch
 * SyncDataService start and stop. Its last part relies on the customer upload finishing before the
 * local database file is deleted.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.UUID;

import cyrobex.com.project.Service.SyncDataService;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.database.System_Faq;
import cyrobex.com.project.database.Table_Down_Record;
import cyrobex.com.project.database.Table_Upload_Record;
import cyrobex.com.project.mvp.view.activity.EditStoreNewActivity;
import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ManageCustomerActivity;
import cyrobex.com.project.mvp.view.activity.ManagerCenterNewActivity;
import cyrobex.com.project.mvp.view.activity.NewBillActivity;
import cyrobex.com.project.mvp.view.activity.OrderManagerActivity;
import cyrobex.com.project.mvp.view.activity.PrintQRCodeActivity;
import cyrobex.com.project.mvp.view.activity.ProductListActivity;
import cyrobex.com.project.mvp.view.activity.QuickNewProductActivity;
import cyrobex.com.project.mvp.view.activity.StatisCenterActivity;
import cyrobex.com.project.mvp.view.activity.StatisticsActivity;
import cyrobex.com.project.mvp.view.activity.StockManageActivity;
import cyrobex.com.project.mvp.view.activity.SystemFaqActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.StoragePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends ShopTest {

    @Test
    public void signInOpensTheDashboard() {
        LoginActivity login = signIn();
        // The activity started after the login screen must be the dashboard, and the signed-in
        // user's name must be the mobile that was typed.
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(MOBILE, KeyboardUtils.getCurrentUser().getUserName());
    }

    @Test
    public void aShopWithoutALogoStillShowsOnTheDashboard() {
        MainActivity main = signInAndSync();
        Base_Store store = DataSupport.findFirst(Base_Store.class);
        // A blank logo path is saved so that the picture-finished broadcast below makes the
        // dashboard redraw with no logo, while the shop name must still appear.
        store.setStoreLogo("");
        store.save();
        MyApplication.instance.sendBroadcast(new Intent("down_pic_finish"));
        // The broadcast's handling runs on the looper, so the test lets it settle before reading
        // the name view.
        waitForQuiet();
        assertEquals("衣尚服饰", text(main, R.id.shop_name_tv));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyMobile() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.user_name_et, MOBILE);
        type(login, R.id.pwd_et, "654321");
        click(login, R.id.login_btn);
        // The wrong password is judged by the server, so the toast is polled for. The empty-mobile
        // toast below is read at once, because that refusal happens before any request.
        waitFor("the server's answer", () -> "用户名或密码错误".equals(toast()));
        type(login, R.id.user_name_et, "");
        click(login, R.id.login_btn);
        assertEquals("手机号不能为空", toast());
        // Neither refusal finishes the login screen or leaves a user signed in.
        assertFalse(login.isFinishing());
        assertFalse(KeyboardUtils.isLoggedIn());
    }

    @Test
    public void switchAccountThenSignInOffline() {
        MainActivity main = signInAndSync();
        click(main, R.id.left_tv);
        // The dashboard's left title item, confirmed with the dialog's negative button, is the
        // switch-account path. It finishes the dashboard and signs the user out.
        tapDialog(R.id.negativeButton);
        assertTrue(main.isFinishing());
        assertFalse(KeyboardUtils.isLoggedIn());
        LoginActivity login = (LoginActivity) next(main);
        // The login screen comes back with the last mobile already filled in, shown in
        // space-separated groups.
        assertEquals("138 0000 0000", text(login, R.id.user_name_et));
        // no network: the stored user and password hash
        Shadows.shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a wrong password gets the net_error toast rather than the
        // server's refusal. PASSWORD still signs in and opens the dashboard.
        type(login, R.id.pwd_et, "000000");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.net_error), toast());
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.login_btn);
        assertTrue(login.isFinishing());
        assertEquals(MOBILE, KeyboardUtils.getCurrentUser().getUserName());
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void dashboardSyncsOnStartAndOnTheSyncButton() {
        // The controller is kept because later steps pause, resume and destroy this same
        // dashboard.
        ActivityController<MainActivity> dashboard = dashboard();
        MainActivity main = dashboard.get();
        // The start-up sync counts as done once the forced download-success broadcast is seen. The
        // forced upload broadcast is then expected too, along with at least one upload record.
        waitFor("the start-up sync", () -> broadcastSent("download_data_success_force"));
        waitForQuiet();
        assertTrue(broadcastSent("upload_data_success_force"));
        assertTrue(DataSupport.count(Table_Upload_Record.class) > 0);
        // the four chains: system data, store data, stock and histories, products
        for (String table : ("System_Province System_City System_District System_Faq System_Config System_dictionary System_Users "
                + "Base_StorePrintSetting Base_Store Store_Customer Base_Suppliers Base_Order Base_OrderDetail Base_OrderTrackingLog "
                + "Product_Stock Store_CustomerRefundHistory Store_CustomerRepaymentHistory Store_CustomerDebtHistory "
                + "Base_Products Product_Prices Product_Pictures Product_Color Product_Size").split(" ")) {
            // Every listed table must have a Table_Down_Record row with its name. The assertion
            // message is the table name, so a failure says which download chain stopped short.
            assertTrue(table, DataSupport.isExist(Table_Down_Record.class, "Name = ?", table));
        }
        // Setting up the dashboard starts SyncDataService.
        assertEquals(SyncDataService.class.getName(),
                Shadows.shadowOf(MyApplication.instance).getNextStartedService().getComponent().getClassName());
        // The shop logo is downloaded into the Uploads/image folder under StoragePaths.BASE_DIR.
        assertTrue(new File(StoragePaths.BASE_DIR + "Uploads/image/logo.png").exists());
        assertEquals("衣尚服饰", text(main, R.id.shop_name_tv));
        // The update-time label must be followed by a four-digit year, so the label has been
        // filled in after the sync.
        assertTrue(text(main, R.id.last_update_time_tv).matches("最后更新时间：\\d{4}-.*"));
        assertEquals("已同步", text(main, R.id.sync_btn));

        // a row written on this device: back on the dashboard the button offers to upload it, clicked it uploads
        Store_Customer customer = new Store_Customer();
        // A random MyId keeps this row apart from the synced ones. Operation "local" and this
        // device's id mark it as written here. With such a row present, resuming the dashboard
        // turns the sync button to its sync-now label.
        customer.setMyId(UUID.randomUUID().toString());
        customer.setName("赵敏");
        customer.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        customer.setStatus(1);
        customer.setOperation("local");
        customer.setVersion(System.currentTimeMillis());
        customer.setDeviceId(KeyboardUtils.getDeviceId(main));
        customer.save();
        // The button label is only re-checked on resume, which is why the dashboard is paused and
        // resumed.
        dashboard.pause().resume();
        assertEquals("立即同步", text(main, R.id.sync_btn));
        // The start-up broadcasts are cleared so the wait below can only be satisfied by the sync
        // this click starts.
        Shadows.shadowOf(MyApplication.instance).clearBroadcastIntents();
        click(main, R.id.sync_btn);
        waitFor("the upload and download", () -> broadcastSent("download_data_success_force"));
        waitForQuiet();
        // The server's copy of the row, looked up by its MyId, has the name typed here, so the
        // upload reached the server.
        assertEquals("赵敏", onServer("Store_Customer", customer.getMyId()).get("Name").getAsString());
        assertEquals("已同步", text(main, R.id.sync_btn));
        // Tearing the dashboard down through the controller stops SyncDataService.
        dashboard.pause().stop().destroy();
        assertEquals(SyncDataService.class.getName(),
                Shadows.shadowOf(MyApplication.instance).getNextStoppedService().getComponent().getClassName());

        // a fresh device (an empty database) downloads it back
        SQLiteDatabase db = ReflectionHelpers.getStaticField(DataSupport.class, "database");
        db.close();
        MyApplication.instance.deleteDatabase(new File(db.getPath()).getName());
        // Cleared again so the wait sees only this dashboard's download.
        Shadows.shadowOf(MyApplication.instance).clearBroadcastIntents();
        dashboard();
        waitFor("the download", () -> broadcastSent("download_data_success_force"));
        // The row returns with the same MyId and name, but its Operation is now "server" instead
        // of "local".
        assertTrue(DataSupport.isExist(Store_Customer.class, "MyId = ? and Name = ? and Operation = ?",
                customer.getMyId(), "赵敏", "server"));
    }

    @Test
    public void dashboardFiguresComeFromTheLocalTables() {
        MainActivity main = signInAndSync();
        DataSupport.deleteAll(Base_Order.class); // only this test's orders below
        String now = DateUtils.getCurrentDateTime();
        int me = KeyboardUtils.getCurrentUser().getMyId();
        // The arguments are date, operator, status, amount and coupon. The user's figures read one
        // order and 200.0. So of this user's three orders, only today's status-1 order counts; the
        // status-5 order and the old-date order are both left out.
        order(now, me, 1, 200, 20);
        order(now, me + 1, 4, 100, 0);
        order(now, me, 5, 999, 0);
        order("2020-01-01 10:00:00", me, 4, 50, 0);
        Store_Customer customer = new Store_Customer();
        customer.setMyId("debtor");
        customer.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        customer.save();
        // A debt of 50 less a repayment of 30 is the ¥20.0 total debt asserted below.
        Store_CustomerDebtHistory debt = new Store_CustomerDebtHistory();
        debt.setCustomerId("debtor");
        debt.setDebtAmount(50);
        debt.setOperator(me);
        debt.setCreateDate(now);
        debt.save();
        Store_CustomerRepaymentHistory repayment = new Store_CustomerRepaymentHistory();
        repayment.setCustomerId("debtor");
        repayment.setAmount(30);
        repayment.save();
        // Both broadcasts make the dashboard recompute its figures. Idling the main looper runs
        // the receivers before the views are read.
        MyApplication.instance.sendBroadcast(new Intent("update_SALES_REPORT"));
        MyApplication.instance.sendBroadcast(new Intent("update_total_debt_tv"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(main, R.id.user_order_tv));
        assertEquals("200.0", text(main, R.id.user_sales_tv));
        assertEquals("2", text(main, R.id.shop_order_tv));
        assertEquals("230.0", text(main, R.id.shop_sales_tv));
        assertEquals("¥20.0", text(main, R.id.total_debt_tv));
        assertEquals("1单", text(main, R.id.totoal_wait_deliever_tv));
    }

    private static void order(String date, int operator, int orderStatus, double amount, double coupon) {
        Base_Order order = new Base_Order();
        // MyId joins date, operator and status. The four calls above differ in at least one of
        // these, so no two rows share an id.
        order.setMyId(date + operator + orderStatus);
        order.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        order.setCreateDate(date);
        order.setOperator(operator);
        order.setOrderStatus(orderStatus);
        order.setAmount(amount);
        order.setCouponAmount(coupon);
        order.save();
    }

    @Test
    public void dashboardEntriesOpenTheirScreens() {
        MainActivity main = signInAndSync();
        // With checkActivities on, starting an activity that the manifest does not declare fails
        // the test.
        Shadows.shadowOf(MyApplication.instance).checkActivities(true);
        // Each view id is paired with the screen it must open. The receipt and deliver buttons
        // share screens with the customer and order entries, so those two classes appear twice.
        Object[][] entries = {
                {R.id.new_product_layout, QuickNewProductActivity.class},
                {R.id.receipt_btn, ManageCustomerActivity.class},
                {R.id.deliever_btn, OrderManagerActivity.class},
                {R.id.new_bill_layout, NewBillActivity.class},
                {R.id.product_add_layout, StockManageActivity.class},
                {R.id.product_manager_layout, ProductListActivity.class},
                {R.id.order_manager_layout, OrderManagerActivity.class},
                {R.id.custom_manager_layout, ManageCustomerActivity.class},
                {R.id.statis_center_layout, StatisCenterActivity.class},
                {R.id.manager_center_layout, ManagerCenterNewActivity.class},
                {R.id.help_layout, SystemFaqActivity.class},
                {R.id.detail_tv, StatisticsActivity.class},
                {R.id.shop_msg_layout, EditStoreNewActivity.class},
        };
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            Activity screen = next(main);
            assertEquals(entry[1], screen.getClass());
        }
        click(main, R.id.commomtitle_right_tv);
        // The QR screen is started after an asynchronous step, so the test polls for a started
        // activity before calling next.
        waitFor("the shop's QR code", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PrintQRCodeActivity.class, next(main).getClass());
    }

    @Test
    public void helpListsTheSyncedQuestionsAndExpandsAnAnswer() {
        MainActivity main = signInAndSync();
        click(main, R.id.help_layout);
        Activity help = next(main);
        RecyclerView list = help.findViewById(R.id.rv_list);
        // The list holds three synced questions. Clicking the first inserts its answer as the
        // second row, which makes four items.
        waitFor("the questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        System_Faq faq = DataSupport.findFirst(System_Faq.class);
        assertEquals(faq.getQuestion(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());
        list.getChildAt(0).performClick();
        // The click's adapter update is run before the count and the answer row are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(faq.getAnswer(), ((TextView) list.getChildAt(1).findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() {
        signInAndSync();
        // With the synced version, no update dialog shows. After the server's android row gets
        // AppVersion 1.1, a newly started dashboard shows the dialog with the server's message.
        assertNull(updateDialog());
        onServer("System_Version", "android").addProperty("AppVersion", "1.1");
        Shadows.shadowOf(MyApplication.instance).clearBroadcastIntents();
        start(MainActivity.class, null);
        waitFor("the update dialog", () -> updateDialog() != null);
        assertEquals("首个版本", ((TextView) updateDialog().findViewById(R.id.msg_tv)).getText().toString());
    }

    private static Dialog updateDialog() {
        // Every dialog Robolectric recorded as shown is scanned. The result is the first one still
        // showing whose title_tv holds the update title, or null if there is none; dialogs with no
        // title_tv are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.title_tv);
            if (dialog.isShowing() && title != null && "版本更新".equals(title.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Signs in and keeps the dashboard's controller (to pause, resume and close it). */
    private static ActivityController<MainActivity> dashboard() {
        // When nobody is signed in, the intent the login screen started is reused for the
        // dashboard; otherwise the dashboard is built with a null intent. setup() takes the
        // activity through create, start and resume, which is when the start-up sync begins.
        Intent intent = KeyboardUtils.isLoggedIn() ? null : Shadows.shadowOf(signIn()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
