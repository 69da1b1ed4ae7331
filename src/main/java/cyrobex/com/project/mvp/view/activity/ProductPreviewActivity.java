package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.MyBannerGallery;
import cyrobex.com.project.mvp.view.widget.PricePreviewItemView;
import cyrobex.com.project.mvp.view.widget.richedittext.RichEditText;
import cyrobex.com.project.mvp.view.widget.richedittext.span.StringSpan;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.ScreenUtils;
import cyrobex.com.project.utils.StoragePaths;

public class ProductPreviewActivity extends TitleActivity {

    private MyBannerGallery bannerGallery;
    private LinearLayout dotLayout;

    private TextView nameView;// 商品名字
    private LinearLayout priceLayout;
    private TextView timeView;// 发布信息
    private TextView clickCountView;
    private TextView salesView;
    private TextView colorDetailView;// 颜色详情
    private TextView sizeDetailView;// 尺寸详情

    private RichEditText descriptionView;

    /**
     * Replaced in onCreate by the "pic" extra, which may be null when that extra is absent.
     */
    private List<String> picPaths = new ArrayList<>();
    /**
     * Filled in onCreate from picPaths and fed to the banner; stays empty when no usable path
     * arrives.
     */
    private List<String> picUrls = new ArrayList<>();
    /**
     * When true, the right button only closes the preview and onDestroy deletes the source
     * pictures.
     */
    private boolean isEdit = false;
    private Base_Products product;

    private List<Product_Prices> prices;
    private List<Product_Color> colors;
    private List<Product_Size> sizes;


    /**
     * Only binds views; the banner is forced square at the screen width.
     */
    @Override
    public void trackEvent(Object data, String... args) {
        super.trackEvent(data, args);
        initTitleBar15();
        bannerGallery = (MyBannerGallery) findViewById(R.id.adgallery_top);
        ScreenUtils.setViewSize(bannerGallery, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this));// 动态设置图片大小
        dotLayout = (LinearLayout) findViewById(R.id.ovalLayout_top);

