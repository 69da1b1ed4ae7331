/*
 * A dialog with a title, a message, an optional image and cancel/confirm buttons, all taken from
 * one inflated layout. The constructor inflates the layout and looks up the child views through
 * initViews, so setData can fill them and wire both buttons to a single listener at any time after
 * construction. The static showFitWidth helper shows any dialog and then narrows its window
 * relative to the screen width.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ScreenUtils;

public class ImageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private Button cancelButton;
    private Button confirmButton;

    private View rootView;

    public ImageDialog(Context context) {
        this(context, R.style.loading_frame);
    }

    public ImageDialog(Context context, int themeResId) {
        super(context, themeResId);
        // -1 is the value of MATCH_PARENT, so the root fills the dialog window in both directions.
        int width = -1;
        int height = -1;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_with_image_layout, null);
        setContentView(rootView, new RelativeLayout.LayoutParams(width, height));
        initViews();
    }

    /**
     * 显示适应屏幕宽的警告框
     *
     * @param dialog
     * @param context
     */
    public static void showFitWidth(Dialog dialog, Activity context) {
        // The dialog is shown first and its window width then overwritten with the screen width
        // minus 86 dp; e.g. if dp2px turns 86 dp into 258 px on a 1080 px wide screen, the width
        // becomes 822 px.
        if (dialog != null) {
            dialog.show();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 86.0F);
            dialog.getWindow().setAttributes(p);     //设置生效
        }
    }

    /**
     * 子控件初始化
     */
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        messageView = (TextView) rootView.findViewById(R.id.msg_tv);
        imageView = (ImageView) rootView.findViewById(R.id.tips_iv);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);
    }

    /**
     * An empty title hides the title view, a null or empty message clears the text, and imageResId
     * -1 hides the image while any other value is loaded and shown. The dialog is made
     * non-cancellable by back key and outside touch, so the buttons are the only way out.
     */
    public void setData(String title, String msg, int imageResId, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        } else {
            messageView.setText("");
        }
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before notifying; the listener gets cancelButton as its view,
                // so one listener can tell the two buttons apart.
                dismiss();
                if (listener != null) {
                    listener.onClick(cancelButton);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss; the listener has to call dismiss itself when it
                // accepts.
                if (listener != null) {
                    listener.onClick(confirmButton);
                }
            }
        });

    }
}
