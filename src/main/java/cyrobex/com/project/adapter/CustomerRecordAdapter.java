/*
 * Shows a customer's mixed history of orders, repayments and refunds in one ListView, all rows
 * sharing one layout. getView picks one of three bind methods by the runtime class of each record,
 * and each rewrites the same text views with its own labels, colors and visibilities. Because a
 * row view can be recycled from one record type to another, each bind resets the visibility of the
 * views another bind may change. The refund and repayment binds also query System_Users through
 * LitePal on the calling thread to show the operator's name.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.database.System_Users;

/** 客户详情首页适配器 */
public class CustomerRecordAdapter extends BaseAdapter {

    /**
     * Holds records of several classes; getView binds only Base_Order,
     * Store_CustomerRepaymentHistory and Store_CustomerRefundHistory, and other objects reach it
     * without any bind call.
     */
    private List<Object> records;
  private   Context context;
    private LayoutInflater inflater;

    public CustomerRecordAdapter(Context context, List<Object> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.context=context;
    }

    /**
     * Order rows show order id, piece count, creation date and paid amount; the id is turned into
     * a String by concatenating it with an empty string before setText.
     */
    private void bindOrder(ViewHolder holder, Base_Order order) {
        holder.llFirst.setVisibility(View.GONE);
        holder.tvLeft1.setText("订单号：");
        holder.tvLeft12.setText(order.getMyId() + "");
        holder.tvLeft2.setText("数量：" + order.getGoodCount() + "件");
        holder.tvRight1.setText("日期:"+order.getCreateDate());
        holder.tvRight2.setText("价格：￥" + order.getPaidAmount());
        holder.tvLeft1.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvLeft12.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvLeft2.setTextColor(context.getResources().getColor(R.color.color_text_gray2));
        holder.tvRight1.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvRight2.setTextColor(context.getResources().getColor(R.color.color_text_gray2));

        // Hidden here because a view recycled from a refund row may have left the operator line
        // visible.
        holder.tvLeft3.setVisibility(View.GONE);
    }

    private void bindRefund(ViewHolder holder, Store_CustomerRefundHistory refund) {
        // Only this bind sets a weight sum on the center layout, so a view that showed a refund
        // keeps weightSum 10 when later bound to another record type.
        holder.linearCenter.setWeightSum(10);
        holder.llFirst.setVisibility(View.GONE);
        holder.tvLeft1.setText("退单号：");
        holder.tvLeft12.setText(refund.getMyId());
        holder.tvLeft2.setText("数量："+refund.getCount()+"件");
        holder.tvRight1.setText("日期:"+refund.getCreateDate());
        holder.tvRight2.setText("价格：￥"+refund.getAmount());
        // Looks up the operator by myid, passing the operator value as a String argument; when no
        // user matches, the operator line is hidden rather than shown with an empty name.
        System_Users sysUser = DataSupport.where("myid = ?", refund.getOperator() + "").findFirst(System_Users.class);
        if (sysUser != null) {
            holder.tvLeft3.setVisibility(View.VISIBLE);
            holder.tvLeft3.setText("操作人："+sysUser.getName());
        } else {
            holder.tvLeft3.setVisibility(View.GONE);
        }
        holder.tvLeft1.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvLeft12.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvLeft2.setTextColor(context.getResources().getColor(R.color.color_text_gray2));
        holder.tvRight1.setTextColor(context.getResources().getColor(R.color.color_text_gray3));
        holder.tvRight2.setTextColor(context.getResources().getColor(R.color.color_text_gray2));
    }

    private void bindRepayment(ViewHolder holder, Store_CustomerRepaymentHistory repayment) {
        // Repayment rows put the operator in the first left slot instead of a third line, and
        // blank tvLeft12 and tvRight2 so text left from an order or refund row does not remain.
        System_Users sysUser = DataSupport.where("myid = ?", repayment.getOperator() + "").findFirst(System_Users.class);
        holder.llFirst.setVisibility(View.GONE);
        holder.tvLeft3.setVisibility(View.GONE);
        if (sysUser != null) {
            holder.tvLeft1.setText("操作人：" + sysUser.getName());
        } else {
            holder.tvLeft1.setText("操作人：");
        }
        holder.tvLeft2.setText("还款：￥ "+ repayment.getAmount());
        holder.tvRight1.setText("时间:"+repayment.getCreateDate());
        holder.tvLeft12.setText("");
        holder.tvRight2.setText("");
        holder.tvLeft1.setTextColor(context.getResources().getColor(R.color.color_text_gray2));
        holder.tvLeft12.setTextColor(context.getResources().getColor(R.color.color_red));
        holder.tvRight1.setTextColor(context.getResources().getColor(R.color.color_text_gray2));
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is not called and its records.get never runs on
        // null.
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list, otherwise the record at that index.
        return records != null && records.size() != 0 ? records.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflation and the ten findViewById lookups happen only for a fresh view; the holder is
        // stored as the tag and read back when a view is recycled.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.customer_index_list_item, null);
            holder.linearCenter= (LinearLayout) view.findViewById(R.id.linear_center);
            holder.llFirst = (LinearLayout) view.findViewById(R.id.ll_first);
            holder.tvLeft0 = (TextView) view.findViewById(R.id.tv_cust_index_item_left0);
            holder.tvLeft01 = (TextView) view.findViewById(R.id.tv_cust_index_item_left01);
            holder.tvLeft1 = (TextView) view.findViewById(R.id.tv_cust_index_item_left1);
            holder.tvLeft12 = (TextView) view.findViewById(R.id.tv_cust_index_item_left12);
            holder.tvLeft2 = (TextView) view.findViewById(R.id.tv_cust_index_item_left2);
            holder.tvLeft3 = (TextView) view.findViewById(R.id.tv_cust_index_item_left3);
            holder.tvRight1 = (TextView) view.findViewById(R.id.tv_cust_index_item_right1);
            holder.tvRight2 = (TextView) view.findViewById(R.id.tv_cust_index_item_right2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
            // With a non-null list, the record at i selects the bind method by its runtime class.
            if (records != null) {
                Object item = records.get(i);
                if (item instanceof Base_Order) {
                    bindOrder(holder, (Base_Order) item);
                } else if (item instanceof Store_CustomerRepaymentHistory) {
                    bindRepayment(holder, (Store_CustomerRepaymentHistory) item);
                } else if (item instanceof Store_CustomerRefundHistory) {
                    bindRefund(holder, (Store_CustomerRefundHistory) item);
                }
            }


        return view;
    }

    final class ViewHolder {
       public LinearLayout linearCenter;
       public  LinearLayout llFirst;
        public  TextView tvLeft0;
        public TextView tvLeft01;
        public TextView tvLeft1;
        public TextView tvLeft12;
        public TextView tvLeft2;
        public TextView tvLeft3;
        public TextView tvRight1;
        public TextView tvRight2;
    }
}
