/*
 * Stock-entry screen: a supplier header above a growing list of ProductAddItemView rows, each with
 * a product-code input. onCreate reads "ProductCode" and "Supplier" from the intent, creates the
 * StockEntryPresenter and initialises it. The views are bound only when trackEvent runs, which
 * this class never calls itself. Through the ProductItemView interface, the presenter reads rows
 * with getItemView and getPosition and shows supplier details with showName and showQuantity.
 * Supplier choice goes through SupplierChooseActivity, and result codes 101 and 102 come back to
 * onActivityResult.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.mvp.presenter.StockEntryPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.ProductItemView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.ProductAddItemView;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * 商品入库
 */
public class ProductAddActivity extends TitleActivity implements ProductItemView {


    private TextView supplierNameTv, phoneTv;
    private LinearLayout rowContainer, supplierLayout;
    private Button changeBtn,
            finishBtn;
    private View operatorLayout, bottomLayout;
    private ScrollView scrollLayout;
    private String productCode;
    private StockEntryPresenter presenter;
    private boolean keyboardOpen = false;

    @Override
    public void trackEvent(Object data, String... action) {
        super.trackEvent(data, action);
        supplierNameTv = (TextView) findViewById(R.id.tv_supplier_name);
        phoneTv = (TextView) findViewById(R.id.tv_name_phone);
        rowContainer = (LinearLayout) findViewById(R.id.content_layout);
        supplierLayout = (LinearLayout) findViewById(R.id.ll_supplier);
        changeBtn = (Button) findViewById(R.id.change_btn);
        finishBtn = (Button) findViewById(R.id.finish_button);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        operatorLayout = findViewById(R.id.operator_ll);
        bottomLayout = findViewById(R.id.bottom_ll);
        supplierLayout.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        initTitleBar13();
        addKeyboardListener();
        addRow();
        // trackEvent always adds one row first, so child 0 exists and can be filled with a code
        // that came with the intent.
        ProductAddItemView firstItem = (ProductAddItemView) rowContainer.getChildAt(0);
        if (productCode != null && productCode != "") {
            ((EditText) firstItem.findViewById(R.id.et_productcode)).setText(productCode);
        }
    }

    @Override
    public void showName(String name) {
        supplierNameTv.setText(name);
    }

    @Override
    public void showQuantity(String name) {
        phoneTv.setText(name);
    }


    /**
     * The keyboard height becomes the bottom margin of the bottom bar, lifting it above the
     * keyboard. onKeyboardHidden sets it back to 0. The cast requires the bar to sit inside a
     * RelativeLayout.
     */
    @Override
    public void onKeyboardHeightChanged(int height) {
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.setMargins(0, 0, 0, height);
        bottomLayout.requestLayout();

    }

    /**
     * Returns null for an index outside the current rows.
     */
    @Override
    public View getItemView(int index) {
        return rowContainer.getChildAt(index);
    }


