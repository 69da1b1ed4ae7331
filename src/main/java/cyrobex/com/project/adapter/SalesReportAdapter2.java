package cyrobex.com.project.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Member_SalesReport;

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
        bindReport(helper, (Member_SalesReport) item);
    }

    protected void bindReport(BaseViewHolder helper, Member_SalesReport member_SalesReport)
    {
        if (helper.getLayoutPosition() % 2 == 0)
        {
            helper.setBackgroundColor(R.id.root_view, context.getResources().getColor(R.color.color_white));
        }
        else
        {
            helper.setBackgroundColor(R.id.root_view, context.getResources().getColor(R.color.color_red_min));
        }
        helper.setText(R.id.status_tv1, member_SalesReport.getProductCode());
        helper.setText(R.id.status_tv2, member_SalesReport.getSaleCount() + "件");
        helper.setText(R.id.status_tv3, member_SalesReport.getStock() + "件");
        helper.setText(R.id.status_tv4, "¥" + member_SalesReport.getSalesAmount());
    }
}
