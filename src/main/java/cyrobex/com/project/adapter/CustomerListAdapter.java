/*
 * Feeds a list of customers into a ListView, one row per customer showing a shortened name, phone,
 * order total and debt. getView inflates a row only when no recycled view is passed in, caches its
 * four text views in a ViewHolder stored as the view's tag, then fills them from the customer at
 * that position. Column widths are recomputed from the screen width on every bind, and odd and
 * even rows get different backgrounds.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * 客户列表适配类
 */
public class CustomerListAdapter extends BaseAdapter {

	

	private Context context;
	// 填充xml布局文件的类
	private LayoutInflater inflater;					
	/**
	 * The initial empty list is replaced by whatever the constructor receives, which may be null,
	 * so every read below checks for null and empty first.
	 */
	private List<Store_Customer> items = new ArrayList<Store_Customer>();
	// 构造函数
	public CustomerListAdapter(Context context, List<Store_Customer> items) {				
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	public List<Store_Customer> getItems(){
		return items;
	}
	/**
	 * Returns null for a null or empty list; otherwise it goes straight to List.get, so an
	 * out-of-range position on a non-empty list still throws.
	 */
	public Store_Customer getCustomer(int position){
		if (items!=null && items.size()!=0) {
			return items.get(position);
		}else {
			return null;
		}
	}
	@Override
	public int getCount() {
		// Reports 0 for a null list so the ListView draws no rows and never asks getView for a
		// position.
		if (items!=null && items.size()!=0) {
			return items.size();
		}else {
			return 0;
		}
	}
	@Override
	public Object getItem(int position) {
		return getCustomer(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched for its children; a recycled view already
		// carries its holder as the tag set below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.customer_list_item, null);	
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_custname);
			holder.tvPhone = (TextView)convertView.findViewById(R.id.tv_custphone);
			holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_custamount);
			holder.tvDebt = (TextView) convertView.findViewById(R.id.tv_custdebt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(items !=null && items.size()!=0){
			Store_Customer item = items.get(position);
			// Names longer than five characters are cut to their first five, e.g. a
			// seven-character name shows characters 0 to 4 only.
			holder.tvName.setText(item.getName().length()>5?item.getName().substring(0, 5):item.getName());
			holder.tvPhone.setText(item.getTelphone());
			holder.tvAmount.setText("￥" + String.valueOf(item.getOrderAmount()));
			holder.tvDebt.setText("￥" +String.valueOf(item.getDebtAmount()));
			int screenWidth = ScreenUtils.getScreenWidth(context);
		
			// The screen width is split into sixteenths and each of the four columns gets four, so
			// together they span nearly the full width; e.g. 1080 px gives 67 per unit and 268 px
			// per column, 1072 px in all, as integer division drops the remainder.
			int width = screenWidth/16;
			
			holder.tvName.setWidth(width*4);
			holder.tvPhone.setWidth(width*4);
			holder.tvAmount.setWidth(width*4);
			holder.tvDebt.setWidth(width*4);
			
			//奇数行设置背景色
			if (position %2 !=0) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_red_min));
			}else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
		}
		return convertView;
	}
	final class ViewHolder {
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvAmount;
		public TextView tvDebt;// 欠款
	}
}
