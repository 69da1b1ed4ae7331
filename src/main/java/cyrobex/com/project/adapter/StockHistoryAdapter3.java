/*
 * Supplies ListView rows for a list of StockHistoryBean entries, each showing operator, total
 * stock and the detail's creation date in three columns sized from the screen width.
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
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * 库存调整历史记录列表
 */

public class StockHistoryAdapter3 extends BaseAdapter {

    private List<StockHistoryBean> items;
    private Context context;
    private LayoutInflater inflater;

    public StockHistoryAdapter3(List<StockHistoryBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list behaves as empty, and getItem then returns null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            // Inflated without a parent, so the root layout attributes of record_list_item are not
            // applied; the holder is tagged on the view so recycled rows skip the findViewById
            // calls.
            convertView = inflater.inflate(R.layout.record_list_item, null);
            holder.operatorText = convertView.findViewById(R.id.col1);
            holder.totalText = convertView.findViewById(R.id.col2);
            holder.dateText = convertView.findViewById(R.id.col3);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Widths split the screen into 16ths at 5:4:7; on a 1080 px screen sw is 67 after integer
        // division, giving 335, 268 and 469 px with 8 px unused.
        int sw = ScreenUtils.getScreenWidth(context) / 16;
        holder.operatorText.setWidth(sw * 5);
        holder.totalText.setWidth(sw * 4);
        holder.dateText.setWidth(sw * 7);

        if (items != null) {
            StockHistoryBean h = items.get(position);
            // Concatenating with an empty string turns the operator into text whatever its type.
            holder.operatorText.setText("" + h.getOperator());
            holder.totalText.setText(String.valueOf(h.getTotalStock() + "件"));

            String text2 = h.getStockHistoryDetail().getCreateDate();
            holder.dateText.setText(text2);
        }
        return convertView;
    }

    final class HistoryViewHolder {
        public TextView operatorText;
        public TextView totalText;
        public TextView dateText;
    }
}
