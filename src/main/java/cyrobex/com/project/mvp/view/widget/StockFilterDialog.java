/*
 * Shows a stock-history filter with two direction boxes (out and in) and four category boxes, any
 * number of which can be ticked, and converts between those ticks and integer codes. checkFilters
 * and getInOutType map direction the same way: 0 for both, 1 for out only and 2 for in only.
 * getInOutType gives -1 when neither box is ticked. Categories use codes 1 to 4 for the supplier,
 * shop, sale and refund boxes. setupDialog preselects boxes from codes and attaches the confirm
 * handler, close and cancel clear every box, and show() narrows the window as in FilterDialog.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ScreenUtils;

public class StockFilterDialog extends Dialog implements View.OnClickListener {
    private View contentView;
    private ImageView closeIv;
    private Button confirmBtn, cancelBtn;
    private CheckBox outCb, inCb, supplierCb, shopCb, saleCb, refundCb;

    public StockFilterDialog(Context context) {
        this(context, R.style.loading_frame);
    }

    public StockFilterDialog(Context context, int theme) {
        super(context, theme);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.stock_history_filter_layout, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        initViews();
    }

    public void initViews() {
        closeIv = (ImageView) findViewById(R.id.close_iv);
        supplierCb = (CheckBox) findViewById(R.id.supplier_cb);
        shopCb = (CheckBox) findViewById(R.id.shop_cb);
        saleCb = (CheckBox) findViewById(R.id.sale_cb);
        refundCb = (CheckBox) findViewById(R.id.refund_cb);
        outCb = (CheckBox) findViewById(R.id.out_cb);
        inCb = (CheckBox) findViewById(R.id.in_cb);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);

        // Only the close icon and cancel button are wired here; the confirm button gets its
        // listener in setupDialog, and the checkboxes have no listeners, so several can be ticked
        // together.
        closeIv.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * 按照筛选的条件勾选对应选项
     */
    public void checkFilters(int type1, List<Integer> type2) {
        // Boxes are only ever checked here, never cleared, so ticks left from an earlier call
        // stay; a type1 other than 0, 1 or 2 leaves both direction boxes untouched.
        if (type1 == 0) {
            outCb.setChecked(true);
            inCb.setChecked(true);
        } else if (type1 == 1) {
            outCb.setChecked(true);
        } else if (type1 == 2) {
            inCb.setChecked(true);
        }

        // A null or empty list skips the categories; codes outside 1 to 4 are ignored, and a
        // repeated code just checks the same box again.
        if (type2 != null && type2.size() > 0) {
            for (int type : type2) {
                if (type == 1) {
                    supplierCb.setChecked(true);
                } else if (type == 2) {
                    shopCb.setChecked(true);
                } else if (type == 3) {
                    saleCb.setChecked(true);
                } else if (type == 4) {
                    refundCb.setChecked(true);
                }
            }
        }
    }

    public void setupDialog(int inputOutputType, List<Integer> outType, View.OnClickListener listener) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        checkFilters(inputOutputType, outType);

        // Without a listener, confirm clicks go to this dialog's onClick, which has no case for
        // the confirm button.
        if (listener == null) {
            confirmBtn.setOnClickListener(this);
        } else {
            confirmBtn.setOnClickListener(listener);
        }
    }

    public int getInOutType() {
        // Both ticked is tested first so that it is not reported as out-only.
        if (outCb.isChecked() && inCb.isChecked()) {
            return 0;
        }
        if (outCb.isChecked()) {
            return 1;
        }
        if (inCb.isChecked()) {
            return 2;
        }
        return -1;
    }

    public List<Integer> getSelectedTypes() {
        // Builds a new list in fixed order 1 to 4, whatever order the codes were given in; e.g.
        // checkFilters(1, [4, 2]) followed by getSelectedTypes() yields [2, 4], and getInOutType()
        // yields 1. An empty list means no category is ticked.
        List<Integer> selectedTypes = new ArrayList<Integer>();
        if (supplierCb.isChecked()) {
            selectedTypes.add(1);
        }
        if (shopCb.isChecked()) {
            selectedTypes.add(2);
        }
        if (saleCb.isChecked()) {
            selectedTypes.add(3);
        }
        if (refundCb.isChecked()) {
            selectedTypes.add(4);
        }

        return selectedTypes;
    }

    public void resetChecks() {
        supplierCb.setChecked(false);
        shopCb.setChecked(false);
        saleCb.setChecked(false);
        refundCb.setChecked(false);
        inCb.setChecked(false);
        outCb.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                resetChecks();
                dismiss();
                break;
            // Cancel clears all six boxes but keeps the dialog showing; the close icon clears them
            // and also dismisses.
            case R.id.cancel_btn:
                resetChecks();
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {

        super.show();
        // 限定dialog的像素
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same sizing as FilterDialog: the screen width less 86 dp, applied after super.show().
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 86.0F);
        getWindow().setAttributes(params);
    }
}
