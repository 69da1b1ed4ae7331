/*
 * Shown after products are stocked in, with two buttons wired in trackEvent. One starts
 * StockManageActivity and the other starts a new ProductAddActivity; neither finishes this screen.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

public class ProductAddSuccessActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add_success);
        trackEvent(null);
    }

    @Override
    public void trackEvent(Object data, String... action) {
        super.trackEvent(data, action);
        ((Button)findViewById(R.id.btn_to_index)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ProductAddSuccessActivity.this,StockManageActivity.class);
                startActivity(intent  );
            }
        });
        ((Button)findViewById(R.id.btn_to_product_list)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "ProductCode" extra is passed, so the new entry screen's first row starts
                // empty.
                Intent intent=new Intent(ProductAddSuccessActivity.this,ProductAddActivity.class);
                startActivity(intent  );
            }
        });

    }
}
