/*
 * Drives the order manager's online-order tabs against the test server under Robolectric. Each
 * test signs in, opens the manager and switches to the online tab, then checks the four status
 * lists. It also pays, ships, cancels and tracks orders from their detail screens and reads each
 * new status back from the server. The helpers reach the inner status pager through the outer
 * pager's second fragment. Every wait goes through settle, which idles the main looper and draws
 * the window so view animations advance. Real view animations are switched on before each test and
 * off after it, because the setting is a static one.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cyrobex.com.project.adapter.TabPagerAdapter;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.mvp.view.activity.MPSimpleWebActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.OnlineOrderDetailActivity;
import cyrobex.com.project.mvp.view.activity.OrderManagerActivity;
import cyrobex.com.project.mvp.view.fragment.OrderManagerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OnlineOrderTest extends ShopTest {

    /** Views animate as on a device, advancing as the screen is drawn (see settle). */
    @Before
    public void drawnViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void shadowViewAnimations() {
        // Reset after each test because the flag is static and would otherwise stay on for the
        // other test classes run in the same process.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void onlineOrdersAreListedByStatus() {
        MainActivity main = signInAndSync();
        OrderManagerActivity manager = openOrderManager(main);

        // without network the online tab is not opened
        ConnectivityManager network = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connection can be put back after the offline check; without the restore
        // the rest of the test would run with no network.
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // With no active network the tab click should be refused with a toast, and the outer pager
        // should stay on page 0.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        click(manager, R.id.cyrobex_order_tv);
        assertEquals("网络异常,请稍后重试", toast());
        assertEquals(0, manager.viewPager.getCurrentItem());
        Shadows.shadowOf(network).setActiveNetworkInfo(wifi);

        click(manager, R.id.cyrobex_order_tv);
        // The null check comes first because list returns null until the inner pager and the tab
        // fragment's view exist, and rows would fail on null; four rows is every online order the
        // server returns.
        settle(manager, "all online orders", () -> list(manager, 0) != null && rows(list(manager, 0)) == 4);
        // newest first
        assertEquals("订单号：M2405230004", text(row(list(manager, 0), 0), R.id.order_num_tv));
        // Row 1 is the second newest order; its number, buyer, status and price are checked cell
        // by cell.
        View shipped = row(list(manager, 0), 1);
        assertEquals("订单号：M2405220003", text(shipped, R.id.order_num_tv));
        assertEquals("下单人：林小姐", text(shipped, R.id.client_tv));
        assertEquals("已发货", text(shipped, R.id.status_tv));
        assertEquals("价格：¥180.0", text(shipped, R.id.price_tv));

        // Expected order numbers per status tab, newest first: tab 1 (unpaid) holds two orders,
        // tabs 2 and 3 hold one each, and tabs[tab - 1] maps tabs 1..3 onto entries 0..2.
        String[][] tabs = {{"M2405230004", "M2405200001"}, {"M2405210002"}, {"M2405220003"}};
        for (int tab = 1; tab <= 3; tab++) {
            String[] expected = tabs[tab - 1];
            // A copy the lambda can capture, since tab changes in the loop and is not effectively
            // final.
            int shown = tab;
            pager(manager).setCurrentItem(tab);
            settle(manager, "online tab " + tab, () -> list(manager, shown) != null && rows(list(manager, shown)) == expected.length);
            for (int i = 0; i < expected.length; i++) {
                assertEquals("订单号：" + expected[i], text(row(list(manager, tab), i), R.id.order_num_tv));
            }
        }
    }

    @Test
    public void onlineOrderIsPaidShippedCancelledAndTracked() {
        MainActivity main = signInAndSync();
        OrderManagerActivity manager = openOrderManager(main);
        click(manager, R.id.cyrobex_order_tv);
        settle(manager, "all online orders", () -> list(manager, 0) != null && rows(list(manager, 0)) == 4);
        pager(manager).setCurrentItem(1);
        // The unpaid tab holds two orders, so position 1, opened next, is the older one,
        // M2405200001.
        settle(manager, "the unpaid orders", () -> list(manager, 1) != null && rows(list(manager, 1)) == 2);

        OnlineOrderDetailActivity detail = open(manager, 1, 1);
        assertEquals("订单号：M2405200001", text(detail, R.id.order_id_tv));
        assertEquals("收货人：王小雨", text(detail, R.id.client_tv));
        assertEquals("客户地址：浙江省杭州市西湖区文三路88号", text(detail, R.id.client_address_tv));
        assertEquals("客户留言：尽快发货", text(detail, R.id.client_memo));
        // One line item in the order's product list.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        assertEquals("确认收款", text(detail, R.id.confirm_btn));
        click(detail, R.id.confirm_btn);
        assertEquals("是否确定已收款？", dialogText());
        // On this dialog the negativeButton is the one that goes ahead, as the status change
        // waited for next shows.
        tapDialog(R.id.negativeButton);
        settle(detail, "paid", () -> text(detail, R.id.deliever_status_tv).equals("待发货"));
        // The server stores status 1 after payment; shipping below sets 2 and cancelling sets -1.
        assertEquals(1, onServer("Base_Order", "M2405200001").get("OrderStatus").getAsInt());
        // the lists follow: the unpaid one reloads, the all one shows the new status
        settle(manager, "the unpaid list reloaded", () -> rows(list(manager, 1)) == 1);
        // The all tab runs newest first: 0004, 0003, 0002, 0001. Index 3 is therefore the order
        // just paid, and its status there is now 1.
        assertEquals(1, ((Base_Order) ((BaseQuickAdapter) list(manager, 0).getAdapter()).getData().get(3)).getOrderStatus());

        assertEquals("确认发货", text(detail, R.id.confirm_btn));
        click(detail, R.id.confirm_btn);
        settle(detail, "shipped", () -> text(detail, R.id.deliever_status_tv).equals("已发货"));
        assertEquals(2, onServer("Base_Order", "M2405200001").get("OrderStatus").getAsInt());
        // Shipping also stores a courier record on the server, read back under the key E1.
        assertEquals("顺丰速运", onServer("ExpressInfo", "E1").get("ExpressType").getAsString());

        click(detail, R.id.express_msg_ll);
        // settle rather than a direct read, because the tracking screen may only be started after
        // posted work has run.
        settle(detail, "the tracking page", () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        MPSimpleWebActivity web = (MPSimpleWebActivity) next(detail);
        assertEquals("查看物流", text(web, R.id.commomtitle_message_tv));
        // The tracking page URL carries the store id and the shipped order's id.
        assertEquals(server.getBaseUrl() + "order?action=expresspage&storeid=S0001&orderid=M2405200001",
                Shadows.shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // online, the page comes from the server, not from an old cached copy
        assertEquals(WebSettings.LOAD_DEFAULT, ((WebView) web.findViewById(R.id.web_view)).getSettings().getCacheMode());

        // After the payment the unpaid list holds only M2405230004, at position 0.
        OnlineOrderDetailActivity other = open(manager, 1, 0);
        assertEquals("订单号：M2405230004", text(other, R.id.order_id_tv));
        click(other, R.id.commomtitle_right_tv);
        assertEquals("是否取消订单？", dialogText());
        tapDialog(R.id.negativeButton);
        settle(other, "cancelled", () -> text(other, R.id.deliever_status_tv).equals("已取消"));
        assertEquals(-1, onServer("Base_Order", "M2405230004").get("OrderStatus").getAsInt());
        // The cancelled order leaves the unpaid tab, which drops from 1 row to 0.
        settle(manager, "the unpaid list emptied", () -> rows(list(manager, 1)) == 0);
    }

    /**
     * Clicks the dashboard entry and waits until the manager has set up its outer pager, which
     * pager and list dereference.
     */
    private static OrderManagerActivity openOrderManager(MainActivity main) {
        click(main, R.id.order_manager_layout);
        OrderManagerActivity manager = (OrderManagerActivity) next(main);
        settle(manager, "the order tabs", () -> manager.viewPager != null);
        return manager;
    }

    /** Taps the row of the tab's list and waits for the order's detail from the server. */
    private static OnlineOrderDetailActivity open(OrderManagerActivity manager, int tab, int index) {
        // The assertion fails if the row has no click listener; the wait below ends only once the
        // order time text carries the date loaded from the server.
        assertTrue(row(list(manager, tab), index).performClick());
        OnlineOrderDetailActivity detail = (OnlineOrderDetailActivity) next(manager);
        settle(detail, "the order detail", () -> text(detail, R.id.order_time_tv).startsWith("开单时间：2024"));
        return detail;
    }

    private static ViewPager pager(OrderManagerActivity manager) {
        // Item 1 of the outer adapter is the online orders fragment; its own viewPager holds the
        // status tabs and is null until that fragment has built its view.
        return ((OrderManagerFragment) ((TabPagerAdapter) manager.viewPager.getAdapter()).getItem(1)).viewPager;
    }

    /** The list of the online tab (0 all, 1 unpaid, 2 awaiting shipment, 3 shipped), once shown. */
    private static RecyclerView list(OrderManagerActivity manager, int tab) {
        // Until the online tab has been opened there is no inner pager, so callers get null and
        // keep waiting.
        if (pager(manager) == null) {
            return null;
        }
        // A tab fragment's view stays null until the inner pager has created it, so a tab not yet
        // shown also gives null.
        View view = ((TabPagerAdapter) pager(manager).getAdapter()).getItem(tab).getView();
        return view == null ? null : view.findViewById(R.id.rv_list);
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data rather than the laid-out rows, so the count is right before
        // any layout pass.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static View row(RecyclerView list, int index) {
        // Each check idles the main looper for 50 ms so a layout pass can run; findViewByPosition
        // returns null until that position has been laid out.
        waitFor("row " + index + " laid out", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getLayoutManager().findViewByPosition(index) != null;
        });
        return list.getLayoutManager().findViewByPosition(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits while the app's delayed posts run and the screen is drawn (its view animations, e.g. the refresh
     * indicator whose end starts a list's loading, advance as frames are drawn). */
    private static void settle(Activity screen, String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Runs the delayed posts that fall due within the next 50 ms.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View window = screen.getWindow().getDecorView();
            // Sets the window's attach-info drawing time to now by reflection, because animation
            // steps are read against the drawing time; a draw at a stale time would not move them
            // on.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Draws the whole window into a scratch bitmap of the window's size. This is the pass
            // in which view animations advance and report their end; the condition is only checked
            // after it.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            return condition.getAsBoolean();
        });
    }
}
