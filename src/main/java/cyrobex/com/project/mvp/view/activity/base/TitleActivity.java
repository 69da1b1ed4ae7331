/*
 * Adds a common title bar to the base screen. initTitleBar binds the bar's views from the current
 * layout, sizes a spacer to the status bar height and routes clicks to onClick, after which the
 * setters change text and visibility. It also shows and hides the loading dialog, offers a
 * soft-keyboard listener that reports height changes to overridable hooks, and provides empty
 * tracking hooks.
 */
package cyrobex.com.project.mvp.view.activity.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.ScreenUtils;
import cyrobex.com.project.utils.ToastUtils;

/**
 * tiitle界面父类
 */

public class TitleActivity extends BaseActivity {
	protected TextView sectionTitle,messageText,rightText,leftText; //left_tv
	protected ImageButton rightIcon,backButton;
	protected ImageView messageIcon;
	protected View titleLayout,titleDivider,topView;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private View decorView;
	/**
	 * Only the back button is handled here. The other title views also send their clicks here, so
	 * subclasses override this and call super to keep Back working.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case  R.id.commomtitle_back_tv:
				this.finish();
				break;
		}
	}
	/**
	 * Must run after setContentView with a layout that holds all these ids. The setters below use
	 * the bound views directly, so they need this to have run first.
	 */
	public void initTitleBar() {
		sectionTitle = (TextView) findViewById(R.id.commomsectitle_msg_tv);
		backButton = (ImageButton) findViewById(R.id.commomtitle_back_tv);
		messageIcon = (ImageView) findViewById(R.id.commomtitle_message_iv);
		messageText = (TextView) findViewById(R.id.commomtitle_message_tv);
		rightIcon = (ImageButton) findViewById(R.id.commomtitle_right_iv);
		rightText = (TextView) findViewById(R.id.commomtitle_right_tv);
		titleLayout = findViewById(R.id.common_title_layout);
		titleDivider = findViewById(R.id.title_divide_view);
		topView = findViewById(R.id.view_top);
		leftText = (TextView) findViewById(R.id.left_tv);
		// The spacer takes the status bar height so that content starts below the translucent
		// status bar set up by setTransparentStatusBar, which also applies only from API 19
		// (KITKAT), matching the check below.
		android.view.ViewGroup.LayoutParams lp = topView.getLayoutParams();
		lp.height = ScreenUtils.getStatusBarHeight(this); // 获取状态栏高度
		lp.width = ScreenUtils.getScreenWidth(this);
		// 把它设置为状态栏高度值 px
		topView.setLayoutParams(lp); // 把修改的参数设置给topView就ok了
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 4.4以上
			topView.setVisibility(View.VISIBLE);
		} else {
			topView.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		rightText.setOnClickListener(this);
		messageText.setOnClickListener(this);
		leftText.setOnClickListener(this);
	}
	/**
	 * 显示加载窗口
	 */
	public void showLoading() {
		// Dismissing before showing means a call while the dialog is already up simply shows it
		// again; a null dialog is recreated first.
		if (dialog == null) {
			dialog = LoadingDialog.create(this, null);
		}
		dismissDialog();
		dialog.show();
	}

	/**
	 * 隐藏加载窗口
	 */
	public void hideLoading() {
		dismissDialog();
	}
	/***
	 * 添加软键盘监听事件
	 */
	public void addKeyboardListener() {
		decorView = getWindow().getDecorView();

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastSoftKeyHeight = -1;
			// smallest bottom inset seen: the part not taken by the keyboard (e.g. navigation bar)
			private int baseSoftKeyHeight = Integer.MAX_VALUE;

			@Override
			public void onGlobalLayout() {
				// Each layout pass measures the bottom inset as the root view's height minus the
				// bottom of the visible frame.
				Rect rect = new Rect();

				decorView.getWindowVisibleDisplayFrame(rect);

				int screenHeight = decorView.getRootView().getHeight();

				// Example: with a screen of 2000 and a visible bottom of 1880 the inset is 120,
				// which becomes the base and nets 0; later, with a bottom of 1100, the inset is
				// 900 and nets 780.
				int softKeyHeight = screenHeight - rect.bottom;
				if (softKeyHeight < baseSoftKeyHeight) {
					baseSoftKeyHeight = softKeyHeight;
				}
				softKeyHeight -= baseSoftKeyHeight;
				// the handlers re-layout the screen: only a change of the keyboard is reported, else it loops
				if (softKeyHeight == lastSoftKeyHeight) {
					return;
				}
				lastSoftKeyHeight = softKeyHeight;

				// Heights of 100 px or less count as hidden. The first pass always reports, since
				// lastSoftKeyHeight starts at -1 and the net height is never negative. With the
				// numbers above, 780 calls onKeyboardHeightChanged(780) and 0 calls
				// onKeyboardHidden.
				if (softKeyHeight > 100) {
					onKeyboardHeightChanged(softKeyHeight);
				} else {
					onKeyboardHidden();
				}
			}
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public void trackEvent(Object value, String... params) {
	}

	public void trackValues(Object... params) {
	}

	/**
	 * Forwards to trackValues, so overriding that one method also covers this one.
	 */
	public void trackEffect(Object... params) { trackValues(params); }

	public void trackError(Object value, String... params) {
	}

	public void onKeyboardHeightChanged(int keyboardHeight) {
	}

	public void onKeyboardHidden() {
	}

	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters here.
	 */
	public void setBackVisible(int visible) {
		backButton.setVisibility(visible);
	}

	public void setMessageTextVisible(int visible) {
		messageText.setVisibility(visible);
	}

	public void setDividerVisible(int visible){
		titleDivider.setVisibility(visible);
	}


	public void setMessageText(String text) {
		messageText.setText(text);
	}

	public void setMessageIconVisible(int visible) {
		messageIcon.setVisibility(visible);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	public void setRightTextVisible(int visible) {
		rightText.setVisibility(visible);
	}

	public void setLeftText(String text){
		leftText.setText(text);
	}
	public void setLeftTextVisible(int visible){leftText.setVisibility(visible);}

	public void showToast(String msg) {
		ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
	}

	public void setRightIconVisible(int visible) {
		rightIcon.setVisibility(visible);
	}

	public void setSectionTitleVisible(int visible) {
		sectionTitle.setVisibility(visible);
	}

	public void setTitleBackground(int id) {
		titleLayout.setBackgroundResource(id);
	}
}
