/*
 * Sends password changes for the current user to the server and, when a result comes back, records
 * the new value on the device. Each request method first stores the value in pname and then posts.
 * onResult reads pname back to save it, so it holds the value from the most recent request. The
 * operation password is encoded with KeyboardUtils.encodePassword before it is sent. The login
 * password is sent as entered.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.PreferenceUtils;

public class ChangePasswordPresenter extends BasePresenter {
    private TitleActivity view;
    /**
     * Value from the last request call, kept for onResult to persist; a second request before the
     * first reply overwrites it.
     */
    private String pname;

    public ChangePasswordPresenter(TitleActivity view) {
        super();
        this.view = view;
    }

    public void changeOperationPassword(Context context, String phone) {
        // The encoded form is both sent and later written into the local System_Users rows, so the
        // local copy matches what the server received.
        pname = KeyboardUtils.encodePassword(phone);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        map.put("pwd", pname);
        HttpClient.post(context, "/user?action=ChangeOperationPassword", map, this, RequestType.CHANGE_OPERATIONPASSWORD);
    }

    public void resetPassword(Context context, String oldPWD, String newPWD) {
        pname = newPWD;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("mobile", KeyboardUtils.getCurrentUser().getUserName());
        map.put("pwd", oldPWD);
        map.put("newpwd", newPWD);
        HttpClient.post(context, "/user?action=ChangePassword", map, this, RequestType.RESET_PWD);
    }

    @Override
    public void onSuccess(RequestType apiType, Object result) {
        super.onSuccess(apiType, result);
        // Only hides the loading indicator; the work for each request type is done in onResult.
        view.hideLoading();
    }

    @Override
    public void onResult(RequestType apiType, Object result) {
        super.onResult(apiType, result);
        try {
            if (apiType.equals(RequestType.RESET_PWD)) {
                // The preference key is the user name followed by "user_pwd", e.g. user name
                // "alice" gives "aliceuser_pwd".
                PreferenceUtils.putString(view, KeyboardUtils.getCurrentUser().getUserName() + "user_pwd", pname);
                view.showToast("修改密码成功");
                view.finish();
            } else if (apiType.equals(RequestType.CHANGE_OPERATIONPASSWORD)) {
                // Every local user row of the current store whose Status is not -9 gets the new
                // operation password.
                List<System_Users> users = DataSupport.where("Storeid = ? and Status<> -9 ", KeyboardUtils.getCurrentUser().getStoreId()).find(System_Users.class);
                if (users != null) {
                    for (System_Users user : users) {
                        user.setOperationPassword(pname);
                        user.updateAll("MyId = ?", user.getMyId());
                    }
                }

                view.showToast("修改密码成功");
                view.finish();
            }

        } catch (Exception e) {
            // Any exception while saving shows a generic retry toast and keeps the screen open.
            view.showToast("数据异常,请稍后重试");
        }
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }
}
