/*
 * Binds one row per member sales summary, showing the date, the order count with the suffix 单 and
 * the order amount, with status_tv4 hidden.
 */
package cyrobex.com.project.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.model.MemberSaleBean;

public class MemberSaleAdapter extends BaseQuickAdapter {

    private Context context;

    public MemberSaleAdapter(int layoutResId, List<MemberSaleBean> data, Context context) {
        super(layoutResId, data);
        this.context=context;
    }

    protected void bindSale(BaseViewHolder helper, MemberSaleBean item) {
        int layoutPosition=helper.getLayoutPosition();
        // Even layout positions are white and odd ones color_red_min, e.g. the first row white and
        // the second tinted.
        if (layoutPosition %2==0){
            helper.setBackgroundColor(R.id.root_view,context.getResources().getColor(R.color.color_white));
        }else {
            helper.setBackgroundColor(R.id.root_view,context.getResources().getColor(R.color.color_red_min));

        }
        helper.setText(R.id.status_tv1,item.getCreateDate());
        helper.setText(R.id.status_tv2,item.getOrderCount()+"单");
        helper.setText(R.id.status_tv3,"￥"+item.getOrderAmount());
        helper.setVisible(R.id.status_tv4,false);
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast expects every data item to be a MemberSaleBean; any other type throws
        // ClassCastException.
        bindSale(helper,(MemberSaleBean)item);
    }
}
