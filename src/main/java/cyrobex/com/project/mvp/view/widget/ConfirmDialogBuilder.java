/*
 * Collects a title, button labels and either a plain message or an inflated custom layout, then
 * builds and shows a CustomDialog through its Builder. The constructor chosen decides the body:
 * the message constructor leaves contentView null, the layout constructor leaves message null, and
 * show2 checks message to choose between them. A click on either button dismisses the dialog and
 * then forwards to the optional ButtonClickListener together with the content view.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class ConfirmDialogBuilder {

    /**
     * Both callbacks receive the content view, so a caller with a custom layout can read its
     * fields there; in message mode that view is null.
     */
    public interface ButtonClickListener {
        void onPositiveClick(View contentView, DialogInterface dialog, int which);

        void onNegativeClick(View contentView, DialogInterface dialog, int which);
    }

    private Context context;
    private String positiveText;
    private String negativeText;
    private String title;
    private String message;
    private View contentView;
    private int layoutResId;
    private ButtonClickListener listener;

    public ConfirmDialogBuilder(Context context, String msg, String title, String okText, String cancelText) {
        this.context = context;
        this.title = title;
        message = msg;
        positiveText = okText;
        negativeText = cancelText;
    }

    public ConfirmDialogBuilder(Context context, int layoutId, String title, String okText, String cancelText) {
        this.context = context;
        layoutResId = layoutId;
        this.title = title;
        positiveText = okText;
        negativeText = cancelText;
        // Inflated once here, so getView returns the same instance the dialog later shows and the
        // callbacks receive, and callers can fill it before calling show.
        contentView = View.inflate(context, layoutResId, null);
    }

    public View getView() {
        return contentView;
    }

    public ConfirmDialogBuilder setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * show and showDialog are both plain aliases for show2.
     */
    public void show() { show2(); }

    public void showDialog() { show2(); }

    public void show2() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setContentView(contentView);
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal comes before the listener runs, so callbacks get a dialog that is
                // already dismissed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick(contentView, dialog, which);
                }
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick(contentView, dialog, which);
                }
            }
        }).create().show();
    }
}
