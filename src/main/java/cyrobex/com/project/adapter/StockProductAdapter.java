/*
 * ListView adapter that lists stock records in two equal columns: product code and total stock in
 * pieces. The third column of the shared row layout is hidden. ViewHolder caches the three
 * TextViews on each new row's tag, so recycled rows skip the lookups.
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

public class StockProductAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<StockHistoryBean> records;
	private Context context;

	public StockProductAdapter(List<StockHistoryBean> records, Context context) {
		this.records = records;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public StockHistoryBean getRecord(int position) {
		// Returns null for a null or empty list; other positions index the list directly.
		return records == null || records.size() == 0 ? null : records.get(position);
	}

	@Override
	public int getCount() {
		return records == null || records.size() == 0 ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_list_item, null);
			viewHolder.column1 = (TextView) convertView.findViewById(R.id.col1);
			viewHolder.column2 = (TextView) convertView.findViewById(R.id.col2);
			viewHolder.column3 = (TextView) convertView.findViewById(R.id.col3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each visible column gets half the screen width, for example 540 pixels each on a
		// 1080-pixel screen; the third column is hidden on every bind.
		int pixelW = ScreenUtils.getScreenWidth(context) / 2;
		viewHolder.column1.setWidth(pixelW);
		viewHolder.column2.setWidth(pixelW);
		viewHolder.column3.setVisibility(View.GONE);

		if (records != null && records.size() != 0) {
			StockHistoryBean record = records.get(position);
			viewHolder.column1.setText(record.getProductCode() + "");
			// Total stock is followed by the 件 piece unit.
			viewHolder.column2.setText(record.getTotalStock() + "件");
		}
		return convertView;
	}

	final class ViewHolder {
		public TextView column1;
		public TextView column2;
		public TextView column3;
	}
}
