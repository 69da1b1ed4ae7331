/*
 * Robolectric tests that drive the shop app's printing end to end. Each test registers a fake
 * built-in printer service, signs in and syncs through the shared ShopTest helpers, then clicks
 * through order details, the print settings screen or the shop QR screen, and reads back what the
 * device received. The built-in printer's text builds up across prints, so a later copy is
 * isolated by cutting off the earlier text. External printing goes through a Bluetooth device
 * picker that pickBluetoothPrinter answers, and its output is read from the last opened
 * PrinterInstance.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.print.sdk.PrinterInstance;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.OnlineOrderDetailActivity;
import cyrobex.com.project.mvp.view.activity.OrderDetailActivity;
import cyrobex.com.project.mvp.view.activity.PrintQRCodeActivity;
import cyrobex.com.project.mvp.view.activity.PrintSetActivity;
import woyou.aidlservice.jiuiv5.PrinterDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test registers the printer before anything else, so any bind the app makes afterwards
 * resolves to the fake device.
 */
public class PrintingTest extends ShopTest {

    /**
     * One order is printed three ways from the same open detail screen: with no saved settings, on
     * the built-in printer after ticking two copies, and on an external Bluetooth printer.
     */
    @Test
    public void orderReceiptIsPrintedAsTheSettingsSayOnBothPrinters() {
        PrinterDevice printer = builtInPrinter();
        MainActivity main = signInAndSync();
        // The sale is two items paid with 200, so the receipt later shows a total of 258 (2 × 129
        // unit price) next to a paid amount of 200.
        settledSale(main, DataSupport.where("MyId = ?", "C0001").findFirst(Store_Customer.class), "红色", "M", 2, 200);
        // The order is found by status 1 rather than by an id from the helper.
        String orderId = DataSupport.where("OrderStatus = ?", "1").findFirst(Base_Order.class).getMyId();
        OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(main, OrderDetailActivity.class).putExtra("orderId", orderId));
        // Typing waits until the detail screen shows the loaded order's status.
        waitFor("the order", () -> text(detail, R.id.deliever_status_tv).equals("待发货"));

        // no print settings saved yet: the memo is kept, nothing is printed
        type(detail, R.id.memo_et, "周五前发货");
        click(detail, R.id.print_btn);
        // The memo is stored on the order even though the print did nothing.
        assertEquals("周五前发货", DataSupport.where("MyId = ?", orderId).findFirst(Base_Order.class).getMemo());
        // An empty printed text is the proof that nothing reached the built-in printer.
        assertEquals("", printer.getPrintedText());

        click(main, R.id.shop_msg_layout);
        Activity store = next(main);
        click(store, R.id.print_btn);
        PrintSetActivity settings = (PrintSetActivity) next(store);
        // type0 and type2 are the copies to print; the two type2 price boxes are what keep prices
        // off the delivery copy checked below.
        tick(settings, R.id.type0_print_cb);
        tick(settings, R.id.type2_print_cb);
        tick(settings, R.id.type2_unit_price_cb); // the delivery copy without unit or total prices
        tick(settings, R.id.type2_total_price_cb);
        // The title bar's right button saves the ticked settings before the detail screen prints
        // again.
        click(settings, R.id.commomtitle_right_tv);

        click(detail, R.id.print_btn);
        String customerCopy = printer.getPrintedText();
        for (String printed : new String[]{"衣尚服饰 客户联", "订单号：" + orderId, "客户：王丽", "13900000011",
                "客户地址：广东省广州市天河区体育西路1号", "LY1001", "2件", "¥129.0", "¥258.0", "红色", "总数量：2件   总金额：¥258.0",
                "实付金额：¥200.0", "订单状态：待发货", "店铺电话：020-88886666", "店铺地址：天河路100号",
                "支付宝帐号：yishang@example.com", "微信帐号：yishang_fs", "店铺首页", "订单查询"}) {
            assertTrue(printed, customerCopy.contains(printed));
        }
        // The customer copy arrives as exactly two raw writes; the next copy waits for the dialog
        // answer.
        assertEquals(2, printer.getRawData().size());
        assertEquals("点击确定打印下一联？", dialogText());
        // Here the negative button is what prints the delivery copy, as the substring taken next
        // shows.
        tapDialog(R.id.negativeButton);
        // Printed text accumulates, so dropping the customer copy's length leaves only the
        // delivery copy.
        String deliveryCopy = printer.getPrintedText().substring(customerCopy.length());
        assertTrue(deliveryCopy.contains("衣尚服饰 发货联"));
        assertFalse(deliveryCopy.contains("¥258.0"));
        assertFalse(deliveryCopy.contains("¥129.0"));

