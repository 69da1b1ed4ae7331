/*
 * Lets the user look up a product by code, shows one editable stock row per colour and size, and
 * saves the differences as a stock receipt. Typing a code starts a background lookup whose result
 * comes back through onMainMessage as 0x01 or 0x02. A found product starts a second background
 * load of total stock, stored stocks, sizes and colours, which comes back as 0x03. Every lookup
 * bumps searchSeq and each reply carries the number it started with, so replies from older lookups
 * are dropped. Editing a row rebuilds the changes list of deltas, which 0x04 renders and the Save
 * button persists.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.presenter.ProductAttributePresenter;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.model.ProductStockModel;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.AdjustDetailItem;
import cyrobex.com.project.mvp.view.widget.AdjustStockItem;
import cyrobex.com.project.mvp.view.widget.ClearEditText;
import cyrobex.com.project.mvp.view.widget.ColorSizeDialog;

/**
 * Description: 店铺调整
 */
public class AdjustStockActivity extends TitleActivity {

    private ClearEditText codeEditText;
    private View adjustMsgLayout;
    private View productMsgLayout;
    private TextView stockNumText;
    private TextView afterTotalText;
    private TextView productNameText;
    private TextView productCodeText;
    private LinearLayout adjustDetailLayout;
    /**
     * Pending adjustments as "colour--size--delta" strings, rebuilt from scratch on each row edit.
     * Both the detail list and Save split them on "--" and read parts 0, 1 and 2, so colours and
     * sizes are expected not to contain "--".
     */
    private List<String> changes = new ArrayList<>();
    private TextView noProductMsgText;
    private ImageView addImage;
    private ColorSizeDialog colorSizeDialog;
    private ScrollView operatorScroll;
    private LinearLayout operatorLayout;
    private StockPresenter stockDao;
    private ProductAttributePresenter productDao;
    /**
     * Counter of product lookups, incremented by searchProduct and compared with the number
     * carried in each reply so that only the latest lookup updates the screen.
     */
    private int searchSeq;

