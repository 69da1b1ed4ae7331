/*
 * Shows a payment-type filter in which at most one of four checkboxes can be ticked at a time, and
 * reports the ticked one back as a keyword string. The constructor inflates the layout and wires
 * the views. setup then preselects a box from a keyword and attaches the confirm handler, and
 * show() narrows the window. Whenever a box becomes checked, onCheckedChanged clears the other
 * three. This keeps checkPaymentType, getKeyword and resetChecks consistent with a single
 * selection.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ScreenUtils;

public class FilterDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View contentView;
    private ImageView closeIv;
    private Button confirmBtn, cancelBtn;
    private CheckBox cashCb, posCb, wechatCb, aliCb;
    /**
     * Holds the four payment checkboxes in a fixed order so onCheckedChanged can clear all but the
     * one just checked; it is filled once in initViews.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    public FilterDialog(Context context) {
        this(context, R.style.loading_frame);
    }

    public FilterDialog(Context context, int theme) {
        super(context, theme);
        // Inflated with a null parent, so the layout's root params are replaced by the
        // MATCH_PARENT params passed to setContentView.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.repay_filter_layout, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        initViews();
    }

    public void initViews() {
        closeIv = (ImageView) findViewById(R.id.close_iv);
        cashCb = (CheckBox) findViewById(R.id.cash_cb);
        posCb = (CheckBox) findViewById(R.id.pos_cb);
        wechatCb = (CheckBox) findViewById(R.id.wechat_cb);
        aliCb = (CheckBox) findViewById(R.id.ali_cb);
        // The two buttons are looked up on contentView directly, while the other views go through
        // the dialog's findViewById; both search the same inflated tree.
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);

        checkBoxes.add(cashCb);
        checkBoxes.add(posCb);
        checkBoxes.add(wechatCb);
        checkBoxes.add(aliCb);

        closeIv.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Listeners are attached here, so any later setChecked call, including those in
        // checkPaymentType and resetChecks, goes through the single-select logic.
        cashCb.setOnCheckedChangeListener(this);
        posCb.setOnCheckedChangeListener(this);
        wechatCb.setOnCheckedChangeListener(this);
        aliCb.setOnCheckedChangeListener(this);
    }

    /**
     * 勾选与支付方式对应的选项
     */
    public void checkPaymentType(String type) {
        // A null or empty type, or a string matching none of the four keywords, changes nothing; a
        // match checks that box and, through onCheckedChanged, unchecks any box ticked earlier.
        if (TextUtils.isEmpty(type) == false) {
            if (type.equals("现金")) {
                cashCb.setChecked(true);
                return;
            }
            if (type.equals("刷卡")) {
                posCb.setChecked(true);
                return;
            }
            if (type.equals("微信")) {
                wechatCb.setChecked(true);
                return;
            }
            if (type.equals("支付宝")) {
                aliCb.setChecked(true);
                return;
            }
        }
    }

    public void setup(String paymentType, View.OnClickListener listener) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        checkPaymentType(paymentType);

        // With no listener the dialog itself receives confirm clicks, and onClick has no case for
        // the confirm button, so they take the default branch.
        if (listener == null) {
            confirmBtn.setOnClickListener(this);
        } else {
            confirmBtn.setOnClickListener(listener);
        }
    }

    public String getKeyword() {
        // Returns the keyword of the ticked box, or an empty string when none is ticked; the
        // single-select rule lets at most one branch match, so the order of the checks does not
        // change the result.
        if (posCb.isChecked()) {
            return "刷卡";
        }
        if (cashCb.isChecked()) {
            return "现金";
        }
        if (aliCb.isChecked()) {
            return "支付宝";
        }
        if (wechatCb.isChecked()) {
            return "微信";
        }
        return "";
    }

    /**
     * Each uncheck calls onCheckedChanged with isChecked false, which then does nothing, so
     * clearing all four does not cascade.
     */
    public void resetChecks() {
        cashCb.setChecked(false);
        posCb.setChecked(false);
        wechatCb.setChecked(false);
        aliCb.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                resetChecks();
                dismiss();
                break;
            // Cancel clears the choice but leaves the dialog open; only the close icon also
            // dismisses it.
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
        // Width is the full screen width less 86 dp; for example, a 1080 px screen where dp2px
        // gives 258 px yields an 822 px wide dialog.
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 86.0F);
        getWindow().setAttributes(params);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 单选：勾选一项时取消其他选项
        if (isChecked) {
            // Only the checked transition acts. The unchecks it makes re-enter this method with
            // isChecked false, so the loop does not recurse further; equals compares the views by
            // identity.
            for (int i = 0; i < checkBoxes.size(); i++) {
                if (checkBoxes.get(i).equals(buttonView) == false) {
                    checkBoxes.get(i).setChecked(false);
                }
            }
        }

    }
}
