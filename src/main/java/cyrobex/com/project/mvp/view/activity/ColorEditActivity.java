/*
 * Lets the user pick colors and sizes for one product and returns the picks to the calling screen.
 * onCreate shows a loading state and binds the grids through trackEvent. It then seeds a
 * ProductDetailPresenter with the product id and any color and size lists passed in the intent.
 * Message 9 on the worker thread runs the four load calls and then posts 9 to the main thread,
 * which hides loading and builds both grid adapters through trackError. Tapping the title's right
 * text saves the selection as the activity result and finishes.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.ColorSizeAdapter;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.mvp.presenter.ProductDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

/**
 * <p/>
 * 修改产品，选择颜色和尺寸类型
 */
public class ColorEditActivity extends TitleActivity {

    private GridView colorGrid;
    private GridView sizeGrid;

    private ColorSizeAdapter colorAdapter;

    private ColorSizeAdapter sizeAdapter;

    /**
     * 商品ID
     */
    private String productId;

    //数据管理
    private ProductDetailPresenter presenter;

    /**
     * 保存颜色和尺寸选项
     */
    private boolean saveSelection() {

        // Saving proceeds when at least one color or one size is selected. With both empty it
        // shows a toast and returns false, so the screen stays open. For example, two colors and
        // no sizes yield a colorList of two entries and an empty sizeList.
        if ((colorAdapter.getSelectedItems() != null && colorAdapter.getSelectedItems().size() > 0)
                || (sizeAdapter.getSelectedItems() != null && sizeAdapter.getSelectedItems().size() > 0)) {
            List<Product_Color> colorList = new ArrayList<Product_Color>();
            if (colorAdapter.getSelectedItems() != null) {
                for (int i = 0; i < colorAdapter.getSelectedItems().size(); i++) {
                    // Each pick becomes a new Product_Color from the presenter, stamped with this
                    // screen's product id and the current time as its version. The time is read
                    // per item, so entries can carry different versions.
                    Product_Color color = presenter.createColor();
                    color.setProductId(productId);
                    color.setColor(colorAdapter.getSelectedItems().get(i));
                    color.setVersion(System.currentTimeMillis());
                    colorList.add(color);
                }
            }
            List<Product_Size> sizeList = new ArrayList<Product_Size>();
            if (sizeAdapter.getSelectedItems() != null) {
                for (int i = 0; i < sizeAdapter.getSelectedItems().size(); i++) {
                    Product_Size size = presenter.createSize();
                    size.setProductId(productId);
                    size.setSize(sizeAdapter.getSelectedItems().get(i));
                    size.setVersion(System.currentTimeMillis());
                    sizeList.add(size);
                }
            }
            // Both lists go back under the keys colorList and sizeList with RESULT_OK, for the
            // caller to read once this activity finishes.
            Intent intent = new Intent();
            intent.putExtra("colorList", (Serializable) colorList);
            intent.putExtra("sizeList", (Serializable) sizeList);
            setResult(Activity.RESULT_OK, intent);
            return true;
        } else {
            showToast("您还未选择颜色和尺寸");
        }
        return false;
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        // Message 9 is posted from the worker branch below after its load calls return. Here the
        // loading state ends and trackError builds the grid adapters.
        switch (msg.what) {
            case 9: {
                hideLoading();
                trackError(null, presenter.getProductId());
            }
            break;
        }
    }

    @Override
    public void trackEvent(Object object, String... strings) {
        super.trackEvent(object, strings);
        // Runs from onCreate before the presenter is created, so it only touches views. The grids
        // must be found here before trackError sets their adapters.
        setupTitleBar();
        colorGrid = (GridView) findViewById(R.id.color_grid);
        sizeGrid = (GridView) findViewById(R.id.size_grid);
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 9: {
                // The four loads run on the worker side, and posting 9 afterwards hands off to the
                // adapter setup on the main thread.
                presenter.loadColorOptions(false);
                presenter.loadColors(false);
                presenter.loadSizeOptions(false);
                presenter.loadSizes(false);
                postEmptyToMain(9);
            }
            break;
        }
    }

    @Override
    public void trackError(Object object, String... strings) {
        super.trackError(object, strings);
        // Both adapters call the same load methods again, passing the option list first and the
        // selected list second. The color grid gets 0 and the size grid gets 1 as the last
        // argument.
        colorAdapter = new ColorSizeAdapter(this, presenter.loadColorOptions(false)
                , presenter.loadColors(false), 0);
        sizeAdapter = new ColorSizeAdapter(this, presenter.loadSizeOptions(false)
                , presenter.loadSizes(false), 1);
        colorGrid.setAdapter(colorAdapter);
        sizeGrid.setAdapter(sizeAdapter);
    }

    public void setupTitleBar() {
        initTitleBar();
        this.setRightTextVisible(View.VISIBLE);
        this.setRightIconVisible(View.GONE);
        this.setDividerVisible(View.VISIBLE);
        this.setBackVisible(View.VISIBLE);
        this.setRightText("完成");
        setMessageText("颜色与尺寸");
        this.setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:
                // Finishing only after a successful save keeps the screen open when nothing is
                // selected.
                if (saveSelection()) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_size_layout);
        showLoading();
        trackEvent(null);
        presenter = new ProductDetailPresenter(this);
        Intent intent = getIntent();
        // The product id is kept here, where it stamps saved entries, and is also handed to the
        // presenter.
        productId = intent.getStringExtra("productId");
        presenter.setProductId(productId);
        List colorBeanList = (List) intent
                .getSerializableExtra("colorBeanList");
        List sizeBeanList = (List) intent
                .getSerializableExtra("sizeBeanList");
        // Lists passed by the caller go to the presenter only when present. A missing extra leaves
        // the presenter's colors or sizes as they are.
        if (colorBeanList != null) {
            presenter.setColors(colorBeanList);
        }
        if (sizeBeanList != null) {
            presenter.setSizes(sizeBeanList);
        }
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the presenter means a repeated call does nothing further.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
