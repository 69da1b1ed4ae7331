/*
 * Binds sales report records into rows with alternating white and light-red backgrounds, showing
 * product code, pieces sold, pieces in stock and sales amount.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Member_SalesReport;

public class SalesReportAdapter3 extends BaseQuickAdapter {
	private Activity activity;

	public SalesReportAdapter3(Activity activity, int layoutRes, List data) {
		super(layoutRes, data);
		this.activity = activity;
	}

	protected void bindSalesReport(BaseViewHolder holder, Member_SalesReport salesReport) {
		int position = holder.getLayoutPosition();
		// Even layout positions are white and odd ones are color_red_min; setting both keeps
		// recycled rows correct.
		if (position % 2 == 0) {
			holder.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_white));
		} else {
			holder.setBackgroundColor(R.id.root_view, activity.getResources().getColor(R.color.color_red_min));
		}
		holder.setText(R.id.status_tv1, salesReport.getProductCode());
		// The counts carry the 件 piece suffix, and the amount carries a ¥ prefix.
		holder.setText(R.id.status_tv2, salesReport.getSaleCount() + "件");
		holder.setText(R.id.status_tv3, salesReport.getStock() + "件");
		holder.setText(R.id.status_tv4, "¥" + salesReport.getSalesAmount());
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, Object item) {
		bindSalesReport(baseViewHolder, (Member_SalesReport) item);
	}

}
