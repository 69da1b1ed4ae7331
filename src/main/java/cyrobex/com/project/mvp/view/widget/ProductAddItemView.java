/*
 * One product row in a stock-adjustment list. The user types a product code; the row looks it up
 * on a worker thread, then loads the product's total stock, colors and sizes, and shows one
 * AdjustStockItem per color and size pair. Worker threads touch no views: they post results to
 * messageHandler, tagging each reply with the code it was queried for, and replies whose code
 * differs from lastCode are dropped. After each stock row edit, the difference from the loaded
 * stock records is rebuilt into pendingChanges and summed into stockTv. The add icon opens a
 * ColorSizeDialog for adding new color and size rows.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.presenter.ProductAttributePresenter;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.model.ProductStockModel;
import cyrobex.com.project.mvp.view.widget.MyKeyboard.ShuffleKeyboardEditText;

/**
 * 商品添加item view
 */
public class ProductAddItemView extends LinearLayout implements View.OnClickListener {
    private EditText productCodeEt; // 商品编号输入框
    private TextView productNameTv; // 商品名称文本框
    private TextView stockTv;
    private Button addProductBtn; // 独立添加商品按钮
    private Button deleteBtn; // 删除该商品按钮
    private TextView errorMsgTv; // 错误文本
    private LinearLayout countLayout;
    private LinearLayout threeItemLayout; // 编号名称库存容器
    private TextView oldStockTv; // 原始库存


    private ImageView addIv; // 添加商品图标

    private LinearLayout containerView; // 存放color size stock容器

    /**
     * Baseline stock records used to turn row counts into deltas; while null or empty, each row's
     * full count is treated as a change.
     */
    private List<Product_Stock> stocks;

    /**
     * 商品
     */
    Base_Products productBean = null;
    /**
     * Holds "color--size--delta" strings. It is cleared and rebuilt after each row edit and read
     * back by updateTotalStock.
     */
    private List<String> pendingChanges = new ArrayList<>(); // 待改变的属性, 颜色, 尺寸, 库存
    private ColorSizeDialog sizePicker;

    private Handler handler = new Handler();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so the view
     * must be built on the main thread for handleMessage to update widgets safely.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: // 查询到商品
                    // Drops replies for a code the user has since replaced.
                    if (!TextUtils.equals(msg.getData().getString("code"), lastCode)) break;
                    showProduct(true, (Base_Products) msg.obj);

