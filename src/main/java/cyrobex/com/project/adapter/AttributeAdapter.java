package cyrobex.com.project.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;

/**
 * 商品属性单选（字典值 -> 文字）
 */
public class AttributeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> texts = new ArrayList<>();
    private String selected;

    public AttributeAdapter(Activity context, Map<Integer, String> options, int selectedValue) {
        this.inflater = LayoutInflater.from(context);
        List<Integer> values = new ArrayList<>(options.keySet());
        Collections.sort(values);
        for (Integer value : values) {
            texts.add(options.get(value));
        }
        selected = options.containsKey(selectedValue) ? options.get(selectedValue) : "";
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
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
        final String text = texts.get(position);
        CheckBox tagCb = (CheckBox) convertView.findViewById(R.id.tag_cb);
        tagCb.setText(text);
        tagCb.setChecked(text.equals(selected));
        tagCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = ((CheckBox) v).isChecked() ? text : "";
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