        // with the external printer: the user picks the Bluetooth device, then prints
        click(store, R.id.print_btn);
        PrintSetActivity external = (PrintSetActivity) next(store);
        tick(external, R.id.ohter_print_device_cb);
        // The screen is finished directly instead of being saved through the title button.
        external.finish();
        // Bluetooth is switched on in the shadow adapter before printing.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The first click starts the device picker, and only the second click, after the
        // connection, prints.
        click(detail, R.id.print_btn);
        pickBluetoothPrinter(detail);
        click(detail, R.id.print_btn);
        // The Bluetooth layout differs from the built-in one: two spaces in the title, half-width
        // colons in some labels and the full-width ￥ sign, so its expected strings are listed
        // separately.
        String bluetooth = PrinterInstance.getLastOpened().getPrintedText();
        for (String printed : new String[]{"衣尚服饰  客户联", "订单号:" + orderId, "客户:王丽", "LY1001", "总金额：￥258.0",
                "实付金额：￥200.0", "微信帐号:yishang_fs"}) {
            assertTrue(printed, bluetooth.contains(printed));
        }
        assertEquals(2, PrinterInstance.getLastOpened().getRawCommands().size());
        tapDialog(R.id.negativeButton);
        String bluetoothDelivery = PrinterInstance.getLastOpened().getPrintedText().substring(bluetooth.length());
        assertTrue(bluetoothDelivery.contains("发货联"));
        assertFalse(bluetoothDelivery.contains("￥129.0"));
    }

    /**
     * Settings are ticked, test-printed on each printer, then saved, and the saved rows are
     * checked per copy type.
     */
    @Test
    public void printSettingsAreSavedAndTestPrintedOnBothPrinters() {
        PrinterDevice printer = builtInPrinter();
        MainActivity main = signInAndSync();
        click(main, R.id.shop_msg_layout);
        Activity store = next(main);
        click(store, R.id.print_btn);
        PrintSetActivity settings = (PrintSetActivity) next(store);
        tick(settings, R.id.type0_print_cb);
        tick(settings, R.id.type1_print_cb);
        tick(settings, R.id.type1_bank_cb); // the stub copy without bank accounts

        // a test print on the built-in printer: the customer copy, then the stub copy when the user asks for it
        click(settings, R.id.type0_print_btn);
        assertTrue(printer.getPrintedText().contains("衣尚服饰 客户联"));
        assertTrue(printer.getPrintedText().contains("支付宝帐号：yishang@example.com"));
        assertEquals("是否继续打印下一联？", dialogText());
        tapDialog(R.id.negativeButton);
        // The stub copy is cut out from its title onward, so the bank check looks only at that
        // copy.
        String stub = printer.getPrintedText().substring(printer.getPrintedText().indexOf("衣尚服饰 存根联"));
        assertFalse(stub.contains("支付宝帐号"));

        // with the external printer the user picks a Bluetooth device first
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tick(settings, R.id.ohter_print_device_cb);
        // As on the detail screen, the first click opens the picker and the second one prints.
        click(settings, R.id.type0_print_btn);
        pickBluetoothPrinter(settings);
        click(settings, R.id.type0_print_btn);
        assertTrue(PrinterInstance.getLastOpened().getPrintedText().contains("衣尚服饰  客户联"));

        click(settings, R.id.commomtitle_right_tv);
        assertEquals("设置成功", toast());
        // Ordering by Type puts the rows for types 0, 1 and 2 at indexes 0, 1 and 2.
        List<Base_StorePrintSetting> rows = DataSupport.where("StoreId = ? and Operation = ?", "S0001", "local").order("Type").find(Base_StorePrintSetting.class);
        // Type0 is printed with the store QR code, type1 keeps colours but drops bank details, and
        // type2, left unticked in this test, is not printed.
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).getPrint());
        assertEquals(1, rows.get(0).getPrintStoreQRCode());
        assertEquals(0, rows.get(1).getPrintBankMsg());
        assertEquals(1, rows.get(1).getPrintColor());
        assertEquals(0, rows.get(2).getPrint());
    }

    /**
     * An online order is opened directly by its id and nick, and its receipt goes to the built-in
     * printer.
     */
    @Test
    public void onlineOrderDeliveryReceiptIsPrinted() {
        PrinterDevice printer = builtInPrinter();
        MainActivity main = signInAndSync();
        // the online order's detail, as its row in the online order list opens it
        OnlineOrderDetailActivity detail = start(OnlineOrderDetailActivity.class, new Intent(main, OnlineOrderDetailActivity.class)
                .putExtra("nick", "阿杰").putExtra("orderId", "M2405210002"));
        waitFor("the order", () -> text(detail, R.id.deliever_status_tv).equals("待发货"));
        click(detail, R.id.print_btn);
        String receipt = printer.getPrintedText();
        for (String printed : new String[]{"衣尚服饰", "订单号：M2405210002", "客户：阿杰", "13900000002",
                "客户地址：广东省深圳市南山区科技园南路6号", "TX2001", "2件", "¥198.0", "1件", "¥99.0", "总数量：3件   总金额：¥297.0",
                "2024-05-21 15:40:05", "店铺电话：020-88886666", "微信帐号：yishang_fs", "店铺首页", "订单查询"}) {
            assertTrue(printed, receipt.contains(printed));
        }
        // Like the counter order, the receipt arrives as two raw writes.
        assertEquals(2, printer.getRawData().size());
    }

    /**
     * The shop QR screen shows the store name and a bitmap code, and prints once the printer is
     * ready.
     */
    @Test
    public void shopQrCodeIsShownAndPrinted() {
        PrinterDevice printer = builtInPrinter();
        MainActivity main = signInAndSync();
        click(main, R.id.commomtitle_right_tv);
        // The QR screen is started after a delay, so the test waits until an activity start is
        // queued.
        waitFor("the shop QR screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        PrintQRCodeActivity qr = (PrintQRCodeActivity) next(main);
        assertEquals("云商店名称：衣尚服饰", text(qr, R.id.store_name_tv));
        // A BitmapDrawable in the image view shows the code image was generated and set.
        assertTrue(((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable() instanceof BitmapDrawable);
        // The print button is disabled until the printer connection is up.
        waitFor("the printer", () -> qr.findViewById(R.id.print_btn).isEnabled());
        click(qr, R.id.print_btn);
        // Exactly one raw write is expected for the QR print.
        waitFor("the QR code printed", () -> printer.getRawData().size() == 1);
        assertTrue(printer.getPrintedText().contains("衣尚服饰"));
    }

    /** The built-in printer, as the host provides it to the app's bindService. */
    private static PrinterDevice builtInPrinter() {
        PrinterDevice device = new PrinterDevice();
        // Robolectric returns the device as the binder only for an intent equal to this one, so
        // the package and action must match what the app binds with.
        Intent intent = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        Shadows.shadowOf(MyApplication.instance).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), device);
        return device;
    }

    /** Waits while the app's delayed posts run. */

    /** Ticks a check box as the user does. */
    private static void tick(Activity activity, int id) {
        CompoundButton box = activity.findViewById(id);
        // A hidden box fails the test instead of being clicked where a user could not reach it.
        assertTrue(box.isShown());
        box.performClick();
    }

    /** Answers the app's Bluetooth device picker (request 19) as a user picking the printer does. */
    private static void pickBluetoothPrinter(Activity screen) {
        // The picker must be the next activity started for a result, and request code 19 ties it
        // to the app's picker.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(19, picker.requestCode);
        // The picker answers with a fixed device address under the device_address extra.
        Shadows.shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("device_address", "00:11:22:AA:BB:CC"));
        // The helper returns only after the app reports the connection in a toast.
        waitFor("the Bluetooth printer", () -> "设备已连接".equals(toast()));
    }
}
