/*
 * Shows one store's profile (logo, name, summary and description) from a Base_Store passed in the
 * launching Intent under "bean". onCreate reads the store, then binds the views through trackEvent
 * and fills them through trackError, in that order. If the extra is missing, only a toast is shown
 * and no views are bound.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.ImageOptionsFactory;

public class ShopPreviewActivity extends TitleActivity {
    private Base_Store store;
    private ImageView logoIv;
    private TextView storeNameTv;
    private TextView summaryTv;
    private TextView descriptionTv;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    @Override
    public void trackEvent(Object event, String... tags) {
        super.trackEvent(event, tags);
        setupToolbar();
        this.logoIv = (ImageView) findViewById(R.id.profile_image);
        this.storeNameTv = (TextView) findViewById(R.id.store_name_tv);
        this.summaryTv = (TextView) findViewById(R.id.summary_tv);
        this.descriptionTv = (TextView) findViewById(R.id.des_tv);
    }

    /**
     * Fills each view only when its field is non-empty, so empty fields keep the layout's text;
     * the description and summary are rendered as HTML.
     */
    @Override
    public void trackError(Object event, String... tags) {
        super.trackError(event, tags);
        if (store != null) {
            if (!TextUtils.isEmpty(store.getStoreLogo())) {
                // The logo is loaded as a local file: its first character is dropped before it is
                // joined to the storage root, so "/logo.png" becomes rootPath + "logo.png".
                imageLoader.displayImage("file://" + StoragePaths.rootPath + store.getStoreLogo().substring(1), logoIv,
                        imageOptions);
            }
            if (!TextUtils.isEmpty(store.getStoreDescription())) {
                descriptionTv.setText(Html.fromHtml(store.getStoreDescription()));
            }
            if (!TextUtils.isEmpty(store.getStoreSummary())) {
                summaryTv.setText(Html.fromHtml(store.getStoreSummary()));
            }
            if (!TextUtils.isEmpty(store.getStoreName())) {
                storeNameTv.setText(store.getStoreName());
            }
        }
    }

    public void setupToolbar() {
        initTitleBar();
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setMessageText("店铺档案");
        setTitleBackground(R.color.color_red);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_preview_layout);
        this.store = (Base_Store) getIntent().getSerializableExtra("bean");
        if (store == null) {
            showToast("数据错误,请稍后重试");
        } else {
            imageLoader = ImageLoader.getInstance();
            // The same default icon is passed for all three image options.
            imageOptions = ImageOptionsFactory.createOptions(R.mipmap.shop_default_icon,
                    R.mipmap.shop_default_icon, R.mipmap.shop_default_icon);
            trackEvent(null);
            trackError(null);
        }
    }
}
