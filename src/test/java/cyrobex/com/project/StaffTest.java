/*
 * Covers the manager center: adding, editing, disabling and re-enabling a staff member, per-staff
 * sales by day and month, changing the sign-in and operation passwords, and editing the shop
 * profile. Each test signs in and syncs, then moves between screens with clicks and next. It
 * checks results in dialogs or toasts, in local LitePal rows, and in the server's rows through
 * onServer. The private helpers at the end find list rows by the text they show, choose popup menu
 * items and answer the system image picker with a generated PNG. That way the screens' own
 * listeners and result handlers run on every path.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.view.activity.AdjustStockActivity;
import cyrobex.com.project.mvp.view.activity.EditStoreNewActivity;
import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ManagerCenterNewActivity;
import cyrobex.com.project.mvp.view.activity.MemberEditActivity;
import cyrobex.com.project.mvp.view.activity.MemberManagerActivity;
import cyrobex.com.project.mvp.view.activity.MemberSaleActivity;
import cyrobex.com.project.mvp.view.activity.ResetOperationPwdActivity;
import cyrobex.com.project.mvp.view.activity.ResetPwdActivity;
import cyrobex.com.project.mvp.view.activity.ShopPreviewActivity;
import cyrobex.com.project.mvp.view.activity.StockListActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.RegionDataLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StaffTest extends ShopTest {

    @Test
    public void addEditAndDisableStaff() {
        MainActivity main = signInAndSync();
        ManagerCenterNewActivity center = managerCenter(main);
        assertEquals("店长", text(center, R.id.user_name_et));
        assertEquals("客服电话：400-800-8888", text(center, R.id.cyrobex_phone_tv));
        click(center, R.id.user_manager_layout);
        MemberManagerActivity members = (MemberManagerActivity) next(center);
        RecyclerView list = members.findViewById(R.id.id_recyclerview);
        // At first the list holds only the signed-in manager.
        assertEquals(1, rows(list));

        click(members, R.id.commomtitle_right_tv);
        MemberEditActivity add = (MemberEditActivity) next(members);
        type(add, R.id.et_member_edit_name, "小李");
        type(add, R.id.et_member_edit_tel, MOBILE);
        // Saving without a password is refused in a dialog before any request. With a password,
        // the server refuses the mobile that the signed-in account already uses, and a different
        // mobile is accepted.
        click(add, R.id.btn_member_edit_finish);
        assertEquals("密码不能为空！", dialogText());
        type(add, R.id.et_member_edit_pwd, "654321");
        click(add, R.id.btn_member_edit_finish);
        waitFor("the server's refusal", () -> "该手机号已被使用".equals(dialogText()));
        type(add, R.id.et_member_edit_tel, "13700000001");
        click(add, R.id.btn_member_edit_finish);
        waitFor("the staff added", () -> "店员添加成功".equals(dialogText()));
        tapDialog(R.id.positiveButton);
        // The add screen's result is handed to the member list by hand. The list's result handling
        // then reloads it, which is what raises the row count to two.
        Shadows.shadowOf(members).receiveResult(add.getIntent(), Shadows.shadowOf(add).getResultCode(), null);
        assertEquals(2, rows(list));

        // This click overload clicks a view inside the row that shows the name, here the row's
        // edit button.
        click(row(list, "小李"), R.id.btn_update_member);
        MemberEditActivity edit = (MemberEditActivity) next(members);
        assertEquals("13700000001", text(edit, R.id.et_member_edit_tel));
        type(edit, R.id.et_member_edit_name, "李小明");
        click(edit, R.id.btn_member_edit_finish);
        waitFor("the staff updated", () -> "修改店员成功！".equals(dialogText()));
        tapDialog(R.id.positiveButton);
        Shadows.shadowOf(members).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(), null);

        // Disabling flips the button to its enable label and sets Status 0 in the local row. After
        // syncFrom, the server's row has Status 0 and the edited name.
        click(row(list, "李小明"), R.id.btn_unuse_member);
        assertEquals("启用店员", ((TextView) row(list, "李小明").findViewById(R.id.btn_unuse_member)).getText().toString());
        String id = DataSupport.where("UserName = ?", "13700000001").findFirst(System_Users.class).getMyId();
        assertEquals(1, DataSupport.where("MyId = ? and Status = 0", id).count(System_Users.class));
        syncFrom(main);
        assertEquals(0, onServer("System_Users", id).get("Status").getAsInt());
        assertEquals("李小明", onServer("System_Users", id).get("Name").getAsString());
        // The member is enabled again and synced before the account signs in below.
        click(row(list, "李小明"), R.id.btn_unuse_member);
        syncFrom(main);

        // the new staff member signs in
        LoginActivity login = switchAccount(main);
        type(login, R.id.user_name_et, "13700000001");
        type(login, R.id.pwd_et, "654321");
        click(login, R.id.login_btn);
        // Sign-in goes through the server, so the test waits for the login screen to finish. The
        // current user's name is then the edited one.
        waitFor("sign-in", login::isFinishing);
        assertEquals("李小明", KeyboardUtils.getCurrentUser().getName());
    }

    @Test
    public void staffSalesByDayAndMonth() {
        MainActivity main = signInAndSync();
        // One settled sale of 258 for a synced customer is the only sale, so each report below
        // shows a single row of ￥258.0 and one order.
        settledSale(main, DataSupport.where("Name = ?", "王丽").findFirst(Store_Customer.class), "红色", "M", 2, 258);
        syncFrom(main);
        click(managerCenter(main), R.id.user_manager_layout);
        MemberManagerActivity members = (MemberManagerActivity) next(managerCenter(main));
        click(row(members.findViewById(R.id.id_recyclerview), "店长"), R.id.btn_check_sale);
        MemberSaleActivity sales = (MemberSaleActivity) next(members);
        assertEquals("店长", text(sales, R.id.tv_member));
        RecyclerView days = sales.findViewById(R.id.id_recyclerview);
        // today: the local report, by day, then by month
        String today = DateUtils.getToday();
        assertEquals(1, rows(days));
        // The day report's first status column shows today's date, and its second shows the order
        // count.
        assertEquals(today, ((TextView) row(days, "￥258.0").findViewById(R.id.status_tv1)).getText().toString());
        assertEquals("1单", ((TextView) row(days, "￥258.0").findViewById(R.id.status_tv2)).getText().toString());
        // Menu item 1 is the month view. Its row shows today's yyyy-MM-dd date cut to its first
        // seven characters, which are year and month.
        pickMenu(sales, 1);
        assertEquals("按月统计", text(sales, R.id.commomtitle_message_tv));
        assertEquals(1, rows(days));
        assertEquals(today.substring(0, 7), ((TextView) row(days, "￥258.0").findViewById(R.id.status_tv1)).getText().toString());

        // another range: the server's reports, by month, then by day
        click(sales, R.id.start_time);
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // A start date 31 days back replaces today's range. The screen then waits for the server's
        // reports, whose totals come from the sale synced above.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_MONTH, -31);
        ((DatePicker) range.findViewById(R.id.datePickerStart)).updateDate(monthAgo.get(Calendar.YEAR),
                monthAgo.get(Calendar.MONTH), monthAgo.get(Calendar.DAY_OF_MONTH));
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the server's month report", () -> "258.0".equals(text(sales, R.id.tv_member_sale_total)));
        assertEquals("1", text(sales, R.id.tv_member_salecount_total));
        // Item 0 switches back to days, and the wait holds until the server's day report has a row
        // for today.
        pickMenu(sales, 0);
        waitFor("the server's day report", () -> find(days, today) != null);
        assertEquals(1, rows(days));
    }

    @Test
    public void changeMyPassword() {
        MainActivity main = signInAndSync();
        click(managerCenter(main), R.id.reset_pwd_layout);
        ResetPwdActivity reset = (ResetPwdActivity) next(managerCenter(main));
        // The phone number is shown with its middle digits masked.
        assertEquals("138****0000", text(reset, R.id.phone_num_tv));
        type(reset, R.id.old_pwd_et, "111111");
        type(reset, R.id.new_pwd_et, "222222");
        click(reset, R.id.ok_btn);
        // The wrong old password is refused by the server. The correct one finishes the screen
        // with a success toast.
        waitFor("the server's refusal", () -> "原密码错误".equals(toast()));
        type(reset, R.id.old_pwd_et, PASSWORD);
        click(reset, R.id.ok_btn);
        waitFor("the password changed", reset::isFinishing);
        assertEquals("修改密码成功", toast());

        // After the change, the old PASSWORD is refused at sign-in and the new one is accepted, so
        // the server holds the new password.
        LoginActivity login = switchAccount(main);
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor("the server's refusal", () -> "用户名或密码错误".equals(toast()));
        type(login, R.id.pwd_et, "222222");
        click(login, R.id.login_btn);
        waitFor("sign-in", login::isFinishing);
    }

    @Test
    public void changeTheOperationPassword() {
        MainActivity main = signInAndSync();
        ManagerCenterNewActivity center = managerCenter(main);
        assertEquals(View.VISIBLE, center.findViewById(R.id.reset_op_pwd).getVisibility());
        click(center, R.id.reset_op_pwd);
        ResetOperationPwdActivity reset = (ResetOperationPwdActivity) next(center);
        // An empty operation password is refused in a dialog before anything is sent.
        click(reset, R.id.ok_btn);
        assertEquals("密码不能为空！", dialogText());
        type(reset, R.id.new_op_pwd_et, "666666");
        click(reset, R.id.ok_btn);
        waitFor("the operation password changed", reset::isFinishing);
        assertEquals("修改密码成功", toast());
        // Both the local row and the server's row for user "1" store encodePassword of the new
        // value, not the plain text.
        String hash = KeyboardUtils.encodePassword("666666");
        assertEquals(hash, DataSupport.where("MyId = ?", "1").findFirst(System_Users.class).getOperationPassword());
        assertEquals(hash, onServer("System_Users", "1").get("OperationPassword").getAsString());

        // the stock adjustment asks for it
        StockListActivity stock = start(StockListActivity.class, null);
        RecyclerView products = stock.findViewById(R.id.rv_list);
        waitFor("the stock list", () -> rows(products) > 0);
        // The third status button on a product's row asks for the operation password before the
        // adjustment screen opens.
        click(row(products, "LY1001"), R.id.status_tv3);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_et)).setText("888888");
        // performClick returns true only when a listener is attached. A wrong password gets a
        // toast and the dialog stays, while the right one opens AdjustStockActivity.
        assertTrue(ask.findViewById(R.id.confirm_btn).performClick());
        assertEquals("密码不正确", toast());
        ((EditText) ask.findViewById(R.id.edit_et)).setText("666666");
        assertTrue(ask.findViewById(R.id.confirm_btn).performClick());
        assertTrue(next(stock) instanceof AdjustStockActivity);
    }

    @Test
    public void editTheShopProfile() throws Exception {
        MainActivity main = signInAndSync();
        click(main, R.id.shop_msg_layout);
        EditStoreNewActivity edit = (EditStoreNewActivity) next(main);
        assertEquals("020-88886666", text(edit, R.id.store_phone_et));
        assertEquals("广东省广州市天河区", text(edit, R.id.district_et));

        // what the profile must have
        type(edit, R.id.store_phone_et, "");
        click(edit, R.id.commomtitle_right_tv);
        assertEquals("至少要留一个店铺电话", toast());
        type(edit, R.id.store_alter_phone_et, "13800001111");
        type(edit, R.id.store_address_detail_et, "");
        click(edit, R.id.commomtitle_right_tv);
        assertEquals("详细地址不能为空", toast());
        type(edit, R.id.store_address_detail_et, "中山路8号");
        type(edit, R.id.store_ali_et, "");
        click(edit, R.id.commomtitle_right_tv);
        assertEquals("支付宝和银行卡账号，至少填一个", toast());
        // The bank card being filled is the first child of the bank account container.
        ViewGroup card = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.bank_account_view)).getChildAt(0);
        ((TextView) card.findViewById(R.id.bank_name_tv)).setText("工商银行");
        click(edit, R.id.commomtitle_right_tv);
        assertEquals("开卡行工商银行的银行卡缺卡号", toast());
        ((TextView) card.findViewById(R.id.bank_name_tv)).setText("");
        ((TextView) card.findViewById(R.id.bank_num_tv)).setText("6222020000000001");
        click(edit, R.id.commomtitle_right_tv);
        assertEquals("6222020000000001这张银行卡未填开卡行名称", toast());
        ((TextView) card.findViewById(R.id.bank_name_tv)).setText("工商银行");

        // the logo and the shop photo from the picker, the region from the picker
        Base_Store shown = ReflectionHelpers.getField(edit, "store");
        pickPhoto(edit, R.id.shop_logo_iv);
        waitFor("the logo taken", () -> !shown.getStoreLogo().equals("/Uploads/image/logo.png"));
        pickPhoto(edit, R.id.shop_real_iv);
        waitFor("the shop photo taken", () -> !shown.getStorePictures().equals("[]"));
        // The region picker needs RegionDataLoader's provinces, which are filled from the synced
        // region tables.
        waitFor("the synced regions", () -> !RegionDataLoader.provinceNames.isEmpty());
        click(edit, R.id.store_district_view);
        Dialog regions = ShadowDialog.getLatestDialog();
        // The province picker is reached by position inside the dialog's content, so a change to
        // that layout breaks this lookup.
        NumberPicker provinces = (NumberPicker) ((ViewGroup) ((ViewGroup) ((ViewGroup) regions.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1)).getChildAt(0);
        provinces.setValue(0);
        // setValue does not call the change listener, so the listener is called by hand with old
        // value 2 and new value 0. The city and district columns then follow the first province
        // before confirming.
        Shadows.shadowOf(provinces).getOnValueChangeListener().onValueChange(provinces, 2, 0);
        clickText(regions.getWindow().getDecorView(), "确定");
        assertEquals("北京市北京市东城区", text(edit, R.id.district_et));
        type(edit, R.id.summary_et, "新款到店");
        // The preview shows the summary typed here, before the profile is saved.
        click(edit, R.id.preview_btn);
        ShopPreviewActivity preview = (ShopPreviewActivity) next(edit);
        assertEquals("新款到店", text(preview, R.id.summary_tv));

        // After the save, the local store has the new phone, province and card. Its logo is an
        // Uploads/image path that matches the server's StoreLogo. Both the logo and the first
        // picture's path appear in the server's uploaded files map.
        click(edit, R.id.commomtitle_right_tv);
        waitFor("the shop saved", edit::isFinishing);
        assertEquals("店铺修改成功", toast());
        Base_Store store = DataSupport.where("MyId = ?", "S0001").findFirst(Base_Store.class);
        assertEquals("13800001111", store.getPhone());
        assertEquals("北京市", store.getProvince());
        assertEquals("6222020000000001", store.getBankList().get(0).getAccount());
        assertEquals(store.getStoreLogo(), onServer("Base_Store", "S0001").get("StoreLogo").getAsString());
        assertTrue(store.getStoreLogo().startsWith("/Uploads/image/"));
        java.util.Map<?, ?> uploaded = ReflectionHelpers.getField(server, "files");
        assertTrue(uploaded.containsKey(store.getStoreLogo()));
        assertTrue(uploaded.containsKey(new org.json.JSONArray(store.getStorePictures()).getJSONObject(0).getString("picture")));
    }

    // ---------------------------------------------------------------- helpers

    private static ManagerCenterNewActivity managerCenter(MainActivity main) {
        // Each call clicks the dashboard entry again and returns the manager center that this
        // click opens.
        click(main, R.id.manager_center_layout);
        return (ManagerCenterNewActivity) next(main);
    }

    /** The dashboard's 切换账号, confirmed: the sign-in screen. */
    private static LoginActivity switchAccount(MainActivity main) {
        // The left title item opens a dialog, and its negative button is the one that signs out
        // and returns to the login screen.
        click(main, R.id.left_tv);
        tapDialog(R.id.negativeButton);
        return (LoginActivity) next(main);
    }

    /** The title's popup menu (按天统计 / 按月统计), its item chosen. */
    private static void pickMenu(MemberSaleActivity sales, int item) {
        // Choosing an item through the listener skips showing and tapping the real menu, so the
        // title's click only has to create the popup.
        click(sales, R.id.commomtitle_message_tv);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }


    private static int rows(RecyclerView list) {
        // Counts the adapter's data, not the laid-out children, so rows that are off screen count
        // too. The cast fails for any adapter that is not a BaseQuickAdapter.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** The shown row of the list that has the text. */
    private static View row(RecyclerView list, String shown) {
        // Fails with the missing text, rather than returning null, so callers can click within the
        // row straight away.
        View row = find(list, shown);
        assertTrue("no row shows " + shown, row != null);
        return row;
    }

    private static View find(RecyclerView list, String shown) {
        // Idling first runs pending adapter and layout updates. Only attached child views are
        // searched, and findViewsWithText matches any text that contains the given string,
        // ignoring case.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void click(View row, int id) {
        // performClick returns false when the view has no click listener, so an unclickable target
        // fails here.
        assertTrue(row.findViewById(id).performClick());
    }

    private static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view found is clicked, so the text should be unique in the window.
        assertTrue("nothing shows " + text, !found.isEmpty() && found.get(0).performClick());
    }

    /** Taps the image, and the system picker answers with a small picture. */
    private static void pickPhoto(Activity activity, int id) throws Exception {
        // The click must come first so the activity's next started intent is the picker request.
        // That intent is answered with RESULT_OK and the URI of an 8×8 PNG written to the cache
        // under the view's id.
        click(activity, id);
        File picture = new File(activity.getCacheDir(), id + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(picture)));
    }
}
