/*
 * A modal dialog offering a grid of size options, a free-text input and an error line, widened to
 * nearly full screen width when shown. setup must be called before show and before
 * getSelectedItems, because it creates the ColorSizeAdapter that holds the selection and wires
 * both buttons. Cancel just dismisses. Confirm only calls the caller's listener, which reads
 * getInput and getSelectedItems, reports problems through showError and dismisses the dialog
 * itself.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.ColorSizeAdapter;
import cyrobex.com.project.utils.ScreenUtils;

public class ColorSizeDialog extends Dialog {

    private View contentView;
    private GridView sizeGrid;
    private EditText inputEt;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView errorTv;

    private ColorSizeAdapter adapter;

    public ColorSizeDialog(Context context) {
        this(context, R.style.loading_frame);
    }

    public ColorSizeDialog(Context context, int theme) {
        super(context, theme);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.color_size_dialog_layout, null);
        // -1 is MATCH_PARENT for both width and height.
        setContentView(contentView, new RelativeLayout.LayoutParams(-1, -1));
        initViews();
    }

    private void initViews() {
        inputEt = (EditText) contentView.findViewById(R.id.edit_et);
        sizeGrid = (GridView) contentView.findViewById(R.id.size_grid);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
        errorTv = (TextView) contentView.findViewById(R.id.error_msg_tv);
    }

    /**
     * Delegates to the adapter created in setup; before setup the adapter is null.
     */
    public List<String> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    /**
     * Turns off back-key and outside-touch cancelling, so the dialog closes only through the
     * buttons or by the caller. The adapter starts with an empty list of selected items.
     */
    public void setup(Activity activity, List<String> sizeList, View.OnClickListener listener) {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        adapter = new ColorSizeAdapter(activity, sizeList, new ArrayList<String>(), 1);
        sizeGrid.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(listener);
    }

    /**
     * Null or empty text hides the error line, so passing "" clears a previous error; any other
     * text is shown.
     */
    public void showError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorTv.setVisibility(View.GONE);
        } else {
            errorTv.setVisibility(View.VISIBLE);
            errorTv.setText(errorMsg);
        }
    }

    public String getInput() {
        return inputEt.getText().toString();
    }

    /**
     * The width is applied after super.show, so it overrides the width the theme and layout gave
     * the shown window: screen width minus 50dp as converted by ScreenUtils, leaving a margin at
     * the sides.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 50.0f);
        getWindow().setAttributes(params);
    }
}
