/*
 * Builds, but does not show, a loading dialog from an inflated layout holding a MyProgressBar and
 * a caption. The caller shows and dismisses the returned Dialog; its show and dismiss listeners
 * start and stop the progress bar, so the bar runs only while the dialog is on screen.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class LoadingDialog {

    /**
     * Caption used whenever create gets a null or empty message.
     */
    private static String loadingText = "努力加载中...";

    public static Dialog create(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading_layout, null);
        Dialog loadingDialog = new Dialog(context, R.style.loading_frame);
        final TextView loadingTv = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        final MyProgressBar progressBar1 = (MyProgressBar) v.findViewById(R.id.progressBar1);
        if (!TextUtils.isEmpty(msg)) {
            loadingTv.setText(msg);
        } else {
            loadingTv.setText(loadingText);
        }
        // Neither the back key nor an outside touch closes it; only a call to dismiss does.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Each call builds a fresh dialog and view, and only dismissing the returned instance
        // stops its progress bar.
        loadingDialog.setContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressBar1.start();
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar1.stop();
            }
        });
        return loadingDialog;
    }
}
