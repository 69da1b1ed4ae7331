/*
 * Base screen that makes the status bar translucent, keeps a loading dialog ready, records itself
 * in ActivityStack while alive and closes on Back. Subclasses opt in to broadcasts with
 * registerActionReceiver, may widen the filter through configureFilter, and react by overriding
 * the empty hooks, which ActionReceiver calls by action name. In onDestroy the receiver is
 * unregistered, the stack entry removed and the soft keyboard hidden.
 */
package cyrobex.com.project.mvp.view.activity.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.ActivityStack;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * Activity基类
 */

public class BaseActivity extends HandlerActivity implements View.OnClickListener {

	protected Dialog dialog; //加载进度条
	protected ActionReceiver receiver;

	/**
	 * Runs only on API 19 and later, where it sets a window flag and turns on tinting for both the
	 * status and navigation bars; older versions keep the default bars.
	 */
	public void setTransparentStatusBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags |= 0x4000000;
			window.setAttributes(attributes);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintColor(0); // 状态栏颜色
		}
	}


	/**
	 * Does nothing when no dialog exists or it is already hidden, so callers need no checks of
	 * their own.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void onAnyAction(Context context, android.content.Intent intent) {
	}

	public void configureFilter(IntentFilter filter) {
	}

	protected void onLoginSuccess(Context context, android.content.Intent intent) {
	}

	protected void onLogoutSuccess(Context context, android.content.Intent intent) {
	}

	protected void onLocationSuccess(Context context, android.content.Intent intent) {
	}

	protected void onLocationFail(Context context, android.content.Intent intent) {
	}

	/**
	 * The superclass call starts the worker thread first. The dialog is built here so that
	 * showLoading normally finds one, and the push onto ActivityStack pairs with the remove in
	 * onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar();
		dialog = LoadingDialog.create(this, null);
		ActivityStack.getInstance().push(this);
	}

	/**
	 * receiver is non-null only after registerActionReceiver has run, so screens that never
	 * registered skip the unregister.
	 */
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		KeyboardUtils.hideSoftKeyboard(this);
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	/**
	 * 按返回建  的时候的监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down finishes the screen and consumes the event; every other key falls
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK://返回键
					finish();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	public void onClick(View v) {
	}

	public void trackEvent(Object value, String... params) {
	}

	protected void onPause() {
		KeyboardUtils.hideSoftKeyboard(this);
		super.onPause();
	}

	/**
	 * Called by a subclass while the activity is alive. configureFilter runs after the four
	 * built-in actions are added, so an override adds to them.
	 */
	protected void registerActionReceiver() {
		receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		filter.addAction("logout_success");
		filter.addAction("location_success");
		filter.addAction("location_fail");
		configureFilter(filter);
		if (Build.VERSION.SDK_INT >= 33) {
			// 0x4 即 Context.RECEIVER_NOT_EXPORTED，只接收本应用及系统发送的广播
			this.registerReceiver(receiver, filter, 0x4);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	public class ActionReceiver extends BroadcastReceiver {
		/**
		 * onAnyAction fires first for every broadcast received, so actions added through
		 * configureFilter reach only that hook; each of the four known actions then also gets its
		 * own hook.
		 */
		public void onReceive(Context context, android.content.Intent intent) {
			onAnyAction(context, intent);
			String action = intent.getAction();
			if (action.equals("login_success")) {
				onLoginSuccess(context, intent);
			} else if (action.equals("logout_success")) {
				onLogoutSuccess(context, intent);
			} else if (action.equals("location_success")) {
				onLocationSuccess(context, intent);
			} else if (action.equals("location_fail")) {
				onLocationFail(context, intent);
			}
		}
	}

}
