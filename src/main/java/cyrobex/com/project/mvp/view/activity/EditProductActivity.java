/*
 * Creates or edits one product in the local LitePal database, together with its colors, sizes,
 * price tiers and pictures: mode 1 adds a product and mode 2 edits one. onCreate builds the
 * presenters, trackEvent binds the views for the mode, a worker-thread message 9 preloads the
 * product data, and the main-thread message 9 then fills the form through trackError. Sub-screens
 * started with request codes 1000 to 1005 return edited colors, sizes, descriptions, attributes,
 * prices or a supplier through onActivityResult into productData, the shared state every later
 * step reads. Saving validates the form and then, on a background thread, writes the picture
 * bitmaps to storage, sets status -9 on superseded rows (every query here skips status -9),
 * inserts the current rows, reports back through messages 8 and 18, and finishes. Stock adjustment
 * opens only after the operation password has been checked.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.mvp.presenter.ImageUploadPresenter;
import cyrobex.com.project.mvp.presenter.MemberListPresenter;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.presenter.SupplierPresenter2;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierEditView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.DragLinearView;
import cyrobex.com.project.mvp.view.widget.InputDialog;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.BitmapUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.ToastUtils;

/**
 * Serves as the SupplierEditView for its presenter. Work arrives on three paths: clicks in
 * onClick, main-thread messages in onMainMessage and worker-thread messages in onWorkerMessage,
 * and the message codes are shared between them (5 and 11 for picked pictures, 8 to hide loading,
 * 9 for the preload, 18 for a toast).
 */
public class EditProductActivity extends TitleActivity implements SupplierEditView {
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private View colorSizeLayout;
    private View desLayout;
    private View attributeLayout;
    private View priceLayout;
    private View supplierLayout;
    private View stockLayout;
    private View divideView;
    private View secondDivideView;
    private View adjustStockLayout;
    private View adjustStockLine;
    private TextView currentStockTextView;
    private Button adjustStockButton;
    private TextView attributeNameTextView;
    private TextView colorSizeNameTextView;
    private TextView supplierNameTextView;
    private TextView priceTextView;
    private TextView desTextView;
    private EditText productCodeEditText;
    private EditText productNameEditText;
    private EditText productStockEditText;
    private EditText priceEditText;
    private Button confirmButton;
    /**
     * Set by saveSupplier and by the supplier-chooser result (request 1005); when a new product is
     * saved, its MyId is passed to the stock records.
     */
    private Base_Suppliers selectedSupplier;
    private InputDialog passwordDialog;
    private MemberListPresenter passwordChecker;
    private StockPresenter productService;
    private DragLinearView dragLinearView;
    private SupplierPresenter2 productData;
    private ImageUploadPresenter pictureHandler;
    /**
     * Set from the "clickFinish" extra that PriceActivity returns. When it is true, the save
     * button skips the multi-price dialog, and in edit mode the price tiers are stored as returned
     * instead of being overwritten with the typed price.
     */
    private boolean priceClickFinished = false;
    private boolean firstLoad = true;



    /**
     * mode is the same string trackEvent receives as its first argument and must not be null; "1"
     * gives the add title and any other value the edit title. The right-hand "预览" text is the
     * preview trigger handled under commomtitle_right_tv in onClick.
     */
    public void setupToolbar(String mode) {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        if (mode.equals("1")) {
            setMessageText("新增商品");
        } else {
            setMessageText("编辑商品");
        }
        setRightText("预览");
        setTitleBackground(R.color.color_red);
    }



   /**
    * Only emptiness matters: any non-empty text, such as the "添加成功" passed from onActivityResult,
    * shows the "查看" (view) label, and null or "" shows "未添加".
    */
   public void updateColorSizeText(String colorSizeText) {
       if (TextUtils.isEmpty(colorSizeText)) {
           colorSizeNameTextView.setText("未添加");
       } else {
           colorSizeNameTextView.setText("查看");
       }
   }
   /**
    * Spaces are removed before the check, so "  " becomes "" and shows "未添加". A null argument
    * throws here instead of counting as empty.
    */
   public void updateAttributeText(String desText) {
       if (TextUtils.isEmpty(desText.replace(" ",""))) {
           attributeNameTextView.setText("未添加");
       } else {
           attributeNameTextView.setText("查看");
       }
   }
    /**
     * Stores the supplier object and the label together, because validateInput judges whether a
     * supplier was chosen only from the label text.
     */
    @Override
    public void saveSupplier(String supplierName,Base_Suppliers suppliers) {
        selectedSupplier = suppliers;
        // An empty name resets the label to the "选择供应商" placeholder, which validateInput rejects
        // as "no supplier" in add mode.
        if (!TextUtils.isEmpty(supplierName)) {
            supplierNameTextView.setText(supplierName);
        } else {
            supplierNameTextView.setText("选择供应商");
        }
    }
    /**
     * Same two-state label as the others; onActivityResult passes "msg" or "" depending on whether
     * any price tiers came back.
     */
    public void updatePriceText(String priceText) {
       if (TextUtils.isEmpty(priceText)) {
           priceTextView.setText("未添加");
       } else {
           priceTextView.setText("查看");
       }
   }
    /**
     * Used for the description row after ProductDesActivity returns with RESULT_OK.
     */
    public void updateDesText(String desText) {
        if (TextUtils.isEmpty(desText)) {
            desTextView.setText("未添加");
        } else {
            desTextView.setText("查看");
        }
    }


