/*
 * Lets the user pick garment attributes (style, season, fabric, craft, collar, shape, thickness)
 * for a product and returns them to the caller. onCreate shows a loading state, binds the seven
 * grids through trackEvent and lets ProductDetailPresenter read the intent. When the worker
 * handler receives 0x09, it loads the seven dictionary maps and the product off the main thread,
 * then posts 0x09 to the main thread, where trackError fills each grid with an adapter. The Done
 * button turns the chosen labels back into dictionary ids and returns them with a text summary.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.AttributeAdapter;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.mvp.presenter.ProductDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

/**
 * Description: 设置商品属性
 */
public class AttributeActivity extends TitleActivity {

    private GridView modelGrid;
    private GridView fabricGrid;
    private GridView styleGrid;
    private GridView craftGrid;
    private GridView seasonGrid;
    private GridView collarTypeGrid;
    private GridView thicknessGrid;

    private AttributeAdapter seasonAdapter;
    private AttributeAdapter styleAdapter;
    private AttributeAdapter materialAdapter;
    private AttributeAdapter workmanshipAdapter;
    private AttributeAdapter shapeAdapter;
    private AttributeAdapter neckAdapter;
    private AttributeAdapter thicknessAdapter;

    /**
     * Holds the product id, the dictionaries and the product; it is used from both the worker and
     * the main message handlers.
     */
    private ProductDetailPresenter attributePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atrribute_layout);
        showLoading();
        trackEvent(null);
        // trackEvent runs before the presenter exists, so the view binding must not touch
        // attributePresenter.
        attributePresenter = new ProductDetailPresenter(this);
        attributePresenter.init(getIntent());
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            case 0x09:// 耗时操作完毕返回结果
                hideLoading();
                // trackError is reused to fill the grids; the product id goes to the base
                // implementation, while this override reads everything from the presenter.
                trackError(null, attributePresenter.getProductId());
                break;
        }
    }

    @Override
    public void trackEvent(Object object, String... args) {
        super.trackEvent(object, args);
        setupToolbar();

        styleGrid = (GridView) findViewById(R.id.style_grid);
        seasonGrid = (GridView) findViewById(R.id.season_grid);
        fabricGrid = (GridView) findViewById(R.id.fabric_grid);
        craftGrid = (GridView) findViewById(R.id.craft_grid);
        collarTypeGrid = (GridView) findViewById(R.id.collar_type_grid);
        modelGrid = (GridView) findViewById(R.id.model_grid);
        thicknessGrid = (GridView) findViewById(R.id.thickness_grid);
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 0x09:
                // These loads run on the worker thread before 0x09 is posted; trackError calls the
                // same loaders again on the main thread afterwards.
                attributePresenter.loadDictionaryMap20(false);
                attributePresenter.loadDictionaryMap22(false);
                attributePresenter.loadDictionaryMap23(false);
                attributePresenter.loadDictionaryMap24(false);
                attributePresenter.loadDictionaryMap25(false);
                attributePresenter.loadDictionaryMap26(false);
                attributePresenter.loadDictionaryMap21(false);
                attributePresenter.loadProduct(false);
                postEmptyToMain(0x09);
                break;
        }
    }

    @Override
    public void trackError(Object object, String... args) {
        super.trackError(object, args);
        Base_Products product = attributePresenter.loadProduct(false);
        // A missing product falls back to an empty Base_Products, so each adapter gets that
        // object's default ids instead of failing.
        if (product == null) product = new Base_Products();

        // 款式（20） -服装款式
        styleAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap20(false), product.getStyleId());
        styleGrid.setAdapter(styleAdapter);

        // 季节（21）-服装季节
        seasonAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap21(false), product.getSeasonId());
        seasonGrid.setAdapter(seasonAdapter);

        // 面料（22）-服装面料
        materialAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap22(false), product.getMaterialId());
        fabricGrid.setAdapter(materialAdapter);

        // 工艺（23）-服装工艺
        workmanshipAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap23(false), product.getWorkmanshipId());
        craftGrid.setAdapter(workmanshipAdapter);

        // 领型（24）-服装领型
        neckAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap24(false), product.getNeckId());
        collarTypeGrid.setAdapter(neckAdapter);

        // 廓型（25）-服装廓型
        shapeAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap25(false), product.getShapeId());
        modelGrid.setAdapter(shapeAdapter);

        // 厚度（26）-服装厚度
        thicknessAdapter = new AttributeAdapter(this, attributePresenter.loadDictionaryMap26(false), product.getThicknessId());
        thicknessGrid.setAdapter(thicknessAdapter);
    }

    public void setupToolbar() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setRightText("完成");
        setMessageText("商品属性");
        setTitleBackground(R.color.color_red);
    }

    public boolean saveAttributes() {
        try {
            Intent it = new Intent();
            // The selections are written into the product object returned by the presenter, and
            // that same object goes back as the "bean" extra.
            Base_Products detail = attributePresenter.loadProduct(false);

            String style = styleAdapter.getSelected();
            if (!TextUtils.isEmpty(style)) {
                // Each selected label is looked up in its dictionary category to get an id; an
                // empty lookup leaves that field unchanged, and a non-numeric id throws, so the
                // method returns false.
                String sid = attributePresenter.findDictionaryValue("10020", style);
                if (!TextUtils.isEmpty(sid)) detail.setStyleId(Integer.parseInt(sid));
            }

            String season = seasonAdapter.getSelected();
            if (!TextUtils.isEmpty(season)) {
                String sid = attributePresenter.findDictionaryValue("10021", season);
                if (!TextUtils.isEmpty(sid)) detail.setSeasonId(Integer.parseInt(sid));
            }

            String fabric = materialAdapter.getSelected();
            if (!TextUtils.isEmpty(fabric)) {
                String sid = attributePresenter.findDictionaryValue("10022", fabric);
                if (!TextUtils.isEmpty(sid)) detail.setMaterialId(Integer.parseInt(sid));
            }

            String craft = workmanshipAdapter.getSelected();
            if (!TextUtils.isEmpty(craft)) {
                String sid = attributePresenter.findDictionaryValue("10023", craft);
                if (!TextUtils.isEmpty(sid)) detail.setWorkmanshipId(Integer.parseInt(sid));
            }

            String collarType = neckAdapter.getSelected();
            if (!TextUtils.isEmpty(collarType)) {
                String sid = attributePresenter.findDictionaryValue("10024", collarType);
                if (!TextUtils.isEmpty(sid)) detail.setNeckId(Integer.parseInt(sid));
            }

            String model = shapeAdapter.getSelected();
            if (!TextUtils.isEmpty(model)) {
                String sid = attributePresenter.findDictionaryValue("10025", model);
                if (!TextUtils.isEmpty(sid)) detail.setShapeId(Integer.parseInt(sid));
            }

            String thickness = thicknessAdapter.getSelected();
            if (!TextUtils.isEmpty(thickness)) {
                String sid = attributePresenter.findDictionaryValue("10026", thickness);
                if (!TextUtils.isEmpty(sid)) detail.setThicknessId(Integer.parseInt(sid));
            }

            // Summary joined with single spaces; e.g. with style "A" and the other six selections
            // empty it is "A" followed by six spaces, so stripping the spaces leaves "A" and the
            // result is accepted, while seven empty selections strip to nothing and show the
            // toast.
            StringBuilder builder = new StringBuilder();
            builder.append(style).append(" ");
            builder.append(season).append(" ");
            builder.append(fabric).append(" ");
            builder.append(craft).append(" ");
            builder.append(collarType).append(" ");
            builder.append(model).append(" ");
            builder.append(thickness);

            String msg = builder.toString();
            if (TextUtils.isEmpty(msg.replace(" ", ""))) {
                showToast("您还未选择商品属性");
            } else {
                it.putExtra("msg", msg);
                it.putExtra("bean", detail);
                // RESULT_OK with the "msg" and "bean" extras is set only on this path; every other
                // path returns false and the screen stays open.
                setResult(RESULT_OK, it);
                return true;
            }
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:// 完成
                // The screen closes only after a result has been set, so the caller never receives
                // RESULT_OK without both extras.
                if (saveAttributes()) finish();
                break;
        }
    }

}
