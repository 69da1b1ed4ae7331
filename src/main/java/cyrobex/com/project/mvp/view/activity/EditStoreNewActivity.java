/*
 * Lets the user edit a store record passed in the intent under "storeBean". onCreate binds the
 * views in trackEvent and builds the store, image and print presenters. It then fills the form in
 * trackError from the store presenter's object, so the views, the image loader and that presenter
 * must all exist before that last call. Picked images arrive as main-thread message 5 and are
 * reposted to the worker as 11, which hands them to the image presenter; message 12 brings the
 * resulting files back to be shown and copied. The district pick and the image paths go straight
 * into the presenter's store, and the public getters return the form's current text with spaces
 * removed.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.mvp.model.BankBean;
import cyrobex.com.project.mvp.presenter.EditStorePresenter;
import cyrobex.com.project.mvp.presenter.ImageUploadPresenter;
import cyrobex.com.project.mvp.presenter.PrintPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.BankCardItem;
import cyrobex.com.project.mvp.view.widget.picker.AddressPicker;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;
import cyrobex.com.project.utils.StoragePaths;

public class EditStoreNewActivity extends TitleActivity {

    private View printUpLayout, onlineUpLayout, printContentView, onlineContentView, storeDistrictView;
    private ImageView shopLogoIv, shopRealIv;
    private TextView districtEt;
    private EditText storeAddressDetailEt, storePhoneEt, storeAlterPhoneEt, storeWechatEt, storeAliEt, desEt, summaryEt, remarkEt;
    private LinearLayout bankAccountView;
    private Button addBankBtn, printBtn, previewBtn;
    /**
     * Created on first use in showDistrictPicker and then reused; reset clears the earlier
     * settings each time before they are applied again.
     */
    private AddressPicker pickerDialog;
    /**
     * Starts as the intent's store. After trackError runs it points to the presenter's store
     * object, which is the object the preview and print screens then receive.
     */
    private Base_Store store;
    private PrintPresenter printPresenter;
    private EditStorePresenter storePresenter;//保存编辑
    private ImageUploadPresenter imagePicker;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Set by the two image clicks before the picker opens, and read when message 12 delivers files
     * to decide whether they become the logo or the store photos.
     */
    public int pictureType = 0;//0:logo  1:实体
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_store_new_layout);
        store = (Base_Store) getIntent().getSerializableExtra("storeBean");
        // Without a store the screen stops here, so no views are bound and the presenter fields
        // stay null.
        if (store == null) {
            showToast("店铺数据,请稍后重试");
            return;
        }

        // Binds the views and listeners; this must run before trackError, which writes into those
        // views.
        trackEvent(null);
        postEmptyToWorker(9);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.create(R.mipmap.pic_default_icon, R.mipmap.refund_default, R.mipmap.refund_default);
        storePresenter = new EditStorePresenter(this, this);
        storePresenter.init(getIntent());
        imagePicker = new ImageUploadPresenter(this, null);
        imagePicker.init(getIntent());
        printPresenter = new PrintPresenter(this);
        printPresenter.init((Intent) null);
        // Fills the form only now, after the image loader and the store presenter that it reads
        // from exist.
        trackError(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void trackEvent(Object event, String... tag) {
        super.trackEvent(event, tag);
        // The title bar reads the store name, which is non-null here because onCreate returns
        // earlier when the store is missing.
        setupTitleBar();

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        printUpLayout = findViewById(R.id.print_up_layout);
        printContentView = findViewById(R.id.print_content_view);
        onlineUpLayout = findViewById(R.id.online_up_layout);
        onlineContentView = findViewById(R.id.online_content_view);
        shopLogoIv = (ImageView) findViewById(R.id.shop_logo_iv);
        storeDistrictView = findViewById(R.id.store_district_view);
        districtEt = (TextView) findViewById(R.id.district_et);
        storePhoneEt = (EditText) findViewById(R.id.store_phone_et);
        storeAlterPhoneEt = (EditText) findViewById(R.id.store_alter_phone_et);
        storeAddressDetailEt = (EditText) findViewById(R.id.store_address_detail_et);
        storeWechatEt = (EditText) findViewById(R.id.store_wechat_et);
        storeAliEt = (EditText) findViewById(R.id.store_ali_et);
        desEt = (EditText) findViewById(R.id.des_et);
        summaryEt = (EditText) findViewById(R.id.summary_et);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        addBankBtn = (Button) findViewById(R.id.add_bank_btn);
        printBtn = (Button) findViewById(R.id.print_btn);
        previewBtn = (Button) findViewById(R.id.preview_btn);
        bankAccountView = (LinearLayout) findViewById(R.id.bank_account_view);
        shopRealIv = (ImageView) findViewById(R.id.shop_real_iv);

        // Every listener is this activity, so all these clicks are handled in onClick below.
        printUpLayout.setOnClickListener(this);
        onlineUpLayout.setOnClickListener(this);
        shopLogoIv.setOnClickListener(this);
        storeDistrictView.setOnClickListener(this);
        addBankBtn.setOnClickListener(this);
        printBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        shopRealIv.setOnClickListener(this);

        addKeyboardListener();

        if (store != null) {
            // Any value other than 1 hides the whole online section, its header included, so it
            // cannot be expanded.
            if (store.getIsOnline() != 1) {
                onlineUpLayout.setVisibility(View.GONE);
                onlineContentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.print_up_layout:
                // Each header toggles its body between gone and visible.
                if (printContentView.getVisibility() == View.GONE) {
                    printContentView.setVisibility(View.VISIBLE);
                } else {
                    printContentView.setVisibility(View.GONE);
                }
                break;
            case R.id.online_up_layout:
                if (onlineContentView.getVisibility() == View.GONE) {
                    onlineContentView.setVisibility(View.VISIBLE);
                } else {
                    onlineContentView.setVisibility(View.GONE);
                }
                break;
            case R.id.add_bank_btn:
                addBankCardView();
                break;
            case R.id.shop_logo_iv://店铺logo
                pictureType = 0;
                imagePicker.openPicker(this, 1);
                break;
            case R.id.shop_real_iv://门店实体照片
                pictureType = 1;
                imagePicker.openPicker(this, 1);
                break;
            case R.id.store_district_view://选择所在地
                showDistrictPicker();
                break;
            // The title bar's right text, which setupTitleBar sets to the save label, starts the
            // presenter's save.
            case R.id.commomtitle_right_tv://保存
                storePresenter.save();
                break;
            case R.id.preview_btn://商铺预览
                Intent intent = new Intent(this, ShopPreviewActivity.class);
                // Only the summary and the description are copied from the fields before the
                // preview. The preview therefore shows their unsaved text, while other edited
                // fields keep their stored values.
                store.setStoreSummary(getSummary());
                store.setStoreDescription(getDescription());
                intent.putExtra("bean", store);
                startActivity(intent);
                break;
            case R.id.print_btn://打印设置
                Intent intent1 = new Intent(this, PrintSetActivity.class);
                intent1.putExtra("type", 1);
                intent1.putExtra("store", store);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 添加银行卡填写视图
     */
    public void addBankCardView() {
        // Each call appends one empty card row. getBankCardsJson and getBankCardError cast every
        // child of bankAccountView, so only BankCardItem views may be added there.
        BankCardItem bankCardItem = new BankCardItem(this);
        bankAccountView.addView(bankCardItem);
    }

    public void setupTitleBar() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setRightText("保存");
        // Needs store to be non-null; trackEvent calls this only after onCreate's null check.
        setMessageText(store.getStoreName());
        setTitleBackground(R.color.color_red);
    }

    /**
     * 地址选择
     */
    public void showDistrictPicker() {
        // The listener below writes into the presenter's store object, so a confirmed pick is held
        // there right away.
        final Base_Store currentStore = storePresenter.getStore();
        if (pickerDialog == null) {
            pickerDialog = new AddressPicker(this);
        }
        pickerDialog.reset();
        pickerDialog.setCyclic(false);
        // Text sizes are dp values converted to pixels for the screen's density.
        pickerDialog.setCancelTextSize((float) ScreenUtils.dp2px(this, 7.0F));
        pickerDialog.setTitle("");
        pickerDialog.setCancelText("取消");
        pickerDialog.setCancelTextColor(getResources().getColor(R.color.color_text_gray3));
        pickerDialog.setSubmitTextSize((float) ScreenUtils.dp2px(this, 8.0F));
        pickerDialog.setSubmitText("确定");
        pickerDialog.setSubmitTextColor(getResources().getColor(R.color.color_red));
        pickerDialog.setTitleTextSize((float) ScreenUtils.dp2px(this, 8.0F));
        pickerDialog.setBgColor(getResources().getColor(R.color.color_bg));
        pickerDialog.setOnAddressPickListener(new com.airsaid.pickerviewlibrary.listener.OnSimpleCitySelectListener() {

            @Override
            public void onCitySelect(String province, String city, String area) {
                super.onCitySelect(province, city, area);
                // The field shows the three names joined with no separator; for example, province
                // A, city B and area C give "ABC".
                districtEt.setText(province + city + area);
                currentStore.setProvince(province);
                currentStore.setCity(city);
                currentStore.setDistrict(area);
            }
        });
        // The picker opens on the store's current province, city and district.
        pickerDialog.setSelectedItems(currentStore.getProvince(), currentStore.getCity(), currentStore.getDistrict());
        pickerDialog.show();
        // Hides the soft keyboard so that it does not stay over the picker.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            // Message 5 carries the picked images. A loading indicator is shown, and the same
            // payload is reposted to the worker thread as message 11.
            case 5:
                showLoading();
                Message message = Message.obtain();
                message.obj = msg.obj;
                message.what = 11;
                postToWorker(message);
                break;
            // Message 10 ends the loading state with a failure toast.
            case 10:
                hideLoading();
                showToast("处理图片失败");
                break;
            // Message 12 carries the processed files; a null or empty list only ends the loading
            // state.
            case 12:
                hideLoading();
                List<File> files = (List<File>) msg.obj;
                if (files != null && files.size() > 0) {
                    // For the logo, only the first file is used.
                    if (pictureType == 0) {
                        String path = files.get(0).getAbsolutePath();
                        imageLoader.displayImage("file://" + path, shopLogoIv, displayOptions);
                        // The copy goes to baseDir + "Uploads/image/" + a date folder, and is
                        // named device id, underscore, current milliseconds, ".jpg". If that name
                        // already exists, "1" is appended after ".jpg".
                        String saveFolder = StoragePaths.baseDir + "Uploads/image/" + DateUtils.getDateFolder() + "/";
                        String fileFileName = saveFolder + KeyboardUtils.getDeviceId(this) + "_" + System.currentTimeMillis() + ".jpg";
                        File savePath = new File(fileFileName);
                        if (savePath.exists()) {
                            fileFileName = fileFileName + "1";
                        }
                        StoragePaths.copyFile(path, fileFileName, true);
                        // The stored value is the path from "/Uploads/image/" onward, such as
                        // "/Uploads/image/<date>/<id>_<ms>.jpg". trackError turns it back into a
                        // file URI by dropping the leading slash and prefixing baseDir.
                        int index = fileFileName.indexOf("/Uploads/image/");
                        String showPath = fileFileName.substring(index);
                        storePresenter.getStore().setStoreLogo(showPath);
                    } else if (pictureType == 1) {
                        // For photos, builds one {"picture": path} object per file and stores the
                        // array as a string, which trackError parses again.
                        JsonArray array = new JsonArray();
                        for (int i = 0; i < files.size(); i++) {
                            JsonObject object = new JsonObject();
                            String path = files.get(i).getAbsolutePath();
                            // Every file is shown in the same view in turn, so the last one stays
                            // visible.
                            imageLoader.displayImage("file://" + path, shopRealIv, displayOptions);
                            String saveFolder = StoragePaths.baseDir + "Uploads/image/" + DateUtils.getDateFolder() + "/";
                            String fileFileName = saveFolder + KeyboardUtils.getDeviceId(this) + "_" + System.currentTimeMillis() + ".jpg";
                            File savePath = new File(fileFileName);
                            if (savePath.exists()) {
                                fileFileName = fileFileName + "1";
                            }
                            StoragePaths.copyFile(path, fileFileName, true);
                            int index = fileFileName.indexOf("/Uploads/image/");
                            String showPath = fileFileName.substring(index);
                            object.addProperty("picture", showPath);
                            array.add(object);
                        }
                        // Replaces any earlier picture list rather than adding to it.
                        storePresenter.getStore().setStorePictures(array.toString());
                    }
                }
                break;
        }
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 11:
                // Runs on the worker thread and passes the file list to the image presenter
                // together with 500 and 500.
                imagePicker.uploadImages((List) msg.obj, 500, 500);
                break;
        }
    }

    @Override
    public void trackError(Object event, String... tag) {
        super.trackError(event, tag);
        // Switches the activity's store to the presenter's object, so later changes such as the
        // preview copy modify that same object.
        store = storePresenter.getStore();
        if (store != null) {
            //店铺logo
            String storeLogo = store.getStoreLogo();
            if (!TextUtils.isEmpty(storeLogo)) {
                // Stored paths begin with "/", so substring(1) drops it before the path is joined
                // with baseDir into a file URI.
                storeLogo = "file://" + StoragePaths.baseDir + storeLogo.substring(1);
                imageLoader.displayImage(storeLogo, shopLogoIv, displayOptions);
            }

            //店铺图片
            String storePicture = store.getStorePictures();
            if (!TextUtils.isEmpty(storePicture)) {
                try {
                    JSONArray array = new JSONArray(storePicture);
                    for (int i = 0; i < array.length(); i++) {
                        // getString returns each element's JSON text, which is parsed again as an
                        // object with a "picture" key.
                        JSONObject object = new JSONObject(array.getString(i));
                        String picture = object.getString("picture");
                        // Empty values and the literal text "null" are skipped.
                        if (!TextUtils.isEmpty(picture) && !picture.equals("null")) {
                            picture = "file://" + StoragePaths.baseDir + picture.substring(1);
                            // All pictures go into one view, leaving the last valid one shown. A
                            // malformed entry ends the whole loop, because the catch surrounds it.
                            imageLoader.displayImage(picture, shopRealIv, displayOptions);
                        }
                    }
                } catch (Exception e) {
                    //非法数据格式
                }
            }

            //店铺地址设置
            if (!TextUtils.isEmpty(store.getStoreAddress()))
                storeAddressDetailEt.setText(store.getStoreAddress());
            if (!TextUtils.isEmpty(store.getPhone())) {
                String phoneString = store.getPhone();
                // Phones are stored comma-separated. The first goes to the main field and the
                // second to the alternate field, and any more are ignored; for example,
                // "111,222,333" fills 111 and 222.
                String[] temp = phoneString.split(",");
                for (int i = 0; i < temp.length; i++) {
                    if (i == 0) {
                        storePhoneEt.setText(temp[0]);
                    } else if (i == 1) {
                        storeAlterPhoneEt.setText(temp[1]);
                    }
                }
            }
            // Set even when empty, unlike the fields around it.
            districtEt.setText(store.getDistrictAdrress());

            //微信,支付宝账号
            if (!TextUtils.isEmpty(store.getWechatAccount()))
                storeWechatEt.setText(store.getWechatAccount());
            if (!TextUtils.isEmpty(store.getAliAccount()))
                storeAliEt.setText(store.getAliAccount());

            //备注
            if (!TextUtils.isEmpty(store.getRemark())) {
                remarkEt.setText(store.getRemark());
            }
            if (!TextUtils.isEmpty(store.getStoreSummary())) {
                // Summary and description are stored as HTML and shown as styled text; their
                // getters return the plain text.
                summaryEt.setText(Html.fromHtml(store.getStoreSummary()));
            }
            if (!TextUtils.isEmpty(store.getStoreDescription())) {
                desEt.setText(Html.fromHtml(store.getStoreDescription()));
            }
        }
        // Runs even when the store is null, because showBankCards checks for that itself.
        showBankCards(store);
    }

    /**
     * 初始化银行卡数据
     */
    public void showBankCards(Base_Store currentStore) {
        if (currentStore != null) {
            List<BankBean> bankList = currentStore.getBankList();
            // An empty list still gets one blank row, so there is always a row to fill in.
            // Otherwise one filled row is added per saved card, in list order.
            if (bankList.size() == 0) {
                addBankCardView();
            } else {
                for (int i = 0; i < bankList.size(); i++) {
                    BankBean bean = bankList.get(i);
                    BankCardItem bankCardItem = new BankCardItem(this);
                    bankCardItem.setCardNumTv(bean.getAccount());
                    bankCardItem.setCardNameTv(bean.getBank());
                    bankAccountView.addView(bankCardItem);
                }
            }
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        // Raises the scroll view's bottom margin by the keyboard height so the fields below stay
        // reachable. The cast requires the scroll view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(0, 0, 0, height);
        scrollView.requestLayout();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Sets the margin back to zero once the keyboard is gone.
        params.setMargins(0, 0, 0, 0);
        scrollView.requestLayout();
    }

    /**
     * 获取店铺联系电话
     */
    public String getStorePhone() {
        // Like the other getters, this removes every space, including inner ones; for example,
        // "138 0000 0000" gives "13800000000".
        return storePhoneEt.getText().toString().replace(" ", "");
    }


    /**
     * 获取店铺备用电话
     */
    public String getAlterPhone() {
        return storeAlterPhoneEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺所在的地址
     */
    public String getDistrict() {
        return districtEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺的地址(门店地址,如xxx路xxx号)
     */
    public String getAddress() {
        return storeAddressDetailEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺微信号
     */
    public String getWechat() {
        return storeWechatEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺支付宝账号
     */
    public String getAliAccount() {
        return storeAliEt.getText().toString().replace(" ", "");
    }

    /**
     * Turns the filled card rows into a JSON array of objects with Bank, Account and an empty
     * Name. Rows missing either the bank name or the number are left out, so one full row, one
     * blank row and one half-filled row give an array of one.
     */
    public String getBankCardsJson() {
        JSONArray bankArray = new JSONArray();
        try {
            for (int i = 0; i < bankAccountView.getChildCount(); i++) {
                BankCardItem bankCardItem = (BankCardItem) bankAccountView.getChildAt(i);
                JSONObject bankBean = new JSONObject();
                if (!TextUtils.isEmpty(bankCardItem.getCarName()) && !TextUtils.isEmpty(bankCardItem.getCardNum())) {
                    bankBean.put("Bank", bankCardItem.getCarName());
                    bankBean.put("Account", bankCardItem.getCardNum());
                    bankBean.put("Name", "");
                    bankArray.put(bankBean);
                }
            }
        } catch (Exception e) {

        }
        // With no rows, or no complete rows, the result is "[]".
        return bankArray.toString();
    }

    /**
     * 获取错误信息
     */
    public String getBankCardError() {
        // Stays empty when every row is either complete or fully blank. Otherwise it holds the
        // message for the first half-filled row in layout order.
        String err = "";
        for (int i = 0; i < bankAccountView.getChildCount(); i++) {
            BankCardItem bankCardItem = (BankCardItem) bankAccountView.getChildAt(i);
            String cardName = bankCardItem.getCarName();
            String cardNum = bankCardItem.getCardNum();
            if (TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardNum)) {
                err = cardNum + "这张银行卡未填开卡行名称";
                break;
            } else if (TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(cardName)) {
                err = "开卡行" + cardName + "的银行卡缺卡号";
                break;
            }
        }
        return err;
    }

    /**
     * 获取店铺备注信息
     */
    public String getRemark() {
        return remarkEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺摘要
     */
    public String getSummary() {
        // Spaces are removed here too, including when the summary is copied into the store for the
        // preview.
        return summaryEt.getText().toString().replace(" ", "");
    }

    /**
     * 获取店铺描述
     */
    public String getDescription() {
        return desEt.getText().toString().replace(" ", "");
    }

    @Override
    protected void onDestroy() {
        // The null checks also cover onCreate returning early, when no presenter was created.
        if (printPresenter != null) {
            printPresenter.release();
            printPresenter = null;
        }
        if (storePresenter != null) {
            storePresenter.release();
            storePresenter = null;
        }
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
        super.onDestroy();
    }
}
