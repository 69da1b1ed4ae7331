/*
 * Static helpers in one class: the logged-in user cached in CurrentUserHolder and restored from
 * preferences, device and network info, MD5 password hashing, phone checks and formatting, package
 * info, and showing or hiding the soft keyboard. Many public methods are aliases of another. Every
 * login check goes through getCurrentUser, so a user counts as logged in only when the user name
 * is non-empty.
 */
package cyrobex.com.project.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.security.MessageDigest;
import java.util.UUID;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.mvp.model.UserBean;

/**
 * 登录信息、设备信息、密码加密、手机号校验、软键盘等工具
 */
public final class KeyboardUtils {

    /**
     * 当前登录用户,未登录时返回空的UserBean
     */
    public static UserBean getCurrentUser() {
        // The cached user is used unless it is missing or nameless; then the copy saved under
        // "user_bean" is loaded and cached. The result is never null: with nothing saved a new
        // empty UserBean is returned, which is not cached.
        UserBean user = CurrentUserHolder.user;
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            UserBean stored = PreferenceUtils.getObject(MyApplication.instance, "user_bean", UserBean.class);
            if (stored != null) {
                CurrentUserHolder.user = user = stored;
            }
        }
        return user != null ? user : new UserBean();
    }

    public static UserBean getLoginInfo() { return getCurrentUser(); }

    public static UserBean getLoginUser() { return getCurrentUser(); }

    public static String getUserId() {
        return String.valueOf(getCurrentUser().getMyId());
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getCurrentUser().getUserName());
    }

    /**
     * Both the saved copy and the cache are cleared; clearing only the cache would let
     * getCurrentUser reload the saved user.
     */
    public static void clearUserData(Context context) {
        PreferenceUtils.remove(context, "user_bean");
        CurrentUserHolder.user = null;
    }

    /**
     * 登录返回的SignToken,未登录时为""
     */
    public static String getToken(Context context) {
        return isLoggedIn() ? getCurrentUser().getSignToken() : "";
    }

    /**
     * True when any network is connected, judged by getNetworkType returning a non-empty type
     * name.
     */
    public static boolean canSync() {
        return !TextUtils.isEmpty(getNetworkType(MyApplication.instance));
    }

    /**
     * 设备号:ANDROID_ID,取不到时生成一个并保存
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred; only when it is empty is a saved id used, and only when that is
        // empty too is a random id of 16 hex characters made and saved so later calls return the
        // same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.getString(context, "device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                PreferenceUtils.putString(context, "device_id", id);
            }
        }
        return id;
    }

    public static String getDeviceCode(Context context) { return getDeviceId(context); }

    /**
     * 当前网络类型,无网络时返回""
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no connected network both give "".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    /**
     * 密码加密:MD5,小写十六进制
     */
    public static String encodePassword(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and written as two hex digits, giving 32 characters;
            // any failure, a null password included, returns "".
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptPassword(String password) { return encodePassword(password); }

    public static boolean isMobileNumber(String phone) {
        // Exactly 11 digits starting with 1; spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isValidPhone(String phone) { return isMobileNumber(phone); }

    /**
     * 手机号格式化为 138 1234 5678
     */
    public static String format(String phone) {
        // Spaces are removed first so formatted input is not spaced twice; spaces go before the
        // 4th and 8th digit, e.g. 13812345678 gives 138 1234 5678. Shorter input gets fewer
        // spaces; null throws.
        String digits = phone.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isNumeric(String str) {
        // An empty string is not numeric; null throws.
        return str.matches("\\d+");
    }

    /**
     * 数字补零到width位
     */
    public static String formatNumber(int width, int value) {
        // E.g. width 4 and value 7 give 0007; a value wider than width is not cut.
        return String.format("%0" + width + "d", value);
    }

    public static String getPayMethodName(int payMethod) {
        // Unknown codes give "".
        switch (payMethod) {
            case 1:
                return "现金";
            case 2:
                return "刷卡";
            case 3:
                return "支付宝";
            case 4:
                return "微信";
            default:
                return "";
        }
    }

    public static String getActivityName(Context context) {
        return context.getClass().getSimpleName();
    }

    public static String getDeviceSpec() {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * An unknown package gives an empty PackageInfo, so versionName is null and versionCode is 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 弹出软键盘
     */
    public static void showKeyboard(EditText editText, Context context) {
        // The input method shows only for the focused view, hence requestFocus first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(EditText editText, Context context) { showKeyboard(editText, context); }

    public static void showSoftInput(Activity activity, EditText editText) { showKeyboard(editText, activity); }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the same window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) { hideKeyboard(activity); }
}