    /**
     * Builds a new password InputDialog on each call. The typed password is encoded with
     * KeyboardUtils.encodePassword and checked by passwordChecker against the current user id;
     * only a match opens AdjustStockActivity.
     */
    public void showPasswordDialog() {
        passwordDialog = new InputDialog(this, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordDialog.setData(new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(String password) {
              // An empty input does nothing, so the dialog stays open without a message; a
              // non-empty wrong password shows "密码不正确".
              if (!TextUtils.isEmpty(password)) {
                  String encryptPassword = KeyboardUtils.encodePassword(password);
                  boolean isTrue = passwordChecker.checkOperationPassword(KeyboardUtils.getUserId(),encryptPassword);
                  if (isTrue) {
                      passwordDialog.dismiss();
                      //注意在跳转前必须先把当前数据保存到数据库中
                      saveColorsAndSizes(productData.loadProduct(false));
                      Intent intent = new Intent(EditProductActivity.this,AdjustStockActivity.class);
                      // AdjustStockActivity receives only the product code, so it can read just
                      // what is already in the database; that is why colors and sizes are
                      // persisted on the line above.
                      intent.putExtra("productCode",productData.loadProduct(false).getProductCode());
                      startActivity(intent);
                  } else {
                      ToastUtils.show(EditProductActivity.this,"密码不正确",200);
                  }
              }
            }
        }, "权限验证", "请输入密码", "", "", 0, null);
        DialogUtils.showDialog(passwordDialog, this);
        // The keyboard is requested 200 ms later, after DialogUtils.showDialog has had time to
        // display the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordDialog.showKeyboard();
            }
        }, 200);
    }



    /**
     * Writes the in-memory colors and sizes only when they differ from the stored, non-retired
     * rows. Sameness means each list contains all of the other, so it depends on the equals of
     * Product_Color and Product_Size. For example, stored red and blue against in-memory red
     * differ, so red and blue are both retired and red is saved again.
     */
    public void saveColorsAndSizes(Base_Products mBaseProducts) {
        // Only rows without status -9 count as current; retired rows are ignored everywhere in
        // this class.
        List<Product_Color> thisColors = DataSupport.where("ProductId = ? and Status<> -9 ", mBaseProducts.getMyId()).find(Product_Color.class);
        List<Product_Color> colors = productData.getColors();
        // Order is ignored: stored [red, blue] and in-memory [blue, red] are the same, and nothing
        // is written.
        boolean isSame = (thisColors != null && thisColors.containsAll(colors) && colors.containsAll(thisColors));
        // Every current row is retired first, so nothing from the old set survives unless it is in
        // the in-memory list.
        if (thisColors != null && !isSame) {
            for (Product_Color mColor : thisColors) {
                mColor.setStatus(-9);
                mColor.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                mColor.setOperation("local");
                mColor.setDeviceId(KeyboardUtils.getDeviceId(this));
                mColor.setVersion(System.currentTimeMillis());
                mColor.updateAll("MyId = ?", mColor.getMyId());
            }
            // With no colors chosen, one default "混色" row is created with a new UUID and status 1,
            // so the product keeps at least one current color.
            if (colors != null && colors.size() != 0) {
                for (Product_Color model : colors) {
                    model.save();
                }
            } else {
                // The default row is stamped with the current user, store and device, operation
                // "local" and a millisecond version, the same stamp every write in this class
                // uses.
                Product_Color model = new Product_Color();
                model.setMyId(UUID.randomUUID().toString());
                model.setProductId(mBaseProducts.getMyId());
                model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                model.setColor("混色");
                model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                model.setOperation("local");
                model.setStatus(1);
                model.setDeviceId(KeyboardUtils.getDeviceId(this));
                model.setVersion(System.currentTimeMillis());
                model.save();
            }
        }

        // The same current-rows filter as for colors, with -9 passed as a bound parameter instead
        // of written into the SQL.
        List<Product_Size> thisSizes = DataSupport.where("ProductId = ? and Status<> ? ", mBaseProducts.getMyId(), "-9").find(Product_Size.class);
        List<Product_Size> sizes = productData.getSizes();
        // Unlike the color check, this one also needs a non-null sizes list; a null list counts as
        // different, so the rows are retired and the "均码" default is written.
        boolean isSameSize = (thisSizes != null && sizes != null && thisSizes.containsAll(sizes) && sizes.containsAll(thisSizes));

        // If the lists are the same, neither branch runs and the stored sizes stay as they are.
        if (thisSizes != null && !isSameSize) {
            for (Product_Size mSize : thisSizes) {
                mSize.setStatus(-9);
                mSize.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                mSize.setOperation("local");
                mSize.setDeviceId(KeyboardUtils.getDeviceId(this));
                mSize.setVersion(System.currentTimeMillis());
                mSize.updateAll("MyId = ?", mSize.getMyId());
            }
            if (sizes != null && sizes.size() != 0) {
                for (Product_Size model : sizes) {
                    model.save();
                }
            } else {
                Product_Size model = new Product_Size();
                model.setMyId(UUID.randomUUID().toString());
                model.setProductId(mBaseProducts.getMyId());
                model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                model.setSize("均码");
                model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                model.setOperation("local");
                model.setStatus(1);
                model.setDeviceId(KeyboardUtils.getDeviceId(this));
                model.setVersion(System.currentTimeMillis());
                model.save();
            }

        }
    }

    /**
     * Dispatches clicks from the title bar and from the rows and buttons that trackEvent
     * registers. Each sub-screen has its own request code (1000 color/size, 1001 description, 1002
     * attribute, 1003 price, 1005 supplier), which onActivityResult uses to route the result.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:
                // The loading dialog goes up before validation, so a failed check must dismiss it,
                // as the next lines do.
                dialog = LoadingDialog.create(this, "生成数据中,请稍后...");
                dialog.show();
                // validateInput also writes the typed name and price into the object
                // loadProduct(false) returns, so the preview below gets those values.
                if (!validateInput()) {
                    dialog.dismiss();
                    break;
                }
                // The work runs off the main thread because uploadImages encodes and writes every
                // picture bitmap to storage.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Intent previewIntent = new Intent(EditProductActivity.this, ProductPreviewActivity.class);
                        // The cast holds because uploadImages builds an ArrayList; the extra
                        // carries paths that start at "/Uploads/image/".
                        previewIntent.putStringArrayListExtra("pic", (ArrayList<String>) uploadImages());
                        previewIntent.putExtra("productBean", productData.loadProduct(false));
                        previewIntent.putExtra("priceList", (Serializable) productData.getPrices());
                        previewIntent.putExtra("sizeList", (Serializable) productData.getSizes());
                        previewIntent.putExtra("colorList", (Serializable) productData.getColors());
                        previewIntent.putExtra("isEdit", true);
                        // Message 8 hides the loading indicator on the main thread; it is posted
                        // before startActivity, so the indicator is gone before the preview
                        // appears.
                        postEmptyToMain(8);
                        startActivity(previewIntent);
                    }
                }.start();
                break;
            // The stock-adjust row is visible only in edit mode (trackEvent hides it otherwise),
            // and it must pass the password check first.
            case R.id.adjust_stock_btn:
                showPasswordDialog();
                break;
            // AttributeActivity returns the changed product under "bean" and a summary under
            // "msg", which onActivityResult applies under 1002.
            case R.id.product_attribute_ll:
                Intent intent4 = new Intent(EditProductActivity.this, AttributeActivity.class);
                intent4.putExtra("bean", productData.loadProduct(false));
                startActivityForResult(intent4, 1002);
                break;
            // The current color and size lists go to ColorEditActivity, which returns them as
            // "colorList" and "sizeList" under 1000.
            case R.id.product_color_size_ll:
                Intent intent = new Intent(EditProductActivity.this, ColorEditActivity.class);
                intent.putExtra("productId", productData.getProductId());
                intent.putExtra("colorBeanList", (Serializable) productData.getColors());
                intent.putExtra("sizeBeanList", (Serializable) productData.getSizes());
                startActivityForResult(intent, 1000);
                break;
            case R.id.product_des_ll:
                Intent intent3 = new Intent(this, ProductDesActivity.class);
                intent3.putExtra("bean", productData.loadProduct(false));
                startActivityForResult(intent3, 1001);
                break;
            case R.id.product_price_ll:
                Intent intent2 = new Intent(this, PriceActivity.class);
                intent2.putExtra("priceBean", (Serializable) productData.getPrices());
                intent2.putExtra("productId",productData.getProductId());
                startActivityForResult(intent2, 1003);
                break;
            case R.id.supplier_ll:
                Intent i = new Intent(this, SupplierChooseActivity.class);
                i.putExtra("name", "供应商选择");
                startActivityForResult(i, 1005);
                break;

            // Save button. An empty price field counts as 0 here, but validateInput in saveProduct
            // still rejects 0 before anything is written.
            case R.id.on_btn:
                String priceText = priceEditText.getText().toString();
                // Text that Double.parseDouble cannot read, such as ".", throws here.
                double price = TextUtils.isEmpty(priceText) ? 0 : Double.parseDouble(priceText);
                List<Product_Prices> mList = productData.getPrices();
                // Saves at once when the typed price equals the stored price, when there is at
                // most one price tier, or when the price screen was already confirmed. For
                // example, stored 99, typed 120, three tiers and no confirmation opens the dialog
                // instead.
                if (productData.loadProduct(false).getPrice() == price || (mList == null || mList.size() <= 1 || priceClickFinished)) {
                    saveProduct(5);
                } else {
                    // Asks whether the several tiers should all take the new price; the positive
                    // button opens the price editor, and the negative one saves directly.
                    new ConfirmDialogBuilder(EditProductActivity.this, "该产品有多个价格，是否统一调整为所修改价格？",
                            "提示", "取消", "确定").setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int id) {
                                // Opens PriceActivity with the same extras and request code as the
                                // price row, so its result is handled under 1003.
                                Intent intent = new Intent(EditProductActivity.this, PriceActivity.class);
                                intent.putExtra("priceBean", (Serializable) productData.getPrices());
                                intent.putExtra("productId",productData.getProductId());
                                startActivityForResult(intent, 1003);
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int id) {
                            // Saving with priceClickFinished still false and a typed price
                            // different from the stored one makes saveProduct set every tier to
                            // the typed price, so the three tiers from the example above all
                            // become 120.
                            saveProduct(5);
                        }
                    }).show2();
                }

                break;
        }
    }

    /**
     * Receives broadcasts for the actions added in configureFilter; the receiver is registered at
     * the end of trackEvent.
     */
    @Override
    public void onAnyAction(Context context, Intent intent) {
        super.onAnyAction(context, intent);
        // Recomputes the label from the database sum for this product instead of adjusting the old
        // number.
        if (intent.getAction().equals("refresh_stock_list")) {
            currentStockTextView.setText(productService.sumStock(productData.getProductId())+"");
        }
    }

    /**
     * Adds "refresh_stock_list" to the actions the base class listens for; without it onAnyAction
     * never sees that action.
     */
    @Override
    public void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        filter.addAction("refresh_stock_list");
    }

    /**
     * Main-thread side of the message protocol; heavy work is sent on to the worker thread, and
     * results come back here to update views.
     */
    @Override
    public void onMainMessage(final Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            case 5:
                // 选好的图片交给后台线程处理
                showLoading();
                // A new Message is obtained instead of posting msg again, because Android rejects
                // sending a Message that is still being dispatched; only what and obj carry over.
                Message message = Message.obtain();
                message.obj = msg.obj;
                message.what = 11;
                postToWorker(message);
                break;

            // Posted after the preview intent is built and after each save.
            case 8:
                hideLoading();
                break;

            // Follows the worker-side preload (worker case 9): the data is now loaded, so the
            // dialog is closed and trackError(null) fills the form from productData.
            case 9:
               dismissDialog();
               trackError(null);
                break;

            // Sent when picture processing fails; the loading indicator is cleared, so the screen
            // does not stay blocked.
            case 10:
                hideLoading();
                showToast("处理图片失败");
                break;
            // obj must be a List<File>; the files replace all pictures currently shown in
            // dragLinearView.
            case 12:
                hideLoading();
                showPictures((List<File>) msg.obj,false);
                break;
            // Lets background threads show a toast, since saveProduct cannot call showToast from
            // its worker thread.
            case 18:
                showToast((String) msg.obj);
                break;

        }

    }
    /**
     * Decodes each file into a bitmap and replaces every item in dragLinearView with the result.
     * In edit mode, stored paths that lack the storage root get it prepended.
     */
    public void showPictures(List<File> pictureFiles,boolean isEdit) {
        LinkedList<DragLinearView.DragImageItem> dragImageItems = new LinkedList<>();
        for (int i = 0;i < pictureFiles.size();i++) {
            String rootPath = StoragePaths.rootPath;
            String path = pictureFiles.get(i).getAbsolutePath();
            // Paths saved by uploadImages start at "/Uploads/image/", so with isEdit a stored
            // "/Uploads/image/d/x.png" becomes StoragePaths.rootPath followed by that path; a path
            // that already contains the root is left alone.
            if (isEdit && !path.contains(rootPath)) {
                path = rootPath.concat(path);
            }
            // The whole file is decoded here on the calling thread, once for each picture.
            Bitmap bitmap = BitmapUtils.decodeFile(path);
            dragImageItems.add(new DragLinearView.DragImageItem(bitmap,null));
        }
        // setItems replaces the list, so pictures added earlier in the session are not kept
        // alongside these.
        dragLinearView.setItems(dragImageItems);

    }
    /**
     * Worker-thread side of the message protocol; it handles the slow steps and posts to the main
     * thread when done.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 11:
                // The list comes from main-thread case 5, which copies msg.obj into message 11.
                List list = (List) msg.obj;
                // Hands the picked items to pictureHandler with 500 and 500 as its arguments; the
                // results come back to the main thread as message 12, or message 10 on failure.
                pictureHandler.uploadImages(list, 500, 500);
                break;
            case 9:
                // 在后台线程预先加载数据，完成后通知主线程刷新界面
                productData.getColors();
                productData.getSizes();
                productData.getPictures();
                productData.getPrices();
                productData.loadProduct(false);
                // Only an empty message 9 goes back, because the loaded data stays in productData
                // for trackError to read.
                postEmptyToMain(9);
                break;
        }
    }

    /**
     * Binds every view and listener for the mode in args[0] ("1" add, "2" edit), so it must run
     * before any method that touches these fields.
     */
    @Override
    public void trackEvent(Object senderObject, String... args) {
        super.trackEvent(senderObject, args);
        // args must contain at least one element; args[0] decides both the title and which rows
        // are hidden below.
        setupToolbar(args[0]);
        dragLinearView = (DragLinearView) findViewById(R.id.dragLinerView);
        dragLinearView.setMaxRows(10);
        dragLinearView.setMaxRowsItemCount(3);
        // The add tile opens the picture picker with request code 5; its result does not match any
        // request code that onActivityResult handles itself, so it is passed to pictureHandler.
        dragLinearView.setOnAddClickListener(new DragLinearView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                pictureHandler.openPicker(EditProductActivity.this,5);
            }
        });
        // onImageView loads the given url into the tile with imageLoader; empty or null urls leave
        // the tile as it is.
        dragLinearView.setOnItemViewListener(new DragLinearView.OnItemViewListener() {
            @Override
            public void onItemView(View view, Object object) {

            }

            @Override
            public void onImageView(ImageView imageView, Object url) {

                if (url != null && !TextUtils.isEmpty(url.toString())) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageLoader.displayImage(url.toString(), imageView, imageOptions);
                }
            }
        });
        // imageLoader is assigned after the listener above is registered; the listener reads the
        // field only when a tile is drawn, so the order is fine as long as nothing is drawn before
        // this line.
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsFactory.create(R.color.color_text_gray3, R.color.color_text_gray3, R.color.color_text_gray3);
        colorSizeNameTextView = (TextView) findViewById(R.id.color_size_name_tv);
        colorSizeLayout = findViewById(R.id.product_color_size_ll);
        desLayout = findViewById(R.id.product_des_ll);
        attributeLayout = findViewById(R.id.product_attribute_ll);
        priceLayout = findViewById(R.id.product_price_ll);
        supplierLayout = findViewById(R.id.supplier_ll);
        stockLayout = findViewById(R.id.stock_ll);
        divideView = findViewById(R.id.divide_view);
        secondDivideView = findViewById(R.id.divide_view2);
        adjustStockLayout = findViewById(R.id.adjust_stock_ll);
        adjustStockButton = (Button) findViewById(R.id.adjust_stock_btn);
        adjustStockLine = findViewById(R.id.adjust_stock_line);
        currentStockTextView = (TextView) findViewById(R.id.current_stock_tv);

        attributeNameTextView = (TextView) findViewById(R.id.attribute_name_tv);
        colorSizeNameTextView = (TextView) findViewById(R.id.color_size_name_tv);
        priceTextView = (TextView) findViewById(R.id.price_tv);
        desTextView = (TextView) findViewById(R.id.des_tv);
        productCodeEditText = (EditText) findViewById(R.id.product_code_et);
        productNameEditText = (EditText) findViewById(R.id.product_name_et);
        priceEditText = (EditText) findViewById(R.id.price_et);
        supplierNameTextView = (TextView) findViewById(R.id.supplier_name_tv);
        productStockEditText = (EditText) findViewById(R.id.product_stock_et);
        confirmButton = (Button) findViewById(R.id.on_btn);
       // Edit mode hides the supplier and opening-stock inputs, because those apply only when a
       // product is first added, and shows the current stock total instead.
       if (args[0].equals("2")) {
           secondDivideView.setVisibility(View.GONE);
           titleDivider.setVisibility(View.GONE);
           supplierLayout.setVisibility(View.GONE);
           stockLayout.setVisibility(View.GONE);
           // Needs productService and productData to exist already; onCreate creates both.
           currentStockTextView.setText(productService.sumStock(productData.getProductId())+"");
       } else {
           // Add mode hides the stock-adjust row and its line, because there is no stored product
           // to adjust yet.
           adjustStockLayout.setVisibility(View.GONE);
           adjustStockLine.setVisibility(View.GONE);
       }
        colorSizeLayout.setOnClickListener(this);
        desLayout.setOnClickListener(this);
        attributeLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        adjustStockButton.setOnClickListener(this);
        // Starts listening for "refresh_stock_list" (see configureFilter) once the views that
        // onAnyAction updates are bound.
        registerActionReceiver();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: name, then
     * price, then, in add mode only, code, code uniqueness, supplier and stock. It returns true
     * only if every check passes.
     */
    public boolean validateInput() {
        Base_Products thisProduct = productData.loadProduct(false);
        // If loadProduct returns null, a new product is built so the checks can still run, but the
        // values written into it are not kept.
        if (thisProduct == null) {
            thisProduct = new Base_Products();
        }
        // Only an exactly empty name is rejected; a name made only of spaces passes.
        if (productNameEditText.getText().toString().equals("")) {
            showToast("名称不能为空");
            return false;
        } else {
            thisProduct.setGoodName(productNameEditText.getText().toString());
            // An empty price field stays 0 and fails the next check; for example, name "Tee" with
            // no price gives "价格必须大于0".
            double price = 0;
            if (!TextUtils.isEmpty(priceEditText.getText().toString())) {
                price = Double.parseDouble(priceEditText.getText().toString());
            }
            if (price == 0) {
                showToast("价格必须大于0");
                return false;
            } else {
                thisProduct.setPrice(price);
            }
            // Mode 1 adds a product, so the code, supplier and opening stock must be supplied;
            // edit mode skips these, because the code field is locked by trackError.
            if (productData.getMode() == 1) {
                if (productCodeEditText.getText().toString().equals("")) {
                    showToast("款号不能为空");
                    return false;
                } else {
                    thisProduct.setProductCode(productCodeEditText.getText().toString());
                    // A code is a duplicate only among non-retired products of the current user's
                    // store, so a code whose product has status -9 can be used again.
                    if (DataSupport.where("ProductCode = ? and StoreId = ? and Status <> ?", productCodeEditText.getText().toString(), KeyboardUtils.getCurrentUser().getStoreId(), "-9").count(Base_Products.class) > 0) {
                        showToast("款号已存在");
                        return false;
                    }
                    // The supplier is judged only by the label: empty or the "选择供应商" placeholder
                    // counts as not chosen.
                    if (supplierNameTextView.getText().toString().equals("") || supplierNameTextView.getText().toString().equals("选择供应商")) {
                        showToast("请选择供应商");
                        return false;
                    }
                    // An empty stock field counts as 0 and is rejected; text that Integer.parseInt
                    // cannot read throws.
                    int stock = 0;
                    if (!TextUtils.isEmpty(productStockEditText.getText().toString())) {
                        stock = Integer.parseInt(productStockEditText.getText().toString());
                    }
                    if (stock == 0) {
                        showToast("产品数量必须大于0");
                        return false;
                    }
                }
            }
            // The creation date is set on every successful validation, in edit mode as well.
            thisProduct.setCreateDate(DateUtils.getCurrentDate());

            return true;
        }
    }

    /**
     * Saves each picture bitmap as a PNG under the storage root and returns the paths cut to start
     * at "/Uploads/image/", which is the form later stored in the picture rows and the cover. Both
     * callers run it on a background thread.
     */
    public List<String> uploadImages() {
        List<String> imageUrls = new ArrayList<>();
        List<Bitmap> bitmapList = dragLinearView.getItemBitmapList();
        for (int i = 0; i < bitmapList.size(); i++) {
            // The folder is rootPath + "Uploads/image/" + the date folder; rootPath has to end
            // with a separator, or "/Uploads/image/" is not found when the path is cut below.
            String path = StoragePaths.rootPath + "Uploads/image/" + DateUtils.getDateFolder() + "/";
            // The name is the device id, an underscore and the current milliseconds, so two
            // pictures saved in the same millisecond produce the same name.
            String name = KeyboardUtils.getDeviceId(this) + "_" + System.currentTimeMillis() + ".png";
            String path2 = path + name;
            File mFile = new File(path2);
            // If the file already exists, "1" is added before ".png"; this happens once, without
            // checking again.
            if (mFile.exists()) {
                name = KeyboardUtils.getDeviceId(this) + "_" + System.currentTimeMillis() + "1.png";
            }
            StoragePaths.saveBitmap(bitmapList.get(i), path, name);
            String url = path + name;
            // For example, rootPath + "Uploads/image/F/dev_1700.png" becomes
            // "/Uploads/image/F/dev_1700.png".
            imageUrls.add(url.substring(url.indexOf("/Uploads/image/")));
        }
        return imageUrls;
    }

    /**
     * Validates, then writes the product and its related rows on a background thread;
     * productStatus is applied only when a new product is inserted. Mode 2 updates the existing
     * product and replaces its colors, sizes, prices and pictures; any other mode inserts
     * everything and records the opening stock.
     */
    public void saveProduct(final int productStatus) {
        final double oldPrice = productData.loadProduct(false).getPrice();// 修改前的价格, validateInput会改掉它
        dialog = LoadingDialog.create(this, "保存数据中,请稍后...");
        dialog.show();
        if (!validateInput()) {
            dialog.dismiss();
        } else {
            // Copied into final locals because onDestroy sets the fields to null, and the finish()
            // calls at the end of the thread lead to onDestroy while this thread may still need
            // them.
            final SupplierPresenter2 productData = this.productData;
            final StockPresenter productService = this.productService;
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The pictures are written first, so the cover and the picture rows below can
                    // use the returned paths.
                    final List<String> pictureList = uploadImages();
                    // validateInput has already rejected an empty price, so the field holds text
                    // here.
                    double price = Double.parseDouble(priceEditText.getText().toString());
                    // Edit path: the existing product row is updated by MyId, not inserted.
                    if (productData.getMode() == 2) {
                        Base_Products baseProducts = productData.loadProduct(false);
                        baseProducts.setGoodName(productNameEditText.getText().toString());
                        baseProducts.setPrice(price);
                        baseProducts.setOperation("local");
                        baseProducts.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                        baseProducts.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                        // The cover is the first saved picture path, or "" when there are none.
                        if (pictureList != null && pictureList.size() > 0) {
                            baseProducts.setCover(pictureList.get(0));
                        } else {
                            baseProducts.setCover("");
                        }
                        baseProducts.setVersion(System.currentTimeMillis());
                        // The result is used only for the log line; the save continues whether or
                        // not a row was updated.
                        if (baseProducts.updateAll("MyId = ?", baseProducts.getMyId()) > 0) {
                            LogUtils.log("Tag22", "save success");
                        }

                        // Unlike saveColorsAndSizes, every current color is retired without
                        // comparing, so each edit writes the color set again.
                        List<Product_Color> thisColors = DataSupport.where("ProductId = ? and Status<> -9 ", baseProducts.getMyId()).find(Product_Color.class);
                        if (thisColors != null) {
                            for (Product_Color mColor : thisColors) {
                                mColor.setStatus(-9);
                                mColor.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mColor.setOperation("local");
                                mColor.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mColor.setVersion(System.currentTimeMillis());
                                mColor.updateAll("MyId = ?", mColor.getMyId());
                            }
                        }
                        // The in-memory colors are saved after the retirement; an empty list falls
                        // back to a single "混色" row.
                        List<Product_Color> colors = productData.getColors();
                        if (colors != null && colors.size() != 0) {
                            for (Product_Color model : colors) {
                                model.save();
                            }
                        } else {
                            Product_Color model = new Product_Color();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setColor("混色");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }

                        List<Product_Size> thisSizes = DataSupport.where("ProductId = ? and Status<> -9 ", baseProducts.getMyId()).find(Product_Size.class);
                        if (thisSizes != null) {
                            for (Product_Size mSize : thisSizes) {
                                mSize.setStatus(-9);
                                mSize.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mSize.setOperation("local");
                                mSize.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mSize.setVersion(System.currentTimeMillis());
                                mSize.updateAll("MyId = ?", mSize.getMyId());
                            }
                        }
                        List<Product_Size> sizes = productData.getSizes();
                        if (sizes != null && sizes.size() != 0) {
                            for (Product_Size model : sizes) {
                                model.save();
                            }
                        } else {
                            Product_Size model = new Product_Size();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setSize("均码");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }

                        // Every current price tier is retired before the tiers are written again.
                        List<Product_Prices> thisPrices = DataSupport.where("ProductId = ? and Status<>-9 ", baseProducts.getMyId()).find(Product_Prices.class);
                        if (thisPrices != null) {
                            for (Product_Prices mPrice : thisPrices) {
                                mPrice.setStatus(-9);
                                mPrice.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mPrice.setOperation("local");
                                mPrice.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mPrice.setVersion(System.currentTimeMillis());
                                mPrice.updateAll("MyId = ?", mPrice.getMyId());
                            }
                        }
                        // An empty price list falls back to a single tier at the typed price with
                        // range 0 to 100.
                        List<Product_Prices> prices = productData.getPrices();
                        if (prices != null && prices.size() != 0) {
                            // The typed price goes to every tier unless the price screen was
                            // confirmed; with one tier, or with a price that differs from the
                            // value kept before validation, all tiers are set. For example, two
                            // tiers, old 99, typed 99 and no confirmation keep their own prices.
                            if (!priceClickFinished && (prices.size() <= 1 || price != oldPrice)) {
                                for (Product_Prices mPrice : prices) {
                                    mPrice.setPrice(price);
                                    mPrice.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                    mPrice.setOperation("local");
                                    mPrice.setStatus(1);
                                    mPrice.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                    mPrice.setVersion(System.currentTimeMillis());
                                    // isSaved decides between updating the existing row by MyId
                                    // and inserting it.
                                    if (mPrice.isSaved()) {
                                        mPrice.updateAll("MyId = ?", mPrice.getMyId());
                                    } else {
                                        mPrice.save();
                                    }

                                }
                            } else {
                                // Tiers are written as PriceActivity returned them, without
                                // touching their prices or stamps.
                                for (Product_Prices mPrice : prices) {
                                    if (mPrice.isSaved()) {
                                        mPrice.updateAll("MyId = ?", mPrice.getMyId());
                                    } else {
                                        mPrice.save();
                                    }

                                }
                            }
                        } else {
                            Product_Prices model = new Product_Prices();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setPrice(price);
                            model.setStartNum(0L);
                            model.setEndNum(100L);
                            model.setMemo("");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }

                        // Existing picture rows are retired and their urls cleared before the new
                        // paths are added.
                        List<Product_Pictures> mPicturesList = productData.getPictures();
                        if (mPicturesList != null && mPicturesList.size() > 0) {
                            for (int i = 0; i < mPicturesList.size(); i++) {
                                Product_Pictures mPicture = mPicturesList.get(i);
                                mPicture.setStatus(-9);
                                mPicture.setPictureUrl("");
                                mPicture.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mPicture.setOperation("local");
                                mPicture.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mPicture.setVersion(System.currentTimeMillis());
                                mPicture.save();
                            }
                        }
                        // Edit mode adds no placeholder picture row when the form has no pictures;
                        // the add path further down does.
                        if (pictureList != null && pictureList.size() != 0) {
                            List<Product_Pictures> lists = new ArrayList<Product_Pictures>();
                            for (int i = 0; i < pictureList.size(); i++) {
                                Product_Pictures mPictures = new Product_Pictures();
                                mPictures.setMyId(UUID.randomUUID().toString());
                                mPictures.setProductId(baseProducts.getMyId());
                                mPictures.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                                mPictures.setPictureUrl(pictureList.get(i));
                                mPictures.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mPictures.setOperation("local");
                                mPictures.setStatus(1);
                                mPictures.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mPictures.setVersion(System.currentTimeMillis());
                                lists.add(mPictures);
                            }
                            if (lists.size() > 0) {
                                DataSupport.saveAll(lists);
                            }
                        }

                        // Message 8 clears the loading indicator and message 18 shows the success
                        // toast on the main thread.
                        postEmptyToMain(8);
                        Message message = Message.obtain();
                        message.what = 18;
                        message.obj = "产品修改成功";
                        postToMain(message);
                        // After finish, the code below the if/else still broadcasts
                        // "refresh_page", so other screens reload the product data.
                        finish();
                    } else {
                        // Add path: the product from loadProduct is filled in and inserted with
                        // save() and the given status.
                        Base_Products baseProducts = productData.loadProduct(false);
                        baseProducts.setGoodName(productNameEditText.getText().toString());
                        baseProducts.setPrice(price);
                        if (pictureList != null && pictureList.size() > 0) {
                            baseProducts.setCover(pictureList.get(0));
                        } else {
                            baseProducts.setCover("");
                        }
                        // The status passed in is stored only here; onClick passes 5 in both of
                        // its saveProduct calls.
                        baseProducts.setStatus(productStatus);
                        baseProducts.setOperation("local");
                        baseProducts.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                        baseProducts.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                        baseProducts.setVersion(System.currentTimeMillis());
                        baseProducts.setProductCode(productCodeEditText.getText().toString());
                        baseProducts.save();

                        // Keeps colors for the stock call at the end, where the same list,
                        // possibly empty, is passed.
                        List<Product_Color> colors = productData.getColors();
                        if (colors != null && colors.size() != 0) {
                            for (Product_Color model : colors) {
                                model.save();
                            }
                        } else {
                            Product_Color model = new Product_Color();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setColor("混色");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }

                        // Any picture rows held by productData are retired before the new ones are
                        // written.
                        List<Product_Pictures> mPicturesList = productData.getPictures();
                        if (mPicturesList != null && mPicturesList.size() > 0) {
                            for (int i = 0; i < mPicturesList.size(); i++) {
                                Product_Pictures mPicture = mPicturesList.get(i);
                                mPicture.setStatus(-9);
                                mPicture.setPictureUrl("");
                                mPicture.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mPicture.setOperation("local");
                                mPicture.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mPicture.setVersion(System.currentTimeMillis());
                                mPicture.save();
                            }
                        }
                        // With no pictures, one row with an empty url is still inserted for the
                        // new product.
                        if (pictureList == null || pictureList.size() == 0) {
                            Product_Pictures mPictures = new Product_Pictures();
                            mPictures.setMyId(UUID.randomUUID().toString());
                            mPictures.setProductId(baseProducts.getMyId());
                            mPictures.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            mPictures.setPictureUrl("");
                            mPictures.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            mPictures.setOperation("local");
                            mPictures.setStatus(1);
                            mPictures.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            mPictures.setVersion(System.currentTimeMillis());
                            mPictures.save();
                        } else {
                            List<Product_Pictures> lists = new ArrayList<Product_Pictures>();
                            for (int i = 0; i < pictureList.size(); i++) {
                                Product_Pictures mPictures = new Product_Pictures();
                                mPictures.setMyId(UUID.randomUUID().toString());
                                mPictures.setProductId(baseProducts.getMyId());
                                mPictures.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                                mPictures.setPictureUrl(pictureList.get(i));
                                mPictures.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                                mPictures.setOperation("local");
                                mPictures.setStatus(1);
                                mPictures.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                                mPictures.setVersion(System.currentTimeMillis());
                                lists.add(mPictures);
                            }
                            if (lists.size() > 0) {
                                DataSupport.saveAll(lists);
                            }
                        }

                        // An empty list falls back to one tier at the typed price; its range here
                        // is 0 to Integer.MAX_VALUE, not the 0 to 100 used in edit mode.
                        List<Product_Prices> prices = productData.getPrices();
                        if (prices != null && prices.size() != 0) {
                            for (Product_Prices model : prices) {
                                model.save();
                            }
                        } else {
                            Product_Prices model = new Product_Prices();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setPrice(price);
                            model.setStartNum(0L);
                            model.setEndNum((long) Integer.MAX_VALUE);
                            model.setMemo("");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }

                        // Saved under sizeList, which the stock call at the end uses.
                        List<Product_Size> sizeList = productData.getSizes();
                        if (sizeList != null && sizeList.size() != 0) {
                            for (Product_Size model : sizeList) {
                                model.save();
                            }
                        } else {
                            Product_Size model = new Product_Size();
                            model.setMyId(UUID.randomUUID().toString());
                            model.setProductId(baseProducts.getMyId());
                            model.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            model.setSize("均码");
                            model.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            model.setOperation("local");
                            model.setStatus(1);
                            model.setDeviceId(KeyboardUtils.getDeviceId(EditProductActivity.this));
                            model.setVersion(System.currentTimeMillis());
                            model.save();
                        }
                        //进货
                        int stock = 0;
                        if (!TextUtils.isEmpty(productStockEditText.getText().toString())) {
                            stock = Integer.parseInt(productStockEditText.getText().toString());
                        }
                        // Records the opening stock for the color and size lists from productData
                        // with the typed quantity. selectedSupplier must have been set by
                        // saveSupplier or the 1005 result, which is what the label check in
                        // validateInput relies on.
                        productService.saveStockForVariants(EditProductActivity.this, baseProducts, supplierNameTextView.getText().toString(), "", selectedSupplier.getMyId(), colors, sizeList, stock);
                        postEmptyToMain(8);
                        Message message = Message.obtain();
                        message.what = 18;
                        message.obj = "产品添加成功";
                        postToMain(message);
                        finish();
                    }
                    //通知其他页面刷新产品数据
                    Intent intent1 = new Intent("refresh_page");
                    sendBroadcast(intent1);
                }
            };
            // The click returns at once; the outcome arrives later through messages 8 and 18.
            mThread.start();
        }
    }



    /**
     * Only builds the presenters and the layout; the views are bound later in trackEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_product_layout);
        showLoading();
        // productService is created before productData.init, so it already exists when trackEvent
        // sums the stock in edit mode.
        productService = new StockPresenter();
        // productData receives this activity as both context and view, and init reads the
        // launching intent.
        productData = new SupplierPresenter2(this, this);
        productData.init(getIntent());
        pictureHandler = new ImageUploadPresenter(this, null);
        pictureHandler.init(getIntent());
        passwordChecker = new MemberListPresenter();
    }

    /**
     * Releases the presenters; the data and stock presenters are also set to null, which is why
     * saveProduct's thread keeps its own references.
     */
    @Override
    protected void onDestroy() {
        if (pictureHandler != null) {
            pictureHandler.release();
        }
        if (productData != null) {
            productData.release();
            productData = null;
        }
        if (productService != null) {
            productService.release();
            productService = null;
        }
        super.onDestroy();
    }

    /**
     * Routes each sub-screen result by request code into productData and the matching label;
     * request codes not listed below go to pictureHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) is ignored, so pressing back in a sub-screen keeps
        // the data as it was.
        if (resultCode == 0) {
            return;
        }
        if (requestCode == 1003) {
            if (data != null) {
                // The "clickFinish" extra must be present; "1" marks the price screen as
                // confirmed, which changes both the save-button dialog and the price writing in
                // saveProduct.
                priceClickFinished = data.getSerializableExtra("clickFinish").toString().equals("1");
                List<Product_Prices> list = (List<Product_Prices>) data.getSerializableExtra("priceBean");
                productData.setPrices(list);
                if (productData.getPrices() != null && productData.getPrices().size() > 0) {
                    updatePriceText("msg");
                } else {
                    updatePriceText("");
                }
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                // The product from the attribute screen replaces the one in productData, so its
                // changes flow into preview and save.
                productData.setProduct((Base_Products) data.getSerializableExtra("bean"));

                updateAttributeText(data.getStringExtra("msg"));
            }
        }
        // The description result is applied only with RESULT_OK, and its data is read without a
        // null check.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            updateDesText(data.getStringExtra("msg"));
            productData.setProduct((Base_Products) data.getSerializableExtra("bean"));
        } else if (requestCode == 1000) {
            if (data != null) {
                List<Product_Color> colorList = (List<Product_Color>) data.getSerializableExtra("colorList");
                List<Product_Size> sizeList = (List<Product_Size>) data.getSerializableExtra("sizeList");
                productData.setSizes(sizeList);
                productData.setColors(colorList);
                // Both lists must be non-null. The label becomes "查看" when either list has
                // entries; if both are empty, the label is left unchanged.
                if (colorList.size() > 0 || sizeList.size() > 0) {
                    updateColorSizeText("添加成功");
                }
            }
        } else if (requestCode == 1005) {
            if (data != null) {
                // The chosen supplier replaces selectedSupplier even if it is null, but the label
                // changes only for a supplier with a name.
                selectedSupplier = (Base_Suppliers) data.getSerializableExtra("Supplier");
                if (selectedSupplier != null && !TextUtils.isEmpty(selectedSupplier.getSupplierName())) {
                    supplierNameTextView.setText(selectedSupplier.getSupplierName());
                }
            }
        } else {
            // Includes request code 5 from the picture picker.
            pictureHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fills the form from productData after the worker preload; main-thread message 9 calls it
     * with a null sender.
     */
    @Override
    public void trackError(Object senderObject, String... args) {
        super.trackError(senderObject, args);
        // Stored picture urls are turned into files and shown with isEdit true, so the storage
        // root is prepended to the relative paths that uploadImages saved.
        List<Product_Pictures> mPicturesList = productData.getPictures();
        if (mPicturesList != null && mPicturesList.size() > 0) {
            List<File> files = new ArrayList<>();
            for (int i = 0; i < mPicturesList.size(); i++) {
                String pictureUrl = mPicturesList.get(i).getPictureUrl();
                if (!TextUtils.isEmpty(pictureUrl)) {
                    File file = new File(pictureUrl);
                    files.add(file);
                }
            }
            showPictures(files,true);

        }
        // Assumes loadProduct returns a product here; its fields are copied into the form.
        Base_Products baseProducts = productData.loadProduct(false);
        if (!TextUtils.isEmpty(baseProducts.getProductCode())) {
            productCodeEditText.setText(baseProducts.getProductCode());
            // Once a product code is present, the field is locked, so an edit cannot change the
            // code that validateInput checked when it was added.
            productCodeEditText.setEnabled(false);
        }
        if (!TextUtils.isEmpty(baseProducts.getGoodName())) {
            productNameEditText.setText(baseProducts.getGoodName());
        }

        // mode=2 是商品编辑模式,mode=1是新增商品模式
        if (productData.getMode() == 2) {
            confirmButton.setText("保存修改");
        } else {
            confirmButton.setText("保存");
        }

        // Edit mode fills in the stored price and sets every detail label to "查看" without checking
        // whether the data exists.
        if (productData.getMode() == 2) {
            priceEditText.setText(baseProducts.getPrice()+"");
            attributeNameTextView.setText("查看");
            colorSizeNameTextView.setText("查看");
            priceTextView.setText("查看");
            desTextView.setText("查看");
        }

        // Runs last, after the other fields are filled; the supplier row is hidden in edit mode
        // anyway.
        productData.loadDefaultSupplier();
    }
}
