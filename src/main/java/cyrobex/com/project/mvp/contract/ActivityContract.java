/*
 * Declares four methods an implementer supplies: init, handleIntent, getHelper returning a
 * PrinterInstance, and refresh.
 */
package cyrobex.com.project.mvp.contract;

import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

public interface ActivityContract {
    void init();
    void handleIntent(Intent intent);
    PrinterInstance getHelper();
    void refresh();
}
