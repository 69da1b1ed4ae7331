/*
 * Base fragment that sends a fixed set of broadcast actions to overridable hooks, keeps a loading
 * dialog and reuses a cached root view when the view is recreated. registerActionReceiver builds a
 * filter from four built-in actions plus whatever addFilterActions adds, then registers an
 * ActionReceiver on the host activity. onDestroy unregisters it only if that registration
 * happened. onCreateView creates the dialog and either asks setupView to build the content or
 * detaches the existing rootView for reuse; onPause dismisses the dialog.
 */
package cyrobex.com.project.mvp.view.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyrobex.com.project.mvp.view.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;

    protected Dialog dialog;
    protected ActionReceiver receiver;

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every delivered broadcast reaches onReceiveBroadcast first, including actions a
            // subclass added through addFilterActions; the four known actions are then also routed
            // to their own hook.
            onReceiveBroadcast(context, intent);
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

    protected void onReceiveBroadcast(Context context, Intent intent) {
    }

    /**
     * Called by registerActionReceiver before registration, so any action added here becomes part
     * of the filter the receiver is registered with.
     */
    public void addFilterActions(IntentFilter intentFilter) {
    }

    /**
     * 初始化Fragment的布局和数据
     */
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    /**
     * 登录成功广播处理
     */
    protected void onLoginSuccess(Context context, Intent intent) {
    }

    /**
     * 注销广播处理
     */
    protected void onLogoutSuccess(Context context, Intent intent) {
    }

    /**
     * 定位成功后的广播处理
     */
    protected void onLocationSuccess(Context context, Intent intent) {
    }

    /**
     * 定位失败后的广播处理
     */
    protected void onLocationFail(Context context, Intent intent) {
    }

    protected void registerActionReceiver() {
        receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("location_success");
        intentFilter.addAction("location_fail");
        addFilterActions(intentFilter);
        // Registration goes through the host activity's context; onDestroy undoes it, using a
        // non-null receiver field as the sign that registration happened.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * 取消Loading Dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = new LoadingDialog().create(getActivity(), null);
        // A rootView kept from an earlier onCreateView must first leave its old parent, because a
        // View can have only one parent and adding it again would throw; when there is no rootView
        // yet, setupView is expected to build the content.
        if (rootView == null) {
            setupView(inflater, container, savedInstanceState);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView != null ? rootView : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Dismissed before the pause completes so the loading dialog is not left on screen while
        // the fragment is inactive.
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
