/*
 * Bare Activity that only runs the platform onCreate, sets no layout and shows nothing of its own.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
