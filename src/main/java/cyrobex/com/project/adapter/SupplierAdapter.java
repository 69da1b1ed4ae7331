/*
 * List adapter that renders Base_Suppliers rows as a name line and a contact line. layoutId is
 * protected so a subclass can switch to another layout, as long as that layout holds the same two
 * TextViews. getSupplier gives subclasses typed access to a row.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Suppliers;

/**
 * 供应商列表
 */
public class SupplierAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<Base_Suppliers> suppliers;
    protected int layoutId = R.layout.supplier_list_item;

    public SupplierAdapter(Context context, List<Base_Suppliers> suppliers) {
        this.inflater = LayoutInflater.from(context);
        this.suppliers = suppliers;
    }

    public Base_Suppliers getSupplier(int position) {
        return suppliers.get(position);
    }

    @Override
    public int getCount() {
        // A null supplier list reads as empty.
        return suppliers == null ? 0 : suppliers.size();
    }

    @Override
    public Object getItem(int position) {
        return getSupplier(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only when none is recycled; a recycled view is refilled below, so
        // every field must be set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        // The contact line joins contactor and phone with two spaces, and each part is dropped
        // when null, e.g. "A" and "123" give "A  123", a null contactor with "123" gives "123",
        // and both null give an empty line.
        Base_Suppliers supplier = suppliers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_supplier_name)).setText(supplier.getSupplierName());
        ((TextView) convertView.findViewById(R.id.tv_supplier_contact)).setText(
                (supplier.getContactor() == null ? "" : supplier.getContactor() + "  ")
                        + (supplier.getPhone() == null ? "" : supplier.getPhone()));
        return convertView;
    }
}
