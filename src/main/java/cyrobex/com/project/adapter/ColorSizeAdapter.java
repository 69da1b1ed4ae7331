/*
 * List adapter that shows each option string as a checkbox from tag_item_layout and keeps a
 * selection list in step with clicks. getView checks a box when its text is in selectedItems. Each
 * click passes the option and its new checked state to onTagClicked. Subclasses override that hook
 * to change the selection rule, as AttributeAdapter does for single choice.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;

/**
 * 颜色/尺寸多选（type: 0 颜色，1 尺寸）
 */
public class ColorSizeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> options;
    private List<String> selectedItems;

    public ColorSizeAdapter(Activity context, List<String> options, List<String> selected, int type) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        // The caller's list is copied, so later clicks never change it; a null selected throws
        // here.
        this.selectedItems = new ArrayList<>(selected);
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        // A null option list shows as an empty list instead of failing.
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tag_item_layout, parent, false);
        }
        final String option = options.get(position);
        CheckBox tagCb = (CheckBox) convertView.findViewById(R.id.tag_cb);
        tagCb.setText(option);
        // Selection is matched by text, so two equal option strings are checked and unchecked
        // together.
        tagCb.setChecked(selectedItems.contains(option));
        // The listener is set again on every bind because a recycled view would otherwise still
        // report the previous row's option.
        tagCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(option, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    protected void onTagClicked(String option, boolean checked) {
        // Default rule allows many selections; add does not skip an option that is already
        // present, and remove drops only the first equal entry.
        if (checked) {
            selectedItems.add(option);
        } else {
            selectedItems.remove(option);
        }
    }
}
