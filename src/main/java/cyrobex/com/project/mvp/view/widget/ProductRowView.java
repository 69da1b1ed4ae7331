/*
 * Shows one editable product row with a product code, price and name, and checks as the code is
 * typed whether a matching product already exists. Each non-empty code change starts a background
 * thread that counts matching Base_Products records for the current user's store. The thread posts
 * message 1 (found) or 2 (not found) to handler, which switches the row between normal and
 * duplicate mode through updateDuplicateState. In duplicate mode the price and name inputs are
 * hidden and otherOperatorLayout is shown. The delete and storage buttons either remove this row
 * from its parent or open ProductAddActivity for the code and finish the current activity. The
 * price watcher limits input to two decimal places, and the getters hand back the entered values
 * with defaults for empty input.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.mvp.view.activity.ProductAddActivity;
import cyrobex.com.project.utils.KeyboardUtils;

public class ProductRowView extends LinearLayout implements View.OnClickListener {
    private EditText numEt;
    private EditText priceEt;
    private EditText productNameEt;
    private TextView statusTv;
    private LinearLayout priceLayout, otherOperatorLayout;
    private Button storageBtn, delBtn;

    public ProductRowView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.new_product_item_layout, this);
        initViews();
    }

    public void initViews() {
        numEt = (EditText) findViewById(R.id.product_num_et);
        priceEt = (EditText) findViewById(R.id.product_price_et);
        productNameEt = (EditText) findViewById(R.id.product_name_et);
        statusTv = (TextView) findViewById(R.id.status_tv);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        otherOperatorLayout = (LinearLayout) findViewById(R.id.other_operator_layout);
        storageBtn = (Button) findViewById(R.id.storage_btn);
        delBtn = (Button) findViewById(R.id.del_btn);

        storageBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);

        // Each of the three focus listeners shows the keyboard for its field and moves the cursor
        // to the end of the existing text when the field gains focus; focusNum and focusPrice rely
        // on this.
        numEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.showKeyboard(numEt, getContext());
                    numEt.setSelection(numEt.getText().toString().length());
                }
            }
        });

        priceEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.showKeyboard(priceEt, getContext());
                    priceEt.setSelection(priceEt.getText().toString().length());
                }
            }
        });

        productNameEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.showKeyboard(productNameEt, getContext());
                    productNameEt.setSelection(productNameEt.getText().toString().length());
                }
            }
        });

        numEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty code resets colours, clears the status text and restores the price
                // layout without a database lookup; productNameEt and statusTv visibility stay as
                // the last lookup left them.
                if (!TextUtils.isEmpty(s.toString())) {
                    checkProductCode(s.toString());
                } else {
                    priceLayout.setVisibility(VISIBLE);
                    otherOperatorLayout.setVisibility(GONE);
                    numEt.setTextColor(getResources().getColor(R.color.color_text_gray2));
                    statusTv.setTextColor(getResources().getColor(R.color.color_text_gray2));
                    statusTv.setText("");
                }
                // Keeps the cursor at the end after every change, including ones made by typing in
                // the middle.
                numEt.setSelection(numEt.getText().toString().length());
            }
        });

        priceEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 价格最多保留两位小数
                String t = s.toString();
                if (!TextUtils.isEmpty(t)) {
                    // Example: "12.345" has its point at index 2, and 2 + 3 = 5 is less than the
                    // length 6, so the text is cut to "12.34"; "12.3" and "12." are left alone.
                    if (t.indexOf(".") != -1) {
                        if ((t.indexOf(".") + 3) < t.length()) {
                            String lastsubstring = t.substring(0, t.indexOf(".") + 3);
                            // setText fires this watcher again, but the shortened text no longer
                            // has more than two decimals, so the second pass only moves the
                            // cursor.
                            priceEt.setText(lastsubstring);
                        }
                    }
                }
                // Runs on every change, so the cursor also lands at the end after the truncating
                // setText.
                priceEt.setSelection(priceEt.getText().toString().length());
            }
        });
    }

    /**
     * Runs the lookup off the UI thread and hands the result to handler, which updates the views;
     * earlier threads are not cancelled, so each keystroke starts its own lookup.
     */
    public void checkProductCode(final String productCode) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Counts records with this code in the current user's store whose Status is not
                // "-9"; any count above zero is treated as a duplicate.
                int count = DataSupport.where("ProductCode = ? and StoreId = ? and Status <> ?",
                        productCode, KeyboardUtils.getCurrentUser().getStoreId(), "-9").count(Base_Products.class);
                if (count > 0)
                    handler.sendEmptyMessage(1);
                else
                    handler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Created with no Looper argument while the view is being constructed, so messages are handled
     * on the constructing thread, normally the UI thread, where updateDuplicateState can touch the
     * views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateDuplicateState(true);
                    break;
                case 2:
                    updateDuplicateState(false);
                    break;

                default:
                    break;
            }
        }
    };

    public void updateDuplicateState(boolean result) {
        // Duplicate mode is entered only while otherOperatorLayout is still GONE, so repeated
        // positive results for the same code leave the row unchanged.
        if (result) {
            // 判断当前是否已经为重复模式
            if (otherOperatorLayout.getVisibility() == GONE) {
                priceLayout.setVisibility(GONE);
                otherOperatorLayout.setVisibility(VISIBLE);
                numEt.setTextColor(getResources().getColor(R.color.color_red));
                statusTv.setTextColor(getResources().getColor(R.color.color_red));
                statusTv.setText("该款号已经存在");
                statusTv.setVisibility(VISIBLE);
                productNameEt.setVisibility(GONE);
            }
        } else {
            // Colours and layouts are restored only when leaving duplicate mode, but every
            // negative result hides the status line and shows the name field.
            if (otherOperatorLayout.getVisibility() == VISIBLE) {
                priceLayout.setVisibility(VISIBLE);
                otherOperatorLayout.setVisibility(GONE);
                numEt.setTextColor(getResources().getColor(R.color.color_text_gray2));
                statusTv.setTextColor(getResources().getColor(R.color.color_text_gray2));
            }
            statusTv.setVisibility(GONE);
            productNameEt.setVisibility(VISIBLE);
        }
    }

    public boolean isOtherOperatorVisible() {
        // True in duplicate mode; it would also be true if the layout were INVISIBLE, since only
        // GONE counts as hidden.
        return otherOperatorLayout.getVisibility() != GONE;
    }

    public void focusNum() {
        // Requesting focus triggers numEt's focus listener, which opens the keyboard and moves the
        // cursor to the end.
        numEt.setFocusable(true);
        numEt.requestFocus();
    }

    public void focusPrice() {
        priceEt.setFocusable(true);
        priceEt.requestFocus();
    }

    public EditText getNumEt() {
        return numEt;
    }

    public EditText getPriceEt() {
        return priceEt;
    }

    public double getPriceMsg() {
        try {
            // Empty text gives 0, and text that is not a number, such as a lone ".", is caught and
            // also gives 0; "12." parses as 12.0.
            return TextUtils.isEmpty(priceEt.getText().toString()) == false ? Double.parseDouble(priceEt.getText().toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getProductCode() {
        return numEt.getText().toString();
    }

    public String getProductName() {
        String productName = productNameEt.getText().toString();
        // An empty name falls back to the default "新品".
        return TextUtils.isEmpty(productName) == false ? productName : "新品";
    }

    public EditText getProductNameEt() {
        return productNameEt;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_btn:
                // Deleting removes this row from whatever ViewGroup holds it and asks that parent
                // to lay out again; a row with no parent is left as is.
                ViewGroup lastParent = (ViewGroup) getParent();
                if (lastParent != null) {
                    lastParent.removeView(this);
                    lastParent.requestLayout();
                }
                break;
            case R.id.storage_btn:
                // The cast requires this view to have been created with an Activity as its
                // context; any other context throws ClassCastException here.
                Activity activity = (Activity) getContext();
                Intent intent = new Intent(activity, ProductAddActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 传递当前的款号到新的activity
                intent.putExtra("ProductCode", ((EditText) findViewById(R.id.product_num_et)).getText().toString());
                getContext().startActivity(intent);
                // The current activity is finished right after ProductAddActivity is started,
                // which closes the screen holding this row.
                activity.finish();
                break;

            default:
                break;
        }
    }
}
