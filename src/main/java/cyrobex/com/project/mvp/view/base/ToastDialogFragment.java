/*
 * Adds toast and loading-dialog helpers plus empty initData and refreshData hooks for subclasses.
 */
package cyrobex.com.project.mvp.view.base;

import android.widget.Toast;

import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.ToastUtils;

public class ToastDialogFragment extends HandlerFragment {
    public void initData(Object data, String... args) {

    }

    public void refreshData(Object data, String... args) {

    }

    public void showToast(String msg) {
        ToastUtils.show(getActivity(), msg, Toast.LENGTH_SHORT);
    }

    public void showLoading() {
        // The dialog is created lazily for subclasses where BaseFragment.onCreateView did not run;
        // dismissing before showing means repeated calls leave one dialog showing.
        if (dialog == null) {
            dialog = LoadingDialog.create(getActivity(), null);
        }
        dismissDialog();
        dialog.show();
    }

    public void hideLoading() {
        dismissDialog();
    }
}
