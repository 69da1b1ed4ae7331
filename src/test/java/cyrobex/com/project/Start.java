/*
 * Resolves the launcher class from the package's launch intent, types the inherited MOBILE and
 * PASSWORD into the login screen and waits for that screen to finish. It then waits for the
 * download_data_success_force broadcast and for the main looper to go quiet, so the dashboard is
 * read only after its start-up data has arrived. The recursive print gathers visible text
 * depth-first into one StringBuilder.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (the README's start command): with the server stand-in running, launches the manifest's launcher
 * activity, signs in with the seeded user and prints what the dashboard shows.
 */
public class Start extends ShopTest {

    @Test
    public void start() throws Exception {
        Intent launch = MyApplication.instance.getPackageManager().getLaunchIntentForPackage(MyApplication.instance.getPackageName());
        // The class comes from the launch intent, so the test follows whichever activity the
        // manifest marks as launcher.
        Activity login = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        type(login, R.id.user_name_et, MOBILE);
        type(login, R.id.pwd_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor("sign-in", login::isFinishing);
        Activity dashboard = next(login);
        waitFor("the start-up sync", () -> broadcastSent("download_data_success_force"));
        waitForQuiet();
        StringBuilder shown = new StringBuilder();
        print(dashboard.getWindow().getDecorView(), shown);
        System.out.println("\n" + dashboard.getClass().getSimpleName() + " (server " + server.getBaseUrl() + "):" + shown);
    }

    private static void print(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden panels add no
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
