/*
 * Shown after a refund, offering two exits: back to the customer's page with the incoming Position
 * and CustomerId, or back to MainActivity. Both buttons finish this screen so it does not stay on
 * the back stack.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cyrobex.com.project.R;

/**退货返回首页*/
public class RefundSeccessActivity extends AppCompatActivity {

    int position = 0;
    String customerId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_seccess);
        if(getIntent()!=null){
            position = getIntent().getIntExtra("Position",0);
            // getStringExtra returns null when the extra is absent, replacing the empty default.
            customerId = getIntent().getStringExtra("CustomerId");
        }
        final Button toIndexButton = (Button) findViewById(R.id.btn_to_index);
        Button toCustomerButton = (Button) findViewById(R.id.btn_to_customer_index);
        toCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(RefundSeccessActivity.this, CustomerIndexActivity.class);
                // Position arrives as an int but is forwarded as a String, so 3 becomes "3"; the
                // receiving screen must read it as a string extra.
                intent.putExtra("Position", position+"");
                intent.putExtra("CustomerId", customerId);
                startActivity(intent);
                finish();
            }
        });
        toIndexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(RefundSeccessActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
