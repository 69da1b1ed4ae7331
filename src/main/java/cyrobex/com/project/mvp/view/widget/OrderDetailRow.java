/*
 * One order line inside OrderColorGroupView: color and size labels, an editable count and a delete
 * icon. bind fills the fields and then installs a watcher that reports each later edit of the
 * count to the group, which refreshes its totals. Deleting writes a zero count first, so the group
 * sees the drop, and then detaches the row from its parent.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class OrderDetailRow extends LinearLayout implements View.OnClickListener {
    private TextView colorView;
    private TextView sizeView;
    private EditText numEdit;
    private ImageView deleteIcon;

    public interface OnNumChangedListener {
        void onChanged();
    }

    public OrderDetailRow(Context context) {
        this(context, null);
    }

    public OrderDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.order_list_detail_item_layout, this);
        initViews();
    }

    private void initViews() {
        deleteIcon = (ImageView) findViewById(R.id.del_iv);
        colorView = (TextView) findViewById(R.id.detail_tv1);
        sizeView = (TextView) findViewById(R.id.detail_tv2);
        numEdit = (EditText) findViewById(R.id.stock_et);
        deleteIcon.setOnClickListener(this);
    }

    public void bind(String color, String size, int num, final OnNumChangedListener listener) {
        // The count is written before the watcher exists, so the initial value does not reach the
        // listener.
        setNum(num);
        setSize(size);
        setColor(color);
        numEdit.setSelection(numEdit.getText().toString().length());
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every edit, including programmatic setText
                // calls such as the delete path's "0".
                numEdit.setSelection(numEdit.getText().toString().length());
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

    }
    public String getColor() {
        return colorView.getText().toString();
    }

    /**
     * Empty or non-numeric text counts as 0, so a field cleared while typing reads as zero.
     */
    public int getNum() {
        int num = 0;
        try {
            num = Integer.parseInt(numEdit.getText().toString());
        } catch (Exception e) {

        }
        return num;
    }

    public String getSize() {
        return sizeView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_iv:
                // Writing "0" before removal fires the watcher while the row is still attached, so
                // the group's refresh already leaves out this row's count; the group's
                // empty-container check is delayed for this reason.
                numEdit.setText("0");
                ((ViewGroup) getParent()).removeView(this);
                break;
        }
    }

    public void setColor(String color) {
        // Null is shown as an empty label, and addDetailItem matches rows on this text.
        if (color == null) {
            color = "";
        }
        colorView.setText(color);
    }

    public void setNum(int num) {
        numEdit.setText(num + "");
    }

    public void setSize(String size) {
        if (size == null) {
            size = "";
        }
        sizeView.setText(size);
    }

}
