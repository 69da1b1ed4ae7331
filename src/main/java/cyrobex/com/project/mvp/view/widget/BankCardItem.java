/*
 * Displays a bank card's title, holder name and card number, inflated from bank_layout in the only
 * constructor. Values are set as display text and read back with every space removed.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class BankCardItem extends LinearLayout {

    private TextView nameTv;
    private TextView numTv;
    private TextView titleTv;

    public BankCardItem(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.bank_layout, this);
        initViews();
    }

    public void initViews() {
        titleTv = (TextView) this.findViewById(R.id.bank_title);
        nameTv = (TextView) this.findViewById(R.id.bank_name_tv);
        numTv = (TextView) this.findViewById(R.id.bank_num_tv);
    }

    /**
     * Strips all spaces, so a name shown as "A B" comes back as "AB".
     */
    public String getCarName() {
        return nameTv.getText().toString().replace(" ", "");
    }

    /**
     * Spaces added for grouping are removed, so "1234 5678" comes back as "12345678".
     */
    public String getCardNum() {
        return numTv.getText().toString().replace(" ", "");
    }

    public void setCardNameTv(String nameTv) {
        this.nameTv.setText(nameTv);
    }

    public void setCardNumTv(String numTv) {
        this.numTv.setText(numTv);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }
}
