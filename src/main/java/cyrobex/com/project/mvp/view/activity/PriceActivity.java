/*
 * Edits a product's quantity-tiered prices, one PriceItemView row per tier, each holding a minimum
 * quantity, a maximum quantity and a price. onCreate reads the existing "priceBean" list and
 * "productId" from the intent, creates the presenter and calls trackEvent. trackEvent binds the
 * views and either rebuilds the rows from that list or starts with one blank row. The keyboard's
 * change-line key and the add button move focus forward or append rows. Done turns the rows into
 * Product_Prices objects and returns them with setResult, and back compares the rows with the
 * original list before deciding whether to ask for confirmation.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.mvp.presenter.ProductDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.MyKeyboard.MyFixKeyBoard;
import cyrobex.com.project.mvp.view.widget.PriceItemView;

public class PriceActivity extends TitleActivity {
    private LinearLayout detailLayout;
    private ScrollView scrollView;
    private Button addButton;
    private MyFixKeyBoard keyboard;
    private boolean unsaved = false;
    private List<Product_Prices> priceList;
    private String productId;
    private ProductDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // This is an unchecked cast. When the extra is absent, priceList stays null and
            // trackEvent falls back to a single blank row.
            priceList = (List<Product_Prices>) intent.getSerializableExtra("priceBean");
            productId = intent.getStringExtra("productId");
        }
        presenter = new ProductDetailPresenter(this);
        presenter.init(null);
        trackEvent(null);

    }

    /**
     * Restores one saved tier as a row. It scrolls to the bottom and then focuses the quantity
     * field of the row before the new last one.
     */
    public void addPriceRow(long startNum, long endNum, String price) {
        PriceItemView priceItemView = new PriceItemView(this);
        detailLayout.addView(priceItemView);

        priceItemView.setMin(startNum);
        // endNum is a long compared against Integer.MAX_VALUE. A stored end equal to that value is
        // shown as a max of -1 instead of the number.
        if (endNum == Integer.MAX_VALUE) {
            priceItemView.setMax(-1);
        } else {
            priceItemView.setMax(endNum);
        }
        priceItemView.setPricie(price);
        detailLayout.requestLayout();
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        if (detailLayout.getChildCount() > 1) {
            PriceItemView preView = (PriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() - 2);
            ((PriceItemView) preView).focusNum();
        }
    }

    @Override
    public void trackEvent(Object data, String... action) {
        super.trackEvent(data, action);
        initTitleBar10();
        addButton = (Button) findViewById(R.id.add_btn);
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout_view);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        keyboard = (MyFixKeyBoard) findViewById(R.id.myKeyboard);
        addButton.setOnClickListener(this);
        keyboard.setChangeLineListener(this);
        keyboard.setDoneListener(this);

        if (priceList != null && priceList.size() > 0) {
            for (int i = 0; i < priceList.size(); i++) {
                addPriceRow(priceList.get(i).getStartNum(), priceList.get(i).getEndNum(),
                        priceList.get(i).getPrice() + "");
            }
            // The last rebuilt row gets setView with the last entry's start number, the same call
            // addRow uses to initialise a new row.
            PriceItemView priceItemView = (PriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() - 1);
            if (priceItemView != null) {
                priceItemView.setView(priceList.get(priceList.size() - 1).getStartNum());
            }
        } else {
            addRow();
        }

    }

    @Override
    public void trackError(Object data, String... action) {
        super.trackError(data, action);
    }


    public void initTitleBar10() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setRightText("删除");
        setMessageText("商品价格体系");
        setTitleBackground(R.color.color_red);
    }

    /**
     * Moves focus along the rows. With nothing focused, it focuses row 0's quantity. From a
     * quantity field, it moves to the same row's price. From a price field on the last row, it
     * appends a row. From any other price field, it goes to the next row's quantity, or to its
     * price if that next row is the last. For example, with 3 rows, price of row 0 goes to row 1's
     * quantity, and price of row 1 goes to row 2's price.
     */
    public void focusNextRow() {
        int index = getFocusedRowIndex();
        if (index == -1) {
            PriceItemView container0 = (PriceItemView) detailLayout.getChildAt(0);
            container0.focusNum();
        } else {
            final PriceItemView preView = (PriceItemView) detailLayout.getChildAt(index);
            if (preView.isNumFocused()) {
                //有焦点的是左边
                preView.focusPrice();
            } else {
                //有焦点的是右边
                PriceItemView nextView = (PriceItemView) detailLayout.getChildAt(index + 1);
                if (index == detailLayout.getChildCount() - 1) {
                    //最后一个新建项
                    addRow();
                } else {
                    //下一项的左边
                    index += 1;
                    if (index == detailLayout.getChildCount() - 1) {
                        //最后一个新建项
                        nextView.focusPrice();
                    } else {
                        //下一项的左边
                        nextView.focusNum();
                    }
                }
            }
        }
    }

    /**
     * Returns the first row whose quantity or price input has focus, or -1 if none does.
     */
    public int getFocusedRowIndex() {
        for (int i = 0; i < detailLayout.getChildCount(); i++) {
            PriceItemView view = (PriceItemView) detailLayout.getChildAt(i);
            if (view.isAnyInputFocused()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decides whether there are unsaved edits. With an original list, a different row count counts
     * as edited. With the same count, a row counts as edited if its price differs, an empty price
     * being read as 0, or if its max differs on any row but the last. For example, original ends
     * [10, 20] and row 0 changed to 15 counts as edited. Without an original list, only a first
     * row with max > 0 or price > 0 counts. The positive dialog callback does nothing, so only the
     * negative callback finishes.
     */
    public void confirmExit() {
        boolean bol = false;
        if (priceList != null && priceList.size() != 0) {
            if (detailLayout.getChildCount() == priceList.size()) {
                for (int i = 0; i < detailLayout.getChildCount(); i++) {
                    Product_Prices prices = priceList.get(i);

                    PriceItemView priceItemView = (PriceItemView) detailLayout.getChildAt(i);
                    String priceStr = priceItemView.getPrice();
                    if (TextUtils.isEmpty(priceStr)) {
                        priceStr = "0";
                    }
                    // Non-numeric text in the price field makes parseDouble throw
                    // NumberFormatException.
                    double price = Double.parseDouble(priceStr);
                    if (prices.getEndNum() != priceItemView.getMaxNum() && i != detailLayout.getChildCount() - 1
                            || price != prices.getPrice()) {
                        //编辑过
                        bol = true;
                        break;
                    }

                }
            } else {
                bol = true;
            }
        } else {
            if (detailLayout.getChildCount() > 0) {
                PriceItemView priceItemView = (PriceItemView) detailLayout.getChildAt(0);
                String firstPrice = priceItemView.getPrice();
                if (priceItemView.getMaxNum() > 0
                        || !TextUtils.isEmpty(firstPrice) && Double.parseDouble(firstPrice) > 0) {
                    bol = true;
                }
            }
        }
        if (bol) {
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
        } else {
            finish();
        }

    }


    /**
     * Appends a row whose start follows the previous tier. The first row starts at 1. If the
     * previous row has no max yet (0), its max is set to its own min and the new row starts one
     * above. For example, a previous row of min 11, max 0 becomes 11–11 and the new row starts at
     * 12. Otherwise the new row starts at the previous max + 1, so 1–10 gives a new start of 11.
     */
    public void addRow() {

        final PriceItemView priceItemView = new PriceItemView(this);
        detailLayout.addView(priceItemView);
        if (detailLayout.getChildCount() == 1) {
            priceItemView.setView(1);
        } else {
            PriceItemView preView = (PriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() - 2);
            preView.setView(preView.getMin());
            if (preView.getMaxNum() == 0) {
                //设置值
                preView.setMax(preView.getMin());
                priceItemView.setView(preView.getMin() + 1);
            } else {
                priceItemView.setView(preView.getMaxNum() + 1);
            }
        }

        detailLayout.requestLayout();
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        if (detailLayout.getChildCount() > 1) {
            PriceItemView preView = (PriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() - 2);
            ((PriceItemView) preView).focusNum();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button skips super.onClick so that confirmExit alone decides whether to leave.
        if (view.getId() != R.id.commomtitle_back_tv) {
            super.onClick(view);
        }
        switch (view.getId()) {
            case R.id.commomtitle_back_tv:
                confirmExit();
                break;
            case R.id.commomtitle_right_tv:
                // The title's right text clears every row. The next add click then finds no row
                // and calls addRow, which starts again at 1.
                detailLayout.removeAllViews();
                detailLayout.requestLayout();
                break;
            case R.id.change_line_btn:
            // The row checked is the second-to-last one, or row 0 when there are fewer than two
            // rows. With no rows, a row is added. If the checked row's max is 0, a toast asks for
            // the maximum quantity and focus stays put. Otherwise focus advances.
            case R.id.add_btn: {
                PriceItemView priceItemView = null;
                if (detailLayout.getChildCount() > 1) {
                    priceItemView = (PriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() - 2);
                } else {
                    priceItemView = (PriceItemView) detailLayout.getChildAt(0);
                }

                if (priceItemView == null) {
                    addRow();
                    return;
                }
                if (priceItemView != null && priceItemView.getMaxNum() == 0) {
                    showToast("请输入当前价格最大件数");
                    return;
                }
                focusNextRow();
                break;
            }
            case R.id.done_tv: {
                // Builds one Product_Prices per row, stamping each with the product id and the
                // current time as its version. An empty price on any row shows a toast and returns
                // without setting a result.
                List<Product_Prices> priceBeans = new ArrayList<>();
                for (int i = 0; i < detailLayout.getChildCount(); i++) {
                    Product_Prices bean = presenter.createPrice();
                    bean.setProductId(productId);
                    bean.setVersion(System.currentTimeMillis());
                    PriceItemView priceItemView = (PriceItemView) detailLayout.getChildAt(i);
                    bean.setStartNum(priceItemView.getMin());
                    bean.setEndNum(priceItemView.getMaxNum());
                    // The last row, and any row with no max entered, is saved with an end of
                    // 10000. For example, rows 1–10 and 11–0 are saved as 1–10 and 11–10000.
                    if (i == detailLayout.getChildCount() - 1 || priceItemView.getMaxNum() == 0) {
                        bean.setEndNum(10000);
                    }
                    if (TextUtils.isEmpty(priceItemView.getPrice())) {
                        showToast("价格不能为空");
                        return;
                    }
                    bean.setPrice(Double.parseDouble(priceItemView.getPrice()));
                    priceBeans.add(bean);
                }

                Intent requirePriceIntent = new Intent();
                requirePriceIntent.putExtra("priceBean", (Serializable) priceBeans);
                requirePriceIntent.putExtra("isDeal", true);
                requirePriceIntent.putExtra("clickFinish", "1");
                setResult(RESULT_OK, requirePriceIntent);

                finish();
                break;
            }

        }


    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
