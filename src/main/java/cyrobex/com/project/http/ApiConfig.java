/*
 * Supplies the server root address that request URLs are built on.
 */
package cyrobex.com.project.http;

import android.preference.PreferenceManager;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.R;

/**
 * 服务器地址配置
 */
public class ApiConfig {

    /**
     * 服务器根地址(以"/"结尾),默认取字符串资源server_url,可由默认SharedPreferences的"server_url"覆盖
     */
    public static String getBaseUrl() {
        // The default preferences are read on every call, so a changed server_url takes effect on
        // the next request.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)
                .getString("server_url", MyApplication.instance.getString(R.string.server_url));
    }
}
