package cyrobex.com.project.mvp.contract;

import android.content.Intent;

import com.common.base.helper.ViewHelper;

public interface ActivityContract {
    void init();
    void handleIntent(Intent intent);
    ViewHelper getHelper();
    void refresh();
}
