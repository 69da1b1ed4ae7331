package cyrobex.com.project;

import android.app.Activity;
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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared helpers of the app's tests: the server stand-in, driving screens as a user does, waiting for the
 * background work (HTTP, worker threads) whose callbacks come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected static ShopServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = ShopServer.start(0);
        }
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        // the host's network: a connected Wi-Fi, named as a device names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " (last toast: " + toast() + ")", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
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
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's own toasts carry it in their layout's content_tv). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        return view != null ? ((TextView) view.findViewById(R.id.content_tv)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Signs in with the seeded account from the launcher screen. */
    protected static LoginActivity signIn() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.user_name_et, MOBILE);
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor("sign-in", login::isFinishing);
        return login;
    }

    /** True once the app has sent a broadcast with this action. */
    protected static boolean broadcastSent(String action) {
        for (Intent intent : Shadows.shadowOf(MyApplication.instance).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Signs in and waits for the dashboard's start-up sync (upload, then download) to finish. */
    protected static MainActivity signInAndSync() {
        MainActivity main = (MainActivity) next(signIn());
        waitFor("the start-up sync", () -> broadcastSent("download_data_success_force"));
        return main;
    }
}