        nameView = (TextView) findViewById(R.id.product_name_tv);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        timeView = (TextView) findViewById(R.id.createtime_tv);
        clickCountView = (TextView) findViewById(R.id.clickCount_tv);
        salesView = (TextView) findViewById(R.id.deal_tv);
        colorDetailView = (TextView) findViewById(R.id.color_detail_tv);
        sizeDetailView = (TextView) findViewById(R.id.size_detail_tv);
        descriptionView = (RichEditText) findViewById(R.id.rich_et);

    }

    /**
     * Renders the HTML and then replaces each image placeholder span. Text starting with "http" is
     * downloaded one after another on a shared single-thread executor; a failed download keeps the
     * placeholder. Any other text is loaded as a local image straight away.
     */
    protected void setRichContent(final String html) {
        descriptionView.setRichText(html);
        StringSpan[] imageSpans = descriptionView.getFakeImageSpans();
        if (imageSpans != null && imageSpans.length != 0) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            for (final StringSpan span : imageSpans) {
                final String text = span.getText();
                if (text.startsWith("http")) {
                    new AsyncTask<String, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(String... bitmapUrls) {
                            return decodeImage(bitmapUrls);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            showImage(result);
                        }

                        protected Bitmap decodeImage(String... params) {
                            try {
                                return BitmapFactory.decodeStream(new URL(text).openStream());
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        protected void showImage(Bitmap bitmap) {
                            if (null != bitmap) {
                                descriptionView.replaceSpanWithBitmap(span, bitmap, text);
                            }
                        }

                    }.executeOnExecutor(executorService, text);
                } else {
                    descriptionView.replaceSpanWithLocalImage(span, text);
                }
            }
        }
    }

    /**
     * Requires product to be set; onCreate returns before calling this when the product extra is
     * missing.
     */
    @Override
    public void trackError(Object data, String... args) {
        super.trackError(data, args);
        // The banner is set up only when at least one picture URL was built; otherwise it is left
        // untouched.
        if (picUrls != null && picUrls.size() > 0) {
            // 设置图片轮播
            bannerGallery.setup(this, picUrls, null, 1500, dotLayout, R.color.color_red, R.color.color_white);
        }
        nameView.setText("[款号：" + product.getProductCode() + "] " + product.getGoodName());
        // 添加价格区域的控件
        addPriceViews();
        String createDate = product.getCreateDate();
        // An empty creation date is shown as "just now"; otherwise the parsed date is shown as a
        // relative time.
        String publishTime = TextUtils.isEmpty(createDate) ? "刚刚" : DateUtils.formatRelativeTime(DateUtils
            .parseDate(createDate));
        timeView.setText("发布于:" + publishTime);
        clickCountView.setText("浏览量:" + product.getClickCount());
        salesView.setText("成交量:" + product.getSalesCount());
        StringBuilder colorBuilder = new StringBuilder();
        // Each non-empty color is followed by one space, so "red" and "blue" give "red blue ". A
        // null or empty list leaves the view blank.
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < colors.size(); i++) {
                LogUtils.log("TAG22", "----" + String.valueOf(colors.get(i)));
                Product_Color color_ = colors.get(i);
                if (!TextUtils.isEmpty(color_.getColor())) {
                    colorBuilder.append(color_.getColor() + " ");
                }
            }
        }
        colorDetailView.setText(colorBuilder.toString());
        StringBuilder sizeBuilder = new StringBuilder();
        // Built the same way as the colors, skipping empty sizes.
        if (sizes != null && sizes.size() > 0) {
            for (int i = 0; i < sizes.size(); i++) {
                Product_Size size_ = sizes.get(i);
                if (!TextUtils.isEmpty(size_.getSize())) {
                    sizeBuilder.append(size_.getSize() + " ");
                }
            }
        }
        sizeDetailView.setText(sizeBuilder.toString());
        String description = product.getDescription();
        // With no description, the rich text view keeps its layout default.
        if (!TextUtils.isEmpty(description)) {
            setRichContent(description);
        }
    }

    public void initTitleBar15() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setMessageText("商品预览");
        setRightText("修改");
        setTitleBackground(R.color.color_red);
    }

    /**
     * Walks the tiers two at a time, so with three tiers the views show tiers 0 and 1, then tier 2
     * alone. Tier 1 keeps its own end count there, because only the final tier is open-ended. With
     * four tiers the views show tiers 0 and 1, then 2 and 3, and tier 3's end becomes 2147483647.
     */
    public void addPriceViews() {
        if (prices != null && prices.size() > 0) {
            int next;
            // 每个控件显示两档价格
            for (int i = 0; i < prices.size(); i = next + 1) {
                Product_Prices current = prices.get(i);
                PricePreviewItemView itemView = new PricePreviewItemView(this);
                long endNum = current.getEndNum();
                // 最后一档价格不设上限
                if (i == prices.size() - 1) {
                    endNum = 2147483647L;
                }
                // The loop update reads next from the body, so each pass advances i by two.
                next = i + 1;
                long nextEndNum = 0L;
                Product_Prices nextPrices;
                if (next < prices.size()) {
                    nextPrices = prices.get(next);
                    nextEndNum = nextPrices.getEndNum();
                    if (next == prices.size() - 1) {
                        // The paired tier gets the same unbounded end when it is the final one.
                        nextEndNum = 2147483647L;
                    }
                } else {
                    nextPrices = null;
                }
                if (nextPrices == null) {
                    // A lone final tier fills the second slot with zeros.
                    itemView.setPrices(current.getStartNum(), endNum, current.getPrice(), 0L, 0L, 0.0);
                } else {
                    itemView.setPrices(current.getStartNum(), endNum, current.getPrice(), nextPrices.getStartNum(),
                            nextEndNum, nextPrices.getPrice());
                }
                priceLayout.addView(itemView);
            }
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.commomtitle_right_tv:
                // Coming from the editor, finishing alone returns there; otherwise a fresh editor
                // is opened in type 2 with this product before finishing.
                if (!isEdit) {
                    Intent modifyIntent = new Intent(this, EditProductActivity.class);
                    modifyIntent.putExtra("type", 2);
                    modifyIntent.putExtra("bean", product);
                    startActivity(modifyIntent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_preview_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringArrayListExtra returns null when the extra is absent, hence the later null
            // check.
            picPaths = intent.getStringArrayListExtra("pic");
            isEdit = intent.getBooleanExtra("isEdit", false);
            product = (Base_Products) intent.getSerializableExtra("productBean");
            prices = (List<Product_Prices>) intent.getSerializableExtra("priceList");
            colors = (List<Product_Color>) intent.getSerializableExtra("colorList");
            sizes = (List<Product_Size>) intent.getSerializableExtra("sizeList");
            // Stops before any view binding, leaving the bare layout on screen with only the
            // toast.
            if (product == null) {
                showToast("数据缺失,请稍后重试");
                return;
            }
        }
        if (picPaths != null) {
            for (int i = 0; i < picPaths.size(); i++) {
                String path = picPaths.get(i);
                // Skips empty entries and the literal text "null".
                if (!TextUtils.isEmpty(path) && !path.equals("null")) {
                    String picUrl = "file://" + StoragePaths.BASE_DIR + path.substring(1);
                    picUrls.add(picUrl);
                }
            }
        }
        // Views must be bound before trackError writes data into them.
        trackEvent(null);
        trackError(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除原路径下的照片
        if (isEdit) {
            // The deletion runs on a new thread so file I/O stays off the main thread during
            // teardown; each path is checked for existence before deleting.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (isEdit) {
                        for (int i = 0; i < picPaths.size(); i++) {
                            if (new File(picPaths.get(i)).exists()) {
                                new File(picPaths.get(i)).delete();
                            }
                        }
                    }
                }
            }.start();
        }
    }

}