    public void initTitleBar13() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightText("删除");
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setLeftText("");
        setMessageText("商品入库");
        setTitleBackground(R.color.color_red);
    }


    /**
     * Appends a row, scrolls to it and focuses its code input. The row's add-product button opens
     * QuickNewProductActivity with whatever code is typed in that row. Its delete button removes
     * that specific row.
     */
    public void addRow() {
        final ProductAddItemView itemView = new ProductAddItemView(this);
        rowContainer.addView(itemView);
        rowContainer.requestLayout();
        scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
        if (keyboardOpen) {
            // A fixed 280 dp stands in for the keyboard height when the keyboard is already open.
            onKeyboardHeightChanged(ScreenUtils.dpToPx(this, 280));
        }
        itemView.getBtn_addproduct().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductAddActivity.this, QuickNewProductActivity.class);
                intent.putExtra("ProductCode", itemView.getProductCode());  //输入的条码
                startActivity(intent);
            }


        });

        itemView.getBtn_delete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowContainer.removeView(itemView);
            }
        });
        itemView.focusProductCode();
    }

    /**
     * Returns the number of rows, not a position, and 0 before the container is bound.
     */
    @Override
    public int getPosition() {
        return rowContainer != null ? rowContainer.getChildCount() : 0;
    }

    /**
     * With no rows, or a single row with an empty code, it finishes at once. Any other state shows
     * the confirmation dialog, where only the negative callback finishes.
     */
    public void confirmExit() {
        if (rowContainer.getChildCount() > 0) {
            if (rowContainer.getChildCount() == 1) {
                ProductAddItemView firstChild = (ProductAddItemView) rowContainer.getChildAt(0);
                if (TextUtils.isEmpty(firstChild.getProductCode())) {
                    finish();
                } else {
                    new ConfirmDialogBuilder(this, "你有未保存的信息，确认退出吗？",
                            "提示",
                            "取消", "确定")
                            .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onPositiveClick(View view, DialogInterface dialog, int which) {

                                }

                                @Override
                                public void onNegativeClick(View view, DialogInterface dialog, int which) {
                                    finish();
                                }

                            })
                            .show2();
                }
            } else {
                new ConfirmDialogBuilder(this, "你有未保存的信息，确认退出吗？",
                        "提示",
                        "取消", "确定")
                        .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                            @Override
                            public void onPositiveClick(View view, DialogInterface dialog, int which) {

                            }

                            @Override
                            public void onNegativeClick(View view, DialogInterface dialog, int which) {
                                finish();
                            }

                        })
                        .show2();
            }
        } else {
            finish();
        }
    }


    /**
     * 返回焦点所在行, 没有焦点返回-1;
     */
    public int getFocusedRowIndex() {
        int rowCount = getPosition();
        for (int i = 0; i < rowCount; i++) {
            ProductAddItemView itemView = (ProductAddItemView) rowContainer.getChildAt(i);
            // Only the product-code input counts as focus. indexOfChild returns the same value as
            // i here.
            if (itemView.getEt_productcode().hasFocus()) {
                return rowContainer.indexOfChild(itemView);
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. Code 101 needs a non-null data intent
        // carrying "Supplier", and code 102 closes this screen too.
        switch (resultCode) {
            case 101:
                Base_Suppliers result = (Base_Suppliers) data.getSerializableExtra("Supplier");
                //设置供货商名称号码
                presenter.setSupplier(result);
                presenter.loadSupplier();
                break;
            case 102:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The back button bypasses super.onClick so that confirmExit handles it.
        if (v.getId() != R.id.commomtitle_back_tv) {
            super.onClick(v);
        }
        switch (v.getId()) {
            case R.id.ll_supplier:
                Intent intent = new Intent(this, SupplierChooseActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.finish_button:
                presenter.onSaveClick();
                break;
            // The change button and the title's right text act on the row whose code input has
            // focus.
            case R.id.change_btn:
                focusNextRow();
                break;
            case R.id.commomtitle_back_tv:
                confirmExit();
                break;
            case R.id.commomtitle_right_tv:
                removeFocusedRow();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);

        presenter = new StockEntryPresenter(this, this);
        Intent intent = getIntent();
        //1.得到商品条码
        productCode = intent.getStringExtra("ProductCode");
        //2.得到供货商
        Base_Suppliers suppliers = (Base_Suppliers) intent.getSerializableExtra("Supplier");
        if (suppliers != null) {
            presenter.setSupplier(suppliers);
        }
        presenter.init(intent);
    }

    // If no row is focused or the focused row is the last one, a row is added;
    // otherwise the next row gets the focus.

    public void focusNextRow() {
        // For example, with 3 rows and focus on row 2, --count makes count 2, which matches index,
        // so a row is added. With focus on row 0, row 1's code input gets focus.
        int index = getFocusedRowIndex();
        int count = getPosition();
        if (index != -1) {
            if (index == --count) {
                addRow();
            } else {
                ((ProductAddItemView) rowContainer.getChildAt(++index)).getEt_productcode().requestFocus();
            }
        } else {
            addRow();
        }
    }


    /**
     * Does nothing when no code input has focus. After removing the row, focus moves to the row
     * above; removing row 0 leaves no row focused.
     */
    public void removeFocusedRow() {
        int index = getFocusedRowIndex();
        if (index != -1) {
            ProductAddItemView itemView = (ProductAddItemView) rowContainer.getChildAt(index);
            rowContainer.removeView(itemView);
            if (index > 0) {
                ((ProductAddItemView) rowContainer.getChildAt(index - 1)).getEt_productcode().requestFocus();
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.setMargins(0, 0, 0, 0);
        bottomLayout.requestLayout();

    }
}
