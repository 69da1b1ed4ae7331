/*
 * Binds sales report rows from either Store_SalesReport or Member_SalesReport items. Both are
 * reduced to product code, sale count, stock and sales amount, then drawn by bindRow with
 * alternating row colours.
 */
package cyrobex.com.project.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.database.Store_SalesReport;

public class SalesReportAdapter2 extends BaseQuickAdapter
{
    private Context context;

    public SalesReportAdapter2(int layoutResId, List data, Context context)
    {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Object item)
    {
        // Store reports are unpacked here; any other item is cast to Member_SalesReport, so the
        // list must hold only these two types.
        if (item instanceof Store_SalesReport)
        {
            Store_SalesReport report = (Store_SalesReport) item;
            bindRow(helper, report.getProductCode(), report.getSaleCount(), report.getStock(), report.getSalesAmount());
            return;
        }
        bindReport(helper, (Member_SalesReport) item);
    }

    protected void bindReport(BaseViewHolder helper, Member_SalesReport member_SalesReport)
    {
        bindRow(helper, member_SalesReport.getProductCode(), member_SalesReport.getSaleCount(), member_SalesReport.getStock(), member_SalesReport.getSalesAmount());
    }

    protected void bindRow(BaseViewHolder helper, String productCode, int saleCount, int stock, double salesAmount)
    {
        // Even layout positions are white and odd ones use color_red_min, so rows 0, 2 and 4 are
        // white while rows 1 and 3 are tinted. Both branches set the colour because views are
        // recycled.
        if (helper.getLayoutPosition() % 2 == 0)
        {
            helper.setBackgroundColor(R.id.root_view, context.getResources().getColor(R.color.color_white));
        }
        else
        {
            helper.setBackgroundColor(R.id.root_view, context.getResources().getColor(R.color.color_red_min));
        }
        helper.setText(R.id.status_tv1, productCode);
        // Counts get a 件 suffix and the amount a ¥ prefix, e.g. 12 sold shows "12件".
        helper.setText(R.id.status_tv2, saleCount + "件");
        helper.setText(R.id.status_tv3, stock + "件");
        helper.setText(R.id.status_tv4, "¥" + salesAmount);
    }
}