                    break;
                case 2: // 查询商品不存在
                    if (!TextUtils.equals(msg.getData().getString("code"), lastCode)) break;
                    showProduct(false, null);
                    break;
                case 3: // 有编号并加载查询
                    // Starts a lookup for the code carried in msg.obj; no stale check is needed
                    // because loadProduct sets lastCode itself.
                    loadProduct(msg.obj.toString());
                    break;
                case 4:// 查询库存, 尺寸, 颜色
                    if (!TextUtils.equals(msg.getData().getString("code"), lastCode)) break;
                    // arg1 carries the total from sumStock.
                    oldStockTv.setText(msg.arg1 + "件");
                    if (msg.obj != null) {
                        ProductStockModel info = (ProductStockModel) msg.obj;
                        stocks = info.getStocks();

                        // Builds the full color-by-size grid in color-major order; two colors and
                        // three sizes give six rows. Each row starts from a new Product_Stock that
                        // has only its color and size set.
                        for (String color : info.getColors()) {
                            for (String size : info.getSizes()) {
                                Product_Stock stock = new Product_Stock();
                                stock.setColor(color);
                                stock.setSize(size);
                                addStockRow(stock);
                            }
                        }
                    }
                    break;
                case 5:
                    // Sent after pendingChanges is rebuilt, so the total is computed from the
                    // fresh list.
                    updateTotalStock();
                    break;
            }
        }
    };
    private StockPresenter stockRepo;
    private ProductAttributePresenter productRepo;

    public ProductAddItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.product_add_list_item, this);
        initViews();
    }

    public void initViews() {
        productRepo = new ProductAttributePresenter();
        stockRepo = new StockPresenter();
        productCodeEt = (EditText) findViewById(R.id.et_productcode);
        productNameTv = (TextView) findViewById(R.id.tv_productname);
        stockTv = (TextView) findViewById(R.id.et_stock);
        addProductBtn = (Button) findViewById(R.id.btn_addproduct);
        deleteBtn = (Button) findViewById(R.id.btn_delete);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        threeItemLayout = (LinearLayout) findViewById(R.id.ll_three);
        oldStockTv = (TextView) findViewById(R.id.tv_oldstock);
        addIv = (ImageView) findViewById(R.id.add_iv);
        errorMsgTv = (TextView) findViewById(R.id.error_msg_tv);
        containerView = (LinearLayout) findViewById(R.id.container_view);

        productCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit to the code drops the current product and its stock rows before a new
                // lookup, so rows never outlive the code they were loaded for.
                productBean = null;

                containerView.removeAllViews();
                containerView.requestLayout();
                addIv.setVisibility(INVISIBLE);
                if (!TextUtils.isEmpty(s.toString())) {
                    // lastCode is set before the lookup so that replies for older codes fail the
                    // check in messageHandler.
                    lastCode = s.toString();

                    loadProduct(lastCode);
                } else {
                    // An empty code returns the row to its blank state, with the labels visible
                    // and their text cleared.
                    oldStockTv.setVisibility(VISIBLE);
                    addIv.setVisibility(VISIBLE);
                    productNameTv.setVisibility(VISIBLE);
                    threeItemLayout.setVisibility(GONE);
                    stockTv.setVisibility(VISIBLE);

                    productNameTv.setText("");
                    oldStockTv.setText("");
                    stockTv.setText("");
                }
                productCodeEt.setSelection(productCodeEt.getText().toString().length());
            }
        });

        addIv.setOnClickListener(this);
    }

    private Runnable searchTask = new Runnable() {
        // Repeats the lookup for whatever lastCode holds when it runs.
        @Override
        public void run() {
            loadProduct(lastCode);// 查询
        }
    };

    private String lastCode;


    /**
     * 加载商品
     *
     * @param pcode
     */
    public void loadProduct(final String pcode) {
        // Every call starts its own thread, so overlapping lookups can finish out of order; the
        // code stored in each reply's data bundle lets messageHandler ignore all but the latest. A
        // found product arrives as what 1 with the bean in obj; a missing one arrives as what 2.
        lastCode = pcode;
        new Thread() {
            @Override
            public void run() {
                super.run();
                Base_Products bean = productRepo.findProductByCode(pcode);

                Message msg = Message.obtain();
                msg.obj = bean;
                msg.getData().putString("code", pcode);
                if (bean != null) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                messageHandler.sendMessage(msg);
            }
        }.start();

    }

    public void updateTotalStock() {
        int num = 0;

        if (pendingChanges != null && pendingChanges.size() > 0) {
            for (int i = 0; i < pendingChanges.size(); i++) {
                // Splits each entry on "--" and adds the third part as an int; an unparsable part
                // adds 0. Example: "Red--M--3" and "Blue--L---2" split into deltas 3 and -2, so
                // the label shows "1件". A color or size containing "--" would shift the parts.
                String[] numbers = pendingChanges.get(i).split("--");
                int number = 0;
                try {
                    number = Integer.parseInt(numbers[2]);
                } catch (Exception e) {
                }
                num += number;
            }
        }
        stockTv.setText(num + "件");
    }

    /**
     * 添加库存行
     *
     * @param size
     * @param color
     */
    public synchronized void addStockRow(String color, String size, int stock) {

        // Each row gets a red highlight and a listener; the recompute is posted through handler so
        // it runs later on the main thread instead of inside the row's own callback.
        final AdjustStockItem item = new AdjustStockItem(getContext(), color, size, stock);
        containerView.addView(item);
        item.setBg(R.color.color_red_min);
        item.setStockChangedListener(new AdjustStockItem.StockChangedListener() {
            @Override
            public void onStockChanged() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingChanges.clear();
                        for (int i = 0; i < containerView.getChildCount(); i++) {
                            AdjustStockItem adjustItem = (AdjustStockItem) containerView.getChildAt(i);

                            // Without a baseline, each row with a nonzero count is recorded at its
                            // full count.
                            if (stocks == null || stocks.size() == 0) { // 表示未查到库存情况
                                if (adjustItem.getNum() != 0) {
                                    pendingChanges.add(adjustItem.getColor() + "--" + adjustItem.getSize() + "--" + adjustItem.getNum());
                                }
                            } else { // 有完整的库存信息
                                // A row that matches a stock record by both size and color records
                                // count minus stock, and only when they differ; a row with no
                                // match counts as a new entry when nonzero. Example: record Red/M
                                // stock 5 with the row showing 8 gives "Red--M--3", and an
                                // unmatched Blue/L row at 2 gives "Blue--L--2", for a total of
                                // "5件".
                                boolean needAdd = true; // 需要新增该行

                                for (int j = 0; j < stocks.size(); j++) {
                                    Product_Stock book = stocks.get(j);
                                    boolean sameSize = adjustItem.getSize().equals(book.getSize());
                                    boolean sameColor = adjustItem.getColor().equals(book.getColor());

                                    if (sameSize && sameColor) {
                                        needAdd = false;

                                        if (adjustItem.getNum() != book.getStock()) {
                                            pendingChanges.add(adjustItem.getColor() + "--" + adjustItem.getSize() + "--" + (adjustItem.getNum() - book.getStock()));
                                        }
                                        break;
                                    }
                                }

                                if (needAdd && adjustItem.getNum() != 0) {
                                    pendingChanges.add(adjustItem.getColor() + "--" + adjustItem.getSize() + "--" + adjustItem.getNum());
                                }
                            }
                        }
                        if (pendingChanges != null) {
                            // pendingChanges is created at construction and only cleared, so
                            // message 5 is sent after each rebuild.
                            messageHandler.sendEmptyMessage(5);
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加item
     */
    public void addStockRow(Product_Stock stock) {
        addStockRow(stock.getColor(), stock.getSize(), stock.getStock());
    }

    /**
     * 展示商品
     *
     * @param productBean
     */
    public void showProduct(boolean found, final Base_Products productBean) {
        if (found) {
            // A found product shows its name and a "0件" pending total, then loads its stock
            // details in the background.
            addIv.setVisibility(VISIBLE);

            this.productBean = productBean;
            productNameTv.setText(productBean.getGoodName());
            stockTv.setText("0件");

            oldStockTv.setVisibility(VISIBLE);
            addIv.setVisibility(VISIBLE);
            productNameTv.setVisibility(VISIBLE);
            threeItemLayout.setVisibility(GONE);
            stockTv.setVisibility(VISIBLE);

            // 查库存, 颜色, 尺寸
            final String code = lastCode;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int count = stockRepo.sumStock(productBean.getMyId());

                    ProductStockModel info = new ProductStockModel();
                    info.setSizes(productRepo.loadSizes(productBean.getMyId()));
                    info.setColors(productRepo.loadColors(productBean.getMyId()));

                    Message msg = Message.obtain();
                    msg.arg1 = count;
                    msg.getData().putString("code", code);
                    msg.obj = info;
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                }
            }.start();
        } else {
            // A missing product hides the stock labels and the add icon and shows threeItemLayout
            // instead.
            oldStockTv.setVisibility(GONE);
            addIv.setVisibility(GONE);
            threeItemLayout.setVisibility(VISIBLE);
            productNameTv.setVisibility(GONE);
            stockTv.setVisibility(GONE);
        }
    }

    public void focusProductCode() {
        productCodeEt.setFocusable(true);
        productCodeEt.requestFocus();
    }

    public Button getBtn_addproduct() {
        return addProductBtn;
    }

    public Button getBtn_delete() {
        return deleteBtn;
    }

    public EditText getEt_productcode() {
        return productCodeEt;
    }

    public Base_Products getProductBean() {
        return productBean;
    }

    public String getProductCode() {
        return productCodeEt.getText().toString().trim();
    }

    public String getProductName() {
        return productNameTv.getText().toString().trim();
    }

    public String getStock() {
        return stockTv.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                // The add icon does nothing until a product has been loaded.
                if (productBean != null) {
                    sizePicker = new ColorSizeDialog(getContext());
                    final String productId = productBean != null ? productBean.getMyId() : "";
                    sizePicker.setup((Activity) getContext(), productRepo.loadSizeOptions(productId), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String color = sizePicker.getInput();

                            // Checks run in order: color present, at least one size selected, and
                            // no existing row with the same color and any selected size. The first
                            // failure shows an error and keeps the dialog open.
                            if (TextUtils.isEmpty(color)) {
                                sizePicker.showError("颜色不能为空");
                                return;
                            }

                            List<String> selectionList = sizePicker.getSelectedItems();

                            if (selectionList == null || selectionList.size() == 0) {
                                sizePicker.showError("您还未选择尺寸");
                                return;
                            }

                            // 判定尺寸颜色是否重复

                            for (int i = 0; i < containerView.getChildCount(); i++) {
                                AdjustStockItem adjustItem = (AdjustStockItem) containerView.getChildAt(i);

                                // A single clash rejects the whole selection; for example, with
                                // Red/M already listed, choosing Red with M and L adds neither
                                // size.
                                if (selectionList.contains(adjustItem.getSize()) && color.equals(adjustItem.getColor())) {
                                    sizePicker.showError(color + "+" + adjustItem.getSize() + "已存在,请重新选择");
                                    return;
                                }
                            }

                            // Adds one row per selected size, starting at 0; saveVariants is
                            // called on every pass and gets the whole selection each time.
                            for (int i = 0; i < sizePicker.getSelectedItems().size(); i++) {
                                addStockRow(sizePicker.getInput(), sizePicker.getSelectedItems().get(i), 0);
                                productRepo.saveVariants(sizePicker.getContext(), productId,
                                        sizePicker.getInput(), sizePicker.getSelectedItems());
                            }

                            // The dialog closes only after all rows have been added.
                            sizePicker.dismiss();
                        }
                    });

                    sizePicker.show();
                }
                break;
        }
    }

    public void setBtn_addproduct(Button btn_addproduct) {
        this.addProductBtn = btn_addproduct;
    }

    public void setBtn_delete(Button btn_delete) {
        this.deleteBtn = btn_delete;
    }

    public void setEt_productcode(EditText et_productcode) {
        this.productCodeEt = et_productcode;
    }

    public void setKeyboardListener(ShuffleKeyboardEditText.ShowDismissListener keyboardListener) {
    }
}
