/*
 * Extends SupplierAdapter with a management layout that carries four buttons. Each button's tag
 * holds its row position, and every click is forwarded to one ButtonClickListener, which tells
 * rows apart by tag and actions by view id. The default button's label depends on whether the
 * supplier's IsDefault is 1.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Suppliers;

/**
 * 供应商管理列表（设为默认、出入库记录、修改、删除）
 */
public class SupplierManageAdapter extends SupplierAdapter implements View.OnClickListener {
    private static final int[] BUTTON_IDS = {R.id.btn_sup_mana_default, R.id.btn_record, R.id.btn_edit, R.id.btn_delete};

    private ButtonClickListener listener;

    public SupplierManageAdapter(Context context, List<Base_Suppliers> suppliers, ButtonClickListener listener) {
        super(context, suppliers);
        this.listener = listener;
        // Set in the constructor, before any getView call, so the inherited getView inflates
        // supplier_manage_item; that layout must also contain both TextViews the parent fills.
        this.layoutId = R.layout.supplier_manage_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        for (int id : BUTTON_IDS) {
            View button = convertView.findViewById(id);
            // Reset on every bind because a recycled view would otherwise carry a stale position.
            button.setTag(position);
            button.setOnClickListener(this);
        }
        ((TextView) convertView.findViewById(R.id.btn_sup_mana_default))
                .setText(getSupplier(position).getIsDefault() == 1 ? "默认供应商" : "设为默认");
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing.
        if (listener != null) {
            listener.click(v);
        }
    }

    public interface ButtonClickListener {
        void click(View v);
    }
}