    /**
     * Product found by the latest lookup, or null after the code was edited or when nothing
     * matched; Save and the add button both check it.
     */
    Base_Products currentProduct = null;
    /**
     * Stock rows stored for the current product, set by message 0x03 and used as the baseline that
     * row edits are compared against.
     */
    private List<Product_Stock> stocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust_stock_layout);

        productDao = new ProductAttributePresenter();
        stockDao = new StockPresenter();

        trackEvent(null);

        // trackEvent has already attached the text listener, so setting the code from the extra
        // immediately runs afterTextChanged and starts a lookup.
        Intent it = getIntent();
        if (it != null) {
            String productCode = it.getStringExtra("productCode");
            if (!TextUtils.isEmpty(productCode)) {
                codeEditText.setText(productCode);
                codeEditText.setSelection(codeEditText.getText().length());
            }
        }
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            case 0x01:
                // Drop results from a lookup that a later edit of the code has superseded.
                if (msg.arg1 != searchSeq) {
                    break;
                }
                showProduct((Base_Products) msg.obj);
                break;
            case 0x02:
                if (msg.arg1 != searchSeq) {
                    break;
                }
                showProduct(null);
                break;
            case 0x03:
                // For 0x03 the sequence number travels in arg2, because arg1 holds the original
                // total stock.
                if (msg.arg2 != searchSeq) {
                    break;
                }
                stockNumText.setText(msg.arg1 + "");// 原始总库存
                if (msg.obj != null) {
                    ProductStockModel model = (ProductStockModel) msg.obj;
                    stocks = model.getStocks();
                    List<String> colors = model.getColors();
                    List<String> sizes = model.getSizes();

                    // One row for every colour and size pair; e.g. 2 colours and 3 sizes give 6
                    // rows, each starting at the stored stock for its pair.
                    for (String color : colors) {
                        for (String size : sizes) {
                            Product_Stock sk = new Product_Stock();
                            sk.setColor(color);
                            sk.setSize(size);

                            // 查找已有库存
                            for (Product_Stock s : stocks) {
                                if (s.getSize().equals(sk.getSize()) && s.getColor().equals(sk.getColor())) {
                                    sk.setStock(s.getStock());
                                    break;
                                } else {
                                    sk.setStock(0);
                                }
                            }
                            addStockItem(sk);
                        }
                    }
                }
                break;
            case 0x04:
                // The detail list is rebuilt from scratch each time, because the changes list has
                // just been recomputed in full.
                adjustDetailLayout.removeAllViews();
                adjustDetailLayout.requestLayout();
                showAdjustDetails();
                break;
        }
    }

    @Override
    public void trackEvent(Object object, String... args) {
        super.trackEvent(object, args);
        setupToolbar();

        codeEditText = (ClearEditText) findViewById(R.id.product_code_et);
        productMsgLayout = findViewById(R.id.product_msg_ll);
        stockNumText = (TextView) findViewById(R.id.stock_num_tv);
        operatorLayout = (LinearLayout) findViewById(R.id.operator_view);
        addImage = (ImageView) findViewById(R.id.add_iv);
        adjustDetailLayout = (LinearLayout) findViewById(R.id.adjust_detail_ll);
        adjustMsgLayout = findViewById(R.id.adjust_msg_ll);
        productCodeText = (TextView) findViewById(R.id.product_code_tv);
        afterTotalText = (TextView) findViewById(R.id.after_total_tv);
        noProductMsgText = (TextView) findViewById(R.id.no_product_msg_tv);
        productNameText = (TextView) findViewById(R.id.product_name_tv);
        operatorScroll = (ScrollView) findViewById(R.id.operator_scroll);

        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the code discards the previous product, its rows, its adjustments
                // and the summary before a new lookup, so old rows cannot be saved under a
                // different product.
                currentProduct = null;
                operatorLayout.removeAllViews();
                operatorLayout.requestLayout();
                adjustDetailLayout.removeAllViews();
                adjustDetailLayout.requestLayout();
                adjustMsgLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString())) {
                    // 隐藏非正常显示
                    noProductMsgText.setVisibility(View.GONE);
                    productMsgLayout.setVisibility(View.INVISIBLE);
                    addImage.setVisibility(View.GONE);
                } else {
                    searchProduct(s.toString());
                }
            }
        });

        addImage.setOnClickListener(this);
    }

    /**
     * 开启线程查询商品信息
     */
    public void searchProduct(final String code) {
        // The pre-increment makes this lookup the newest one; the value travels in arg1 so
        // onMainMessage can ignore replies from earlier calls.
        final int seq = ++searchSeq;
        // The presenter is copied into a local, so the thread reads a fixed reference rather than
        // the field that onDestroy sets to null.
        final ProductAttributePresenter productDao = this.productDao;
        new Thread() {
            @Override
            public void run() {
                super.run();
                Base_Products product = productDao.findProductByCode(code);
                Message m = Message.obtain();
                m.obj = product;
                m.arg1 = seq;
                if (product != null) {
                    m.what = 0x01;
                } else {
                    m.what = 0x02;
                }
                postToMain(m);
            }
        }.start();
    }

    /**
     * 添加一行
     */
    public synchronized void addStockRow(final String color, final String size, final int stock) {
        // Rows are appended to operatorLayout; the change scan and the duplicate check both cast
        // every child of that layout to AdjustStockItem.
        AdjustStockItem item = new AdjustStockItem(this, color, size, stock);
        operatorLayout.addView(item);
        item.updateBackground();
        item.setStockChangedListener(new AdjustStockItem.StockChangedListener() {
            @Override
            public void onStockChanged() {
                // View.post runs the recalculation on the UI thread after the current edit event
                // has finished.
                operatorLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        // The list is rebuilt from every row on each edit, so it holds the current
                        // differences rather than a history of edits.
                        changes.clear();
                        for (int i = 0; i < operatorLayout.getChildCount(); i++) {
                            AdjustStockItem item = (AdjustStockItem) operatorLayout.getChildAt(i);
                            // With no stored stock, any non-zero row counts with its whole value.
                            if (stocks == null || stocks.size() == 0) {
                                if (item.getNum() != 0)
                                    changes.add(item.getColor() + "--" + item.getSize() + "--" + item.getNum());
                            } else {
                                boolean isNew = true;
                                for (int j = 0; j < stocks.size(); j++) {
                                    Product_Stock st = stocks.get(j);
                                    if (item.getSize().equals(st.getSize()) && item.getColor().equals(st.getColor())) {
                                        isNew = false;
                                        // A known pair records the difference from stored stock;
                                        // e.g. stored 5 and row 8 give "red--M--3", and row 2
                                        // gives "red--M---3", which still splits into red, M and
                                        // -3.
                                        if (item.getNum() != st.getStock()) {
                                            changes.add(item.getColor() + "--" + item.getSize() + "--" + (item.getNum() - st.getStock()));
                                        }
                                        break;
                                    }
                                }
                                // A pair missing from the stored stock is new and is recorded with
                                // its whole count, but only when that count is non-zero.
                                if (isNew && item.getNum() != 0) {
                                    changes.add(item.getColor() + "--" + item.getSize() + "--" + item.getNum());
                                }
                            }
                        }
                        // changes is never null here, so 0x04 is posted after every edit,
                        // including when the list ends up empty and the summary has to be hidden.
                        if (changes != null) {
                            postEmptyToMain(0x04);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null product shows the not-found message; otherwise the name and code are shown and a
     * background load of the product's stock data starts, delivered as 0x03 tagged with the
     * current searchSeq.
     */
    public void showProduct(final Base_Products product) {
        if (product != null) {
            currentProduct = product;
            // 隐藏非正常显示
            noProductMsgText.setVisibility(View.GONE);
            productMsgLayout.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.VISIBLE);

            productNameText.setText(product.getGoodName());
            productCodeText.setText(product.getProductCode());
            // Read before the thread starts, so the reply is tied to the lookup that found this
            // product.
            final int seq = searchSeq;
            final StockPresenter stockDao = this.stockDao;
            final ProductAttributePresenter productDao = this.productDao;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (stockDao == null) {// 界面已关闭
                        return;
                    }
                    // The total goes into arg1 and becomes the baseline shown in stockNumText,
                    // from which the adjusted total is later computed.
                    int stockNum = stockDao.sumStock(product.getMyId());
                    ProductStockModel model = new ProductStockModel();
                    model.setStocks(stockDao.findStocks(product.getMyId()));
                    model.setSizes(productDao.loadSizes(product.getMyId()));
                    model.setColors(productDao.loadColors(product.getMyId()));
                    Message m = Message.obtain();
                    m.arg1 = stockNum;
                    m.arg2 = seq;
                    m.obj = model;
                    m.what = 0x03;
                    postToMain(m);
                }
            }.start();
        } else {
            noProductMsgText.setVisibility(View.VISIBLE);
            productMsgLayout.setVisibility(View.GONE);
            addImage.setVisibility(View.GONE);
        }
    }

    // 添加一行
    public void addStockItem(Product_Stock stock) {
        addStockRow(stock.getColor(), stock.getSize(), stock.getStock());
    }

    public void setupToolbar() {
        initTitleBar();
        // The right-hand text acts as the Save button and is handled in onClick under
        // commomtitle_right_tv.
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("库存调整");
        setRightText("保存");
        setTitleBackground(R.color.color_red);
    }

    /**
     * 统计修改记录
     */
    public void showAdjustDetails() {
        // The running total starts from the original stock text and adds each delta; e.g. total 20
        // with changes +3 and -2 ends at 21 in afterTotalText. An unparsable total or delta counts
        // as 0.
        if (changes != null && changes.size() > 0) {
            adjustMsgLayout.setVisibility(View.VISIBLE);
            int currentNum = 0;
            try {
                currentNum = Integer.parseInt(stockNumText.getText().toString());
            } catch (Exception e) {
                // ignore
            }
            for (int i = 0; i < changes.size(); i++) {
                String str = changes.get(i);
                String[] s = str.split("--");
                int change = 0;
                try {
                    change = Integer.parseInt(s[2]);
                } catch (Exception e) {
                    // ignore
                }
                currentNum += change;
                AdjustDetailItem item = new AdjustDetailItem(this, s[0], s[1], change);
                adjustDetailLayout.addView(item);
                afterTotalText.setText(currentNum + "");
                adjustDetailLayout.requestLayout();
            }
        } else {
            // An empty changes list clears and hides the summary, so setting every row back to its
            // stored value hides the summary again.
            adjustDetailLayout.removeAllViews();
            adjustDetailLayout.requestLayout();
            adjustMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:
                if (currentProduct != null) {// 保存库存调整
                    // Save needs at least one recorded difference.
                    if (changes.size() == 0) {
                        showToast("请先调整库存，再点保存");
                        return;
                    }
                    // Each saved Product_Stock carries the delta, not the new absolute stock, and
                    // all of them go into one receipt with the "店铺调整" label.
                    List<Product_Stock> stocks = new ArrayList<>();
                    for (String change : changes) {// 重新赋值
                        String[] arrays = change.split("--");
                        Product_Stock stock = new Product_Stock();
                        stock.setColor(arrays[0]);
                        stock.setSize(arrays[1]);
                        stock.setStock(Integer.parseInt(arrays[2]));
                        stocks.add(stock);
                    }
                    stockDao.saveStockReceipt(this, currentProduct, "店铺调整", "", "", stocks);
                    // The new total is copied into the original-total field, and the
                    // "refresh_stock_list" broadcast asks its receivers to reload before this
                    // screen closes.
                    stockNumText.setText(afterTotalText.getText());// 重新统计一次库存
                    showToast("库存调整成功");
                    sendBroadcast(new Intent("refresh_stock_list"));
                    finish();
                } else {
                    showToast("未查询到有效商品");
                }
                break;
            case R.id.add_iv:// 添加新颜色
                colorSizeDialog = new ColorSizeDialog(this);
                // Without a product, the size options and the saved variants use an empty id.
                String productId = "";
                if (currentProduct != null) {
                    productId = currentProduct.getMyId();
                }
                final String finalProductId = productId;
                colorSizeDialog.setup(this, productDao.loadSizeOptions(productId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String color = colorSizeDialog.getInput();
                        if (TextUtils.isEmpty(color)) {
                            colorSizeDialog.showError("颜色不能为空");
                        } else {
                            // sizes是颜色新增尺寸
                            List<String> sizes = colorSizeDialog.getSelectedItems();
                            if (sizes == null || sizes.size() == 0) {
                                colorSizeDialog.showError("您还未选择尺寸");
                            } else {
                                // 校验颜色+尺寸是否已存在
                                for (int i = 0; i < operatorLayout.getChildCount(); i++) {
                                    AdjustStockItem item = (AdjustStockItem) operatorLayout.getChildAt(i);
                                    if (sizes.contains(item.getSize()) && color.equals(item.getColor())) {
                                        colorSizeDialog.showError(color + "+" + item.getSize() + "已存在,请重新选择");
                                        return;
                                    }
                                }

                                // 添加颜色+尺寸布局
                                for (int i = 0; i < colorSizeDialog.getSelectedItems().size(); i++) {
                                    // New rows start at 0, so they add no change until the user
                                    // enters a count.
                                    addStockRow(colorSizeDialog.getInput(), colorSizeDialog.getSelectedItems().get(i), 0);
                                    // 保存新增的颜色+尺寸属性
                                    productDao.saveVariants(colorSizeDialog.getContext(),
                                            finalProductId, colorSizeDialog.getInput(),
                                            colorSizeDialog.getSelectedItems());
                                }

                                // 延时滑动到最底部
                                new Handler().postDelayed(new Runnable() {
                                    // The 150 ms delay gives the new rows time to be laid out
                                    // before scrolling to the bottom.
                                    public void run() {
                                        // 点击"+"按钮: 添加新颜色, 动态滚动底部距离
                                        operatorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }, 150);

                                // 关闭弹框
                                colorSizeDialog.dismiss();
                            }
                        }
                    }
                });
                colorSizeDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the presenters ends this screen's use of them; threads already
        // running keep their own local copies.
        if (productDao != null) {
            productDao.release();
            productDao = null;
        }

        if (stockDao != null) {
            stockDao.release();
            stockDao = null;
        }
        super.onDestroy();
    }
}
