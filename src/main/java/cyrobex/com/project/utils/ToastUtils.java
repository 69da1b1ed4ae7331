/*
 * Shows a message in a custom layout, with the text placed in content_tv. Each call cancels the
 * toast from the previous call, so only the newest one is visible; make, makeText and makeToast
 * just delegate to show.
 */
package cyrobex.com.project.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cyrobex.com.project.R;

public class ToastUtils {

    /**
     * The last toast shown, kept so the next call can cancel it. It is null until the first call.
     */
    public static Toast toast;

    /**
     * 显示Toast消息
     *
     * @return 返回Toast对象
     */
    public static Toast show(Context context, String content, int duration) {
        // Cancelling before building a new toast makes messages replace each other instead of
        // waiting in the system queue.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.content_tv);
        tv.setText(content);

        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
        return toast;
    }

    public static Toast make(Context context, String content, int duration) { return show(context, content, duration); }

    public static Toast makeText(Context context, String content, int duration) { return show(context, content, duration); }

    public static Toast makeToast(Context context, String content, int duration) { return show(context, content, duration); }
}
