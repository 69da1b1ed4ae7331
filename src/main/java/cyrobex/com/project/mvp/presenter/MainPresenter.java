/*
 * Presenter for the main screen. init starts the upload sync, and each onNewIntent loads the store
 * and report data. It also handles three user actions: fetching the store URL to print a QR code,
 * checking the server version, and logging out. Network replies come back through the overridden
 * callbacks. Errors for the version check are silenced so that a failed background check does not
 * disturb the user, while every other request type gets the base handling.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.model.VersionBean;
import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.PrintQRCodeActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.CurrentUserHolder;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.PreferenceUtils;
import cyrobex.com.project.utils.UploadSyncUtils;
import cyrobex.com.project.utils.VersionUtils;

public class MainPresenter extends BasePresenter {
    private TitleActivity activityView;
    private MainActivity mainView;

    public MainPresenter(TitleActivity activity, MainActivity mainView) {
        this.activityView = activity;
        this.mainView = mainView;
    }

    /**
     * Counts orders of the current user's store whose OrderStatus is "1" and whose Status is not
     * "-9"; the boolean argument does not affect the query.
     */
    public int countPendingOrders(boolean member) {
        int count = DataSupport.where("StoreId =? and OrderStatus = ? and Status<>? ",
                KeyboardUtils.getCurrentUser().getStoreId(), "1", "-9").count(Base_Order.class);
        return count;
    }

    /**
     * Without a device id no request is sent and a network error toast is shown. Otherwise the
     * reply is handled in onResult under GET_STORE_URL, which passes the URL to printQrCode.
     */
    public void requestStoreUrl() {
        activityView.showLoading();
        if (TextUtils.isEmpty(getDeviceId(activityView))) {
            activityView.hideLoading();
            activityView.showToast(activityView.getString(R.string.net_error));
        } else {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            HttpClient.request(activityView, "/store?action=getstoreUrl", params, this, RequestType.GET_STORE_URL);
        }
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        mainView.trackEvent(null);
        // The upload mode is set and the preference flag written before startUpload runs, so the
        // upload starts with these values in place.
        UploadSyncUtils.uploadMode = 1;
        PreferenceUtils.putBoolean(activityView, "isBoolean", false);
        UploadSyncUtils.startUpload(activityView);
    }

    /**
     * Opens the print screen only when a store is found and both its name and the URL are
     * non-empty; otherwise the user sees the data-error toast.
     */
    public void printQrCode(String storeUrl) {
        Base_Store store = getStore(false);
        if (store != null && !TextUtils.isEmpty(store.getStoreName()) && !TextUtils.isEmpty(storeUrl)) {
            Intent intent = new Intent(activityView, PrintQRCodeActivity.class);
            intent.putExtra("storeName", store.getStoreName());
            intent.putExtra("url", storeUrl);
            activityView.startActivity(intent);
        } else {
            activityView.showToast("数据异常,请稍后重试");
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object object) {
        super.onSuccess(requestType, object);
        activityView.hideLoading();
    }

    @Override
    public void onDataError(RequestType requestType, String errorMsg) {
        if (requestType != RequestType.CHECK_SEVER_VERSIOIN) {
            super.onDataError(requestType, errorMsg);
        }
    }

    @Override
    public void onFailure(RequestType requestType, String errorCode, String errorMsg) {
        if (requestType != RequestType.CHECK_SEVER_VERSIOIN) {
            super.onFailure(requestType, errorCode, errorMsg);
        }
    }

    @Override
    public System_Users findUser(String... conditions) {
        return DataSupport.where(conditions).findFirst(System_Users.class);
    }

    public void confirmLogout() {
        new ConfirmDialogBuilder(activityView, "切换账号将会退出现有账号，确认退出吗？", "提示", "取消", "确定").setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
                // Only the stored user bean is removed and the cached user name blanked; the saved
                // "user_name" and password preferences stay, so the login screen can prefill the
                // name again.
                PreferenceUtils.remove(activityView, "user_bean");
                if (CurrentUserHolder.user != null)
                    CurrentUserHolder.user.setUserName("");
                Intent intent = new Intent(activityView, LoginActivity.class);
                activityView.startActivity(intent);
                activityView.finish();
            }
        }).show2();
    }

    @Override
    public void onNewIntent(Intent intent, String... params) {
        super.onNewIntent(intent, params);

        getStore(true);
        getMemberReport(true);
        getStoreReport(true);
        mainView.trackError(null);
        activityView.postEmptyToWorker(9);
    }


    @Override
    public void onResult(RequestType requestType, Object object) {
        super.onResult(requestType, object);
        try {
            if (requestType.equals(RequestType.GET_STORE_URL)) {
                JSONArray array = new JSONArray(object.toString());
                String jsonObject = array.get(0).toString();
                printQrCode(jsonObject);
            } else if (requestType.equals(RequestType.CHECK_SEVER_VERSIOIN)) {
                JSONArray array = new JSONArray(object.toString());
                String jsonObject = array.getString(0);
                VersionBean versionBean = new Gson().fromJson(jsonObject, VersionBean.class);
                if (VersionUtils.compareVersion(versionBean.getAppVersion(), KeyboardUtils.getVersionName(activityView)) > 0) {
                    VersionUtils.showUpdateDialog(activityView, versionBean);
                }
            }
        } catch (Exception ex) {
            activityView.showToast("数据异常,请稍后重试");
        }
    }

    @Override
    public void onNetworkError(RequestType requestType, String errorMsg) {
        if (requestType != RequestType.CHECK_SEVER_VERSIOIN) {
            super.onNetworkError(requestType, errorMsg);
        }
    }

    @Override
    public void release() {
        activityView = null;
        mainView = null;
        super.release();
    }
}
