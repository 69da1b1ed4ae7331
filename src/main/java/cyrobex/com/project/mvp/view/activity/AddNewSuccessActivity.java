/*
 * Shows a confirmation screen after a product has been added and offers two ways on from it.
 * onCreate inflates the layout and then calls trackEvent, which binds the views, sizes a
 * placeholder view to the status bar and attaches the two button listeners. The main-screen button
 * leaves this screen on the back stack, while the product-list button closes it.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * Description: 添加新商品成功页面
 */
public class AddNewSuccessActivity extends TitleActivity {

    private View statusView;
    private Button mainButton;
    private Button productButton;

    @Override
    public void trackEvent(Object object, String... args) {
        super.trackEvent(object, args);
        statusView = findViewById(R.id.status_view);// 占位

        int screenWidth = ScreenUtils.getScreenWidth(this);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        ScreenUtils.setViewSize(statusView, screenWidth, statusBarHeight);

        mainButton = (Button) findViewById(R.id.to_main_btn);// 主界面按钮
        productButton = (Button) findViewById(R.id.to_product_btn);// 商品按钮

        mainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AddNewSuccessActivity.this, MainActivity.class);
                startActivity(it);
            }
        });

        productButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AddNewSuccessActivity.this, ProductListActivity.class);
                startActivity(it);
                // Finishing here means Back from the product list does not come back to this
                // confirmation.
                AddNewSuccessActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_product_success_layout);

        // Must come after setContentView, because the findViewById calls inside trackEvent need
        // the inflated layout.
        trackEvent(null);
    }

}
