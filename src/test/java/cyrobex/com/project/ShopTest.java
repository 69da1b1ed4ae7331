package cyrobex.com.project;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;

import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.utils.ActivityStack;
import cyrobex.com.project.utils.CurrentUserHolder;
import cyrobex.com.project.utils.PreferenceUtils;
import cyrobex.com.project.utils.RegionDataLoader;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.SyncManager;
import cyrobex.com.project.utils.ToastUtils;
import cyrobex.com.project.utils.UploadSyncUtils;
import cyrobex.com.project.utils.VersionUtils;
import okhttp3.OkHttpClient;
import shopserver.ShopServer;
import woyou.aidlservice.jiuiv5.PrinterDevice;

import static org.junit.Assert.assertTrue;

/**
 * Shared helpers of the app's tests: the server stand-in, driving screens as a user does, waiting for the
 * background work (HTTP, worker threads) whose callbacks come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    /**
     * The seeded account that signIn types; the tests compare the signed-in user name against
     * MOBILE.
     */
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";
    /**
     * Static so that each test's startFresh can stop the server the previous test started before
     * it starts a new one.
     */
    protected static ShopServer server;
    /**
     * Written by the default handler on whatever thread crashed, and read in finishBackgroundWork
     * after the app goes quiet.
     */
    private static Throwable crash;

    @Before
    public void startFresh() throws Exception {
        // the app's statics as a fresh process has them (Robolectric keeps them from the last test in this JVM)
        CurrentUserHolder.user = null;
        CurrentUserHolder.token = "";
        CurrentUserHolder.pictures.clear();
        SyncManager.instance = null;
        SyncManager.resetSysPaging();
        SyncManager.resetStorePaging();
        SyncManager.resetHistoryPaging();
        SyncManager.resetProductPaging();
        RegionDataLoader.provinceNames.clear();
        RegionDataLoader.cityNames.clear();
        RegionDataLoader.districtNames.clear();
        UploadSyncUtils.uploadMode = 1;
        UploadSyncUtils.loadingDialog = null;
        ToastUtils.toast = null;
        // These three fields are reached by name only, so renaming one breaks every test at run
        // time rather than at compile time.
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
        ReflectionHelpers.setStaticField(VersionUtils.class, "dialog", null);
        ImageLoader.getInstance().clearMemoryCache();
        // a fresh device's storage (the app's root folder was fixed by the first test) and a freshly seeded server
        try (Stream<Path> files = Files.walk(Paths.get(StoragePaths.ROOT_DIR))) {
            // Deepest paths come first, so each folder is empty by the time it is deleted;
            // File.delete leaves a non-empty folder in place. The root itself goes too.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // Recreates the root and its folders that the walk above deleted.
        StoragePaths.ensureDirs();
        if (server != null) {
            server.stop();
        }
        // The app is pointed at the URL read back from the server, not at the port passed in.
        server = ShopServer.start(0);
        // commit writes synchronously, so the URL is in place before any screen of this test reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        // the host's network: a connected Wi-Fi, named as a device names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // its built-in printer (a bare host would connect a null binder)
        Shadows.shadowOf(MyApplication.instance).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new PrinterDevice());
        // a crash on a background thread fails the test (the app's AppManager would end this JVM or recurse into itself)
        crash = null;
        // Replaced on every test, after crash is reset, so a crash from an earlier test is never
        // reported here.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash = error);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s wall-clock deadline. Each round moves the looper clock on by 50 ms and sleeps 20
        // ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each step, so a timeout reports the last toast, which usually holds
            // the app's error.
            assertTrue("timed out waiting for " + what + " (last toast: " + toast() + ")", System.currentTimeMillis() < end);
            // Runs the messages due within the next 50 ms of looper time, so results posted with a
            // delay also arrive.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Gives the HTTP and worker threads real time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** The activity the given one started last, created and shown. */
    protected static Activity next(Activity from) {
        // This consumes the intent, so each call returns the next start in order.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", started != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return start(cls, started);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener; the message names the
        // view's id.
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's own toasts carry it in their layout's content_tv). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // A toast built from a custom view has no shadow text, so its content_tv is read instead.
        return view != null ? ((TextView) view.findViewById(R.id.content_tv)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Signs in with the seeded account from the launcher screen. */
    protected static LoginActivity signIn() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.user_name_et, MOBILE);
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.login_btn);
        // The login screen finishes only on success, and the caller takes the dashboard intent
        // from it.
        waitFor("sign-in", login::isFinishing);
        return login;
    }

    /** True once the app has sent a broadcast with this action. */
    protected static boolean broadcastSent(String action) {
        // Sees every broadcast since the last clearBroadcastIntents, including those from earlier
        // in the same test.
        for (Intent intent : Shadows.shadowOf(MyApplication.instance).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Signs in and waits for the dashboard's start-up sync (upload, then download of all tables and pictures). */
    protected static MainActivity signInAndSync() {
        MainActivity main = (MainActivity) next(signIn());
        // This broadcast marks the end of the download, but some chains are still running, so the
        // test also waits for quiet.
        waitFor("the start-up sync", () -> broadcastSent("download_data_success_force"));
        waitForQuiet();
        return main;
    }

    /** Each test ends when the app's background work is over (as the sync does not wait for three of its chains). */
    @After
    public void finishBackgroundWork() {
        // Waits before checking crash, so a crash late in the background work still fails this
        // test. It also keeps the work from running into the next test's startFresh.
        waitForQuiet();
        if (crash != null) {
            throw new AssertionError("the app crashed on a background thread", crash);
        }
    }

    /** Runs the main looper until the app's background work is over: no HTTP call, no sync thread, no due message. */
    protected static void waitForQuiet() {
        // API calls and file transfers go through separate clients, so both dispatchers are
        // counted.
        OkHttpClient api = ReflectionHelpers.getStaticField(HttpClient.class, "client");
        OkHttpClient files = OkHttpUtils.getOkHttpClient();
        waitFor("the app's background work", () -> api.dispatcher().runningCallsCount() + api.dispatcher().queuedCallsCount()
                + files.dispatcher().runningCallsCount() + files.dispatcher().queuedCallsCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(SyncManager.class.getName()))
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The message of the app's last dialog (ConfirmDialogBuilder). */
    protected static String dialogText() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()
                .toString();
    }

    /** Clicks a button of the app's last dialog. */
    protected static void tapDialog(int id) {
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick());
    }

    /** Back on the dashboard: it resumes showing 立即同步, and the user syncs (upload, then download). */
    protected static void syncFrom(MainActivity main) {
        // Re-runs onResume so the sync button is recomputed for the rows written since.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Counts the earlier success broadcasts, so only a new one ends the wait below.
        long done = Shadows.shadowOf(MyApplication.instance).getBroadcastIntents().stream()
                .filter(i -> "download_data_success_force".equals(i.getAction())).count();
        click(main, R.id.sync_btn);
        waitFor("the sync", () -> Shadows.shadowOf(MyApplication.instance).getBroadcastIntents().stream()
                .filter(i -> "download_data_success_force".equals(i.getAction())).count() > done);
    }

    /** A row of the server stand-in's table, or null. */
    protected static com.google.gson.JsonObject onServer(String table, String myId) {
        java.util.Map<String, java.util.Map<String, com.google.gson.JsonObject>> db = ReflectionHelpers.getField(server, "db");
        return db.containsKey(table) ? db.get(table).get(myId) : null;
    }

    /** Sells LY1001 in one colour and size to the customer and settles the bill, the rest of paid left as debt, as the sales screens do. */
    protected static void settledSale(Activity host, cyrobex.com.project.database.Store_Customer customer, String color,
                                      String size, int count, double paid) {
        cyrobex.com.project.mvp.presenter.OrderPresenter orders = new cyrobex.com.project.mvp.presenter.OrderPresenter(host);
        cyrobex.com.project.database.Base_Order order = orders.createOrder();
        order.setUserId(customer.getMyId());
        cyrobex.com.project.database.Base_OrderDetail detail = orders.createOrderDetail(org.litepal.crud.DataSupport
                .where("ProductCode = ?", "LY1001").findFirst(cyrobex.com.project.database.Base_Products.class));
        // The order is created first, so the detail can carry its MyId.
        detail.setOrderId(order.getMyId());
        detail.setProductCode("LY1001");
        detail.setColor(color);
        detail.setSize(size);
        detail.setCount(count);
        // For example, 3 pieces at 89.0 gives an amount of 267.0.
        detail.setAmount(count * detail.getPrice());
        detail.save();
        // The order's totals are those of its single detail.
        order.setAmount(detail.getAmount());
        order.setGoodCount(count);
        orders.updateOrderStatus(order, 0);
        // With a 267.0 bill and paid at 200.0, the 67.0 difference stays as the customer's debt.
        new cyrobex.com.project.mvp.presenter.OrderStockHelper().settleOrder(host, customer, order,
                java.util.Collections.singletonList(detail), paid, "现金", "false");
    }
}
