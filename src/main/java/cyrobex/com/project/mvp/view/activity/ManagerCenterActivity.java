/*
 * Shows the store manager's profile page: the signed-in user's name, the store's name,
 * description, phone, composed address and logo, plus support contact details read from config
 * rows. onCreate sets up the image loader, its display options and the presenter, then hands the
 * launching intent to the presenter. The screen itself is filled by trackEvent, which looks up the
 * store and user through the presenter, binds every view and wires click handling. Returning with
 * request code 1001 puts the returned store into the presenter and runs trackEvent again to
 * redraw. Clicks open the FAQ screen, start an upload sync, or open personal statistics.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.System_Config;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.ManagerCenterPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.UploadSyncUtils;

public class ManagerCenterActivity extends TitleActivity{

    private TextView userNameTv;
    private ImageLoader imageLoader;
    /**
     * Created once in onCreate with the default shop icon for the loading, empty and failure
     * states, and used whenever the logo is displayed.
     */
    private DisplayImageOptions imageOptions;
    private ImageView profileImage;
    private TextView shopNameTv;
    private TextView shopDescribeTv;
    private TextView phoneTv;
    private TextView addressTv;
    private TextView cyrobexPhoneTv;
    private TextView cyrobexWechatTv;
    private Button editBtn;
    /**
     * Source of the store, user and config lookups; released and cleared in onDestroy.
     */
    private ManagerCenterPresenter presenter;
    private View faqLayout;
    private View syncLayout;
    private LinearLayout statisticsLayout;

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        Base_Store bean = presenter.getStore(false);
        System_Users user = presenter.findUser("MyId = ?","" + KeyboardUtils.getUserId());
        initTitleBar2();
        userNameTv = (TextView) findViewById(R.id.user_name_et);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        shopDescribeTv = (TextView) findViewById(R.id.shop_describe_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        addressTv = (TextView) findViewById(R.id.address_Tv);
        cyrobexPhoneTv = (TextView) findViewById(R.id.cyrobex_phone_tv);
        cyrobexWechatTv = (TextView) findViewById(R.id.cyrobex_wechat_tv);
        editBtn = (Button) findViewById(R.id.edit_btn);
        faqLayout = findViewById(R.id.faq_layout);
        syncLayout = findViewById(R.id.sync_layout);
        statisticsLayout = (LinearLayout) findViewById(R.id.person_statictis_layout);
        // If either lookup fails, the screen shows a toast ("data error, please try again later")
        // and finishes, and nothing below is bound or made clickable.
        if (user == null || bean == null){
            showToast("数据异常,请稍后重试");
            finish();
        }else {
            userNameTv.setText(user.getName());
            shopNameTv.setText(bean.getStoreName());
            if (!TextUtils.isEmpty(bean.getStoreDescription())){
                // The description is parsed as HTML, so markup stored with the store renders as
                // styled text; an empty description leaves the view's layout text untouched.
                shopDescribeTv.setText(Html.fromHtml(bean.getStoreDescription()));
            }
            phoneTv.setText(bean.getPhone());
            // Address parts are joined with no separator and empty parts are skipped, e.g.
            // province "P", city "C", an empty district and street "S" give "PCS".
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(bean.getProvince())){
                addressBuilder.append(bean.getProvince());
            }
            if (!TextUtils.isEmpty(bean.getCity())){
                addressBuilder.append(bean.getCity());
            }
            if (!TextUtils.isEmpty(bean.getDistrict())){
                addressBuilder.append(bean.getDistrict());
            }
            if (!TextUtils.isEmpty(bean.getStoreAddress())){
                addressBuilder.append(bean.getStoreAddress());
            }
            addressTv.setText(addressBuilder.toString());
            // The support phone comes from the config row named platformkftel; a missing row or
            // empty value leaves the label as laid out.
            System_Config config = presenter.findConfig("ConfigName = ?","platformkftel");
            if (config != null){
                String configValue = config.getConfigValue();
                if (!TextUtils.isEmpty(configValue)){
                    cyrobexPhoneTv.setText("客服电话："+configValue);
                }
            }
            //客服微信
            System_Config wechat = presenter.findConfig("ConfigName = ?","kfwechat");
            System_Config wechat2 = presenter.findConfig("ConfigName = ?","kfwechat2");
            StringBuilder chatBuilder = new StringBuilder();
            chatBuilder.append("客服微信 ：");
            // flag records whether the first ID was written, so the full-width comma goes only
            // between two IDs: "a" and "b" give prefix + "a，b", and only the second gives prefix +
            // "b".
            boolean flag = false;
            if (wechat != null){
                String configValue = wechat.getConfigValue();
                if (!TextUtils.isEmpty(configValue)){
                    chatBuilder.append(configValue);
                    flag = true;
                }
            }
            if (wechat2 != null){
                String configValue = wechat2.getConfigValue();
                if (!TextUtils.isEmpty(configValue)){
                    if (flag){
                        chatBuilder.append("，");
                    }
                    chatBuilder.append(configValue);
                }
            }
            // The builder always holds the prefix, so this check always passes and the label shows
            // at least the prefix even when neither ID is set.
            if (!TextUtils.isEmpty(chatBuilder.toString())){
                cyrobexWechatTv.setText(chatBuilder.toString());
            }
            if (!TextUtils.isEmpty(bean.getStoreLogo())){
                // substring(1) drops the first character of the stored logo path before it is
                // appended to ROOT_PATH, e.g. "/logo.png" becomes ROOT_PATH + "logo.png", loaded
                // as a local file URI.
                imageLoader.displayImage("file://" + StoragePaths.ROOT_PATH + bean.getStoreLogo().substring(1),profileImage,imageOptions);
            }else {
                profileImage.setImageResource(R.mipmap.shop_default_icon);
            }
            // Listeners are attached only on the success path, after the views are found; onClick
            // routes by view id.
            editBtn.setOnClickListener(this);
            faqLayout.setOnClickListener(this);
            syncLayout.setOnClickListener(this);
            statisticsLayout.setOnClickListener(this);
        }
    }

    public void initTitleBar2() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("管理中心");
        setTitleBackground(R.color.color_red);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code, before the data null check.
        if (resultCode == Activity.RESULT_CANCELED){
            return;
        }
        switch (requestCode){
            case 1001:
                if (data == null){
                    return;
                }
                // The edited store comes back as a serializable extra named "bean"; it replaces
                // the presenter's store before trackEvent reads it again with getStore(false).
                Base_Store store = (Base_Store) data.getSerializableExtra("bean");
                presenter.setStore(store);
                trackEvent(store);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.faq_layout:
                Intent faqIntent = new Intent(this,SystemFaqActivity.class);
                startActivity(faqIntent);
                break;
            case R.id.sync_layout:
                // uploadMode is a static field, so the value 2 set here stays in effect for any
                // later upload started elsewhere until it is changed.
                UploadSyncUtils.uploadMode = 2;
                UploadSyncUtils.startUpload(this);
                break;
            case R.id.person_statictis_layout:
                Intent intent = new Intent(this,StatisticsActivity.class);
                // type 1 selects personal statistics, and MemberId carries the signed-in user's
                // id.
                intent.putExtra("type",1);/**个人统计**/
                intent.putExtra("MemberId",KeyboardUtils.getUserId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_center_layout);
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsFactory.createOptions(R.mipmap.shop_default_icon,R.mipmap.shop_default_icon,R.mipmap.shop_default_icon);
        presenter = new ManagerCenterPresenter(this,this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Release happens before super.onDestroy, and the field is cleared so a later pass through
        // here skips the release.
        if (presenter != null){
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
