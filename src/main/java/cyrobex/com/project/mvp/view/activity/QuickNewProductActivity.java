/*
 * Lets the user enter several new products as rows of code, optional name and price, and create
 * them all at once through QuickProductCreator. onCreate reads the incoming product code and then
 * calls trackEvent to set up the screen. trackEvent wires the custom keyboard and the buttons, and
 * after a short delay adds the first row, pre-filled with that code. The keyboard's done key and
 * the title's right text both lead to saveAll, which creates products only when validateRows
 * returns an empty string. The change-line key and the change button move focus field by field and
 * add a row at the end, and the operator bar's bottom margin follows the keyboard height.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.presenter.QuickProductCreator;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.MyKeyboard.MyFixKeyBoard;
import cyrobex.com.project.mvp.view.widget.ProductRowView;

/**
 * 快速上新
 */
public class QuickNewProductActivity extends TitleActivity {
    private ScrollView scrollLayout;
    /**
     * Holds only ProductRowView children, in screen order. Validation, saving, focus movement and
     * deletion all cast its children to that type and address rows by child index.
     */
    private LinearLayout contentLayout;
    private MyFixKeyBoard keyboard;
    private RelativeLayout selfLayout;
    private Button changeButton;
    private Button deleteButton;
    private View operatorLayout;
    private QuickProductCreator productPresenter;
    private boolean isBusy = false;
    /**
     * Set by the title's right-text click before saving and cleared by saveAll when validation
     * fails, so repeated taps are ignored while a save is under way.
     */
    private boolean isSubmitting = false;
    /**
     * Read from the "ProductCode" intent extra in onCreate and copied into the first row's code
     * field by the delayed runnable.
     */
    private String productCode;
    @Override
    public void trackEvent(Object sender, String... args) {
        // Serves as the one-time view setup step, called from onCreate after setContentView so
        // that the findViewById calls below find the layout's views.
        super.trackEvent(sender, args);
        initViews();
        contentLayout = findViewById(R.id.content_layout);
        scrollLayout = findViewById(R.id.scroll_layout);
        selfLayout = findViewById(R.id.self_layout);

        keyboard = findViewById(R.id.myKeyboard);
        // The keyboard's done key saves directly and does not set isSubmitting.
        keyboard.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAll();
            }
        });

        keyboard.setChangeLineListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               moveFocusToNext();
            }
        });

        changeButton = findViewById(R.id.change_btn);
        deleteButton = findViewById(R.id.del_button);
        operatorLayout = findViewById(R.id.operator_ll);

        // A Handler made on the UI thread runs its posted runnable on that thread, so the row can
        // be added to the layout from inside it.
        Handler handler = new Handler();
        // 延迟添加第一行，并填入传入的款号
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The new row becomes child 0, and its code field is filled only when the intent
                // supplied a code.
                addProductRow();
                ProductRowView productRowView = (ProductRowView)contentLayout.getChildAt(0);
                if(productCode!=null && productCode !=""){
                    EditText productNumberEt = productRowView.findViewById(R.id.product_num_et);
                    productNumberEt.setText(productCode);
                }

            }
        }, 150);

        // Both buttons are handled by this activity's onClick, which sends them to moveFocusToNext
        // and deleteFocusedRow.
        changeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        addKeyboardListener();
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        // Raises the operator bar above the keyboard by setting its bottom margin to the keyboard
        // height; for example, a height of 600 gives a 600-pixel margin. The cast requires the
        // bar's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operatorLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,height);
        operatorLayout.requestLayout();
    }

    public void initViews() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("快速上新");
        setRightText("完成");
        setTitleBackground(R.color.color_red);
    }

    public void addProductRow(){
        // Appends the row at the bottom, scrolls to it and focuses its code field, so typing
        // continues in the new row.
        ProductRowView rowView = new ProductRowView(this);

        contentLayout.addView(rowView);
        contentLayout.requestLayout();
        scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
        rowView.focusNum();
    }

    /**
     * Returns an empty string when every row passes; otherwise it marks the first failing field,
     * focuses it and returns its message. Each row is checked in this order: a code the row
     * reports as existing, an empty code, a price not above zero, and a code repeated from an
     * earlier row. Example: with codes A, B, A, rows 0 and 1 pass and row 2 fails with 款号已存在.
     */
    public String validateRows(){
        int count = contentLayout.getChildCount();
        List<String> productCodes = new ArrayList<>();
        if(count>0) {
           for (int i=0;i<count;i++){
               ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(i);
               if (rowView.isOtherOperatorVisible()){
                   rowView.getNumEt().setError("款号已存在");
                   rowView.focusNum();
                   return "款号已存在";
               }

               if(TextUtils.isEmpty(rowView.getProductCode())){
                   rowView.getNumEt().setError("款号不能为空");
                   rowView.focusNum();
                   return "款号不能为空";
               }

               if(rowView.getPriceMsg()<=0){
                   rowView.getPriceEt().setError("价格必须大于0");
                   rowView.focusPrice();
                   return "价格必须大于0";
               }
               // productCodes gathers the codes of rows already checked, so of two equal codes
               // only the later row is flagged.
               if(productCodes.contains(rowView.getProductCode())){
                   rowView.getNumEt().setError("款号已存在");
                   rowView.focusNum();
                   return "款号已存在";
               }else{
                   productCodes.add(rowView.getProductCode());
               }
           }
            return "";
        }else{
            // With no rows a toast appears, and the non-empty message stops saveAll from creating
            // anything.
            showToast("没有要保存的数据");
            return "没有要保存的数据";
        }
    }

    public void saveAll(){
        //检测
        String err = validateRows();
        // An empty result means every row is valid. Each row then becomes one createDefaultProduct
        // call with its code, price and name, in row order, after which the success screen opens
        // and this activity finishes.
        if(TextUtils.isEmpty(err)){
            //执行添加动作
            for (int i=0; i<contentLayout.getChildCount(); i++) {
                ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(i);
                productPresenter.createDefaultProduct(rowView.getProductCode(), rowView.getPriceMsg(),rowView.getProductName() );
            }
            startActivity(new Intent(QuickNewProductActivity.this, AddNewSuccessActivity.class));
            finish();
        }else{
            // Releasing the flag lets the user correct the marked field and tap the title button
            // again.
            isSubmitting = false; //解锁
        }

    }

    /**
     * Leaves at once when there are no rows, or only one row with an empty code. Otherwise it
     * shows a confirm dialog, and only that dialog's negative-button callback finishes the
     * activity.
     */
    public void confirmExit(){
        int count = contentLayout.getChildCount();
        if(count>0) {
            if(count==1){
                ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(0);
                if(TextUtils.isEmpty(rowView.getProductCode())){
                    finish();
                }else{
                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this, "你有未保存的信息，确认退出吗？", "提示", "取消", "确定");
                    builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View dialogView, DialogInterface dialog, int whitch) {
                            //无操作
                        }

                        @Override
                        public void onNegativeClick(View dialogView, DialogInterface dialog, int whitch) {
                            finish();
                        }
                    }).show2();
                }
            }else{
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this, "你有未保存的信息，确认退出吗？", "提示", "取消", "确定");
                builder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View dialogView, DialogInterface dialog, int whitch) {
                        //无操作
                    }

                    @Override
                    public void onNegativeClick(View dialogView, DialogInterface dialog, int whitch) {
                        finish();
                    }
                }).show2();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // 返回按钮不交给父类处理，先确认是否退出
        if (v.getId() != R.id.commomtitle_back_tv) {
            super.onClick(v);
        }
        switch (v.getId()) {
            case R.id.commomtitle_back_tv:
                confirmExit();
                break;
            case R.id.commomtitle_right_tv:
                // A tap while isSubmitting is true returns here. The flag is set before saveAll
                // runs, so it stays set for the whole save.
                if(isSubmitting || isSubmitting){
                    return;
                }
                isSubmitting = true; //加锁
                saveAll();
                break;
            case R.id.change_btn:
                moveFocusToNext();
                break;
            case R.id.del_button:
               deleteFocusedRow();
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set and the presenter is created before trackEvent runs, because its
        // setup and listeners use both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_product_layout);
        productPresenter = new QuickProductCreator(this, this);
        Intent intent = getIntent();
        productPresenter.init(intent);
        productCode = intent.getStringExtra("ProductCode");
        trackEvent(null);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter once and nulls the field, so a repeated onDestroy does nothing.
        if(productPresenter!=null){
            productPresenter.release();
            productPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Scans rows in order and returns the index of the first row whose code, price or name field
     * has focus, or -1 when none does. Here indexOfChild returns the same value as i.
     */
    public int getFocusedRowIndex(){
        int rowCount = contentLayout.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(i);
            if(rowView.getNumEt().hasFocus()){
                return contentLayout.indexOfChild(rowView);
            }else if(rowView.getPriceEt().hasFocus()){
                return contentLayout.indexOfChild(rowView);
            }else if(rowView.getProductNameEt().hasFocus()){
                return contentLayout.indexOfChild(rowView);
            }
        }
        return -1;
    }

    /**
     * Within a row, focus goes from code to name when the name field is visible, otherwise from
     * code straight to price, and from name to price. From price, it moves to the next row's code
     * field, and on the last row a new row is appended instead. Example: with two rows and focus
     * on row 1's price, a third row is added. When no row has focus, a row is also added.
     */
    public void moveFocusToNext(){
        int rowIndex = getFocusedRowIndex();
        int rowCount = contentLayout.getChildCount();
        if(rowIndex!=-1){
            ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(rowIndex);
            if(rowView.getNumEt().hasFocus()){
                rowView.getNumEt().clearFocus();
                if (rowView.getProductNameEt().getVisibility() == View.VISIBLE)
                    rowView.getProductNameEt().requestFocus();
                else rowView.getPriceEt().requestFocus();
            }
            else if(rowView.getProductNameEt().hasFocus()){
                rowView.getProductNameEt().clearFocus();
                rowView.getPriceEt().requestFocus();
            }
            else{
                if(rowIndex!=(rowCount-1)){
                    ProductRowView nextRowView = (ProductRowView)contentLayout.getChildAt(rowIndex + 1);
                    rowView.getPriceEt().clearFocus();
                    nextRowView.getNumEt().requestFocus();
                }else{
                    addProductRow();
                }
            }
        }else{
            addProductRow();
        }
    }

    /**
     * Removes the row that holds focus, and does nothing when no row has focus.
     */
    public void deleteFocusedRow(){
        int rowIndex = getFocusedRowIndex();
        if(rowIndex!=-1){
            ProductRowView rowView = (ProductRowView) contentLayout.getChildAt(rowIndex);
            contentLayout.removeView(rowView);
            if(rowIndex>0){
                // Only later children shift on removal, so the previous row is still at rowIndex-1
                // and gets focus on its code field. Deleting row 0 moves focus nowhere.
                ProductRowView prevRowView = (ProductRowView) contentLayout.getChildAt(rowIndex-1);
                prevRowView.getNumEt().requestFocus();
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        // Restores a zero bottom margin, undoing onKeyboardHeightChanged.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operatorLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        operatorLayout.requestLayout();
    }
}
