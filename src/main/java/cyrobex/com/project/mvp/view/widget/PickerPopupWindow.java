/*
 * Bottom popup with an edit button and a cancel button, both wired to the single click listener
 * the caller passes in; the listener can tell them apart by view id. The window spans the full
 * width, wraps its height, takes focus and plays the popwindow animation style. It dismisses
 * itself when a touch on the content view is released outside the pop_layout bounds it checks.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cyrobex.com.project.R;

/**
 * 底部选择弹框
 *
 */
public class PickerPopupWindow extends PopupWindow {
    private View contentView;
    private Button editBtn;
    private Button cancelBtn;

    public PickerPopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_picker_layout, null);
        this.editBtn = (Button) contentView.findViewById(R.id.edit_btn);
        this.cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        this.editBtn.setOnClickListener(listener);
        this.cancelBtn.setOnClickListener(listener);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(0x66000000));

        //点击外部关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            // pop_layout's bottom and left are read again on every event, in content view
            // coordinates. Only ACTION_UP can dismiss: a release with y above that bottom edge or
            // x left of that left edge closes the popup.
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.pop_layout).getBottom();
                int left = contentView.findViewById(R.id.pop_layout).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || x < left) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content view, including the
                // down and move events that are otherwise ignored.
                return true;
            }
        });
    }

}
