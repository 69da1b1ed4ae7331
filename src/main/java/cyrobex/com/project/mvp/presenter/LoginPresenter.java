/*
 * Presenter for the login screen. It validates the phone number and password and, when a device id
 * is available, sends them with the password encoded to the login endpoint. Otherwise it checks
 * them against credentials saved by an earlier successful login. Both paths store the user bean,
 * the user name and the encoded password under the same preference keys and then open
 * MainActivity. onNewIntent skips the form when a user is already logged in and otherwise prefills
 * the last user name.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.model.UserBean;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SearchTextView;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.PreferenceUtils;

public class LoginPresenter extends BasePresenter {
    private TitleActivity activityView;
    private SearchTextView loginView;

    public LoginPresenter(TitleActivity loginActivity, SearchTextView loginView) {
        this.loginView = loginView;
        this.activityView = loginActivity;
    }

    public void navigateToMain() {
        Intent intent = new Intent(activityView, MainActivity.class);
        activityView.startActivity(intent);
        activityView.finish();
    }

    /**
     * Sends the phone number and encoded password; this presenter is passed as the callback, so
     * the reply arrives in onResult with RequestType.LOGIN.
     */
    public void login(Context context, RequestType requestType) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", loginView.getKeyword());
        params.put("pwd", KeyboardUtils.encodePassword(loginView.getHint()));
        HttpClient.request(context, "/user?action=Login", params, this, RequestType.LOGIN);
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        onNewIntent(intent, params);
    }

    @Override
    public void onSuccess(RequestType requestType, Object object) {
        super.onSuccess(requestType, object);
        activityView.hideLoading();
    }

    public void autoLogin(final Context context) {
        activityView.showLoading();
        // The offline match needs three things: a preference saved under phone + "user_pwd", a
        // System_Users row with that user name, and equality with the freshly encoded password.
        // The stored MyId must be numeric for parseInt to succeed.
        if (TextUtils.isEmpty(getDeviceId(context))) {
            // offline: check against the locally stored credentials
            String autoKey = PreferenceUtils.getString(activityView, loginView.getKeyword() + "user_pwd");
            System_Users user = DataSupport.where("UserName = ?", loginView.getKeyword()).findFirst(System_Users.class);
            if (user != null && !TextUtils.isEmpty(autoKey) && autoKey.equals(KeyboardUtils.encodePassword(loginView.getHint()))) {
                activityView.hideLoading();
                UserBean userBean = new UserBean();
                userBean.setMyId(Integer.parseInt(user.getMyId()));
                userBean.setUserName(user.getUserName());
                userBean.setStoreId(user.getStoreId());
                PreferenceUtils.putObject(activityView, "user_bean", userBean);
                PreferenceUtils.putString(activityView, "user_name", userBean.getUserName());
                PreferenceUtils.putString(activityView, userBean.getUserName() + "user_pwd", KeyboardUtils.encodePassword(loginView.getHint()));
                navigateToMain();
            } else {
                activityView.hideLoading();
                activityView.showToast(context.getString(R.string.net_error));
            }
        } else {
            String title = getTitle();
            // getTitle doubles as validation: an empty string means the input is acceptable and
            // the request is sent, otherwise that message is shown and nothing is sent.
            if (TextUtils.isEmpty(title)) {
                login(context, RequestType.LOGIN);
            } else {
                activityView.hideLoading();
                activityView.showToast(title);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent, String... params) {
        super.onNewIntent(intent, params);
        // An already logged-in user goes straight to MainActivity, which also finishes this
        // screen.
        if (KeyboardUtils.isLoggedIn()) {
            navigateToMain();
        } else {
            activityView.trackEvent(null);
            String userName = PreferenceUtils.getString(activityView, "user_name");
            if (!TextUtils.isEmpty(userName)) {
                loginView.showKeyword(userName);
            }
        }
    }

    @Override
    public void onResult(RequestType requestType, Object object) {
        super.onResult(requestType, object);
        try {
            if (requestType.equals(RequestType.LOGIN)) {
                JSONArray array = new JSONArray(object.toString());
                String jsonObject = array.get(0).toString();
                UserBean userBean = new Gson().fromJson(jsonObject, UserBean.class);
                PreferenceUtils.putObject(activityView, "user_bean", userBean);
                PreferenceUtils.putString(activityView, "user_name", userBean.getUserName());
                PreferenceUtils.putString(activityView, userBean.getUserName() + "user_pwd", KeyboardUtils.encodePassword(loginView.getHint()));
                navigateToMain();
            }
        } catch (Exception ex) {
            activityView.showToast("数据异常,请稍后重试");
        }
    }

    @Override
    public void release() {
        activityView = null;
        loginView = null;
        super.release();
    }

    @Override
    public String getTitle() {
        String keyword = loginView.getKeyword();
        String hint = loginView.getHint();
        String title = "";
        if (TextUtils.isEmpty(keyword)) {
            title = "手机号不能为空";
        } else if (!KeyboardUtils.isMobileNumber(keyword)) {
            title = "您输入的手机号码格式错误,请仔细核对后重新输入";
        } else if (TextUtils.isEmpty(hint)) {
            title = "密码不能为空";
        }
        return title;
    }
}
