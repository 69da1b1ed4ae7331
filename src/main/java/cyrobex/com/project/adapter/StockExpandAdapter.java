/*
 * Feeds a two-level stock list to a RecyclerView through BaseQuickAdapter's multi-item support.
 * Type 0 rows are StockListItem groups showing a product code and total stock; type 1 rows are
 * Product_Stock details showing color, size and stock. Tapping a group row expands or collapses
 * its detail rows in place. Tapping its status_tv3 view opens a password dialog, and only a
 * password that MemberListPresenter accepts for the current user leads on to AdjustStockActivity
 * for that product code. Binding and the dialog use context and checker, which only the
 * two-argument constructor sets.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.model.StockListItem;
import cyrobex.com.project.mvp.presenter.MemberListPresenter;
import cyrobex.com.project.mvp.view.activity.AdjustStockActivity;
import cyrobex.com.project.mvp.view.widget.InputDialog;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ToastUtils;

public class StockExpandAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Used for resources, the dialog and starting activities; showPasswordDialog casts it to
     * Activity, so it must be one.
     */
    private Context context;
    /**
     * Holds the most recently created dialog; the confirm callback and the delayed keyboard call
     * read this field rather than a local, so they act on whichever dialog was made last.
     */
    private InputDialog dialog;
    private MemberListPresenter checker;

    public StockExpandAdapter(Context context, List<MultiItemEntity> data) {
        this(data);
        this.context = context;
        checker = new MemberListPresenter();
    }

    /**
     * The numbers passed to addItemType must match each entity's getItemType(): 0 picks the group
     * layout, 1 the detail layout.
     */
    public StockExpandAdapter(List data) {
        super(data);
        addItemType(0, R.layout.stock_list_group_item_layout);
        addItemType(1, R.layout.stock_detail_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (MultiItemEntity) o);
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity o) {
        switch (holder.getItemViewType()) {
            case 0:
                holder.setBackgroundColor(R.id.root_view,  context.getResources().getColor(R.color.color_white));
                final StockListItem item = (StockListItem) o;
                // Stock is shown with the unit suffix appended, so a stock of 12 reads "12件".
                holder.setText(R.id.status_tv1, item.getProductCode())
                        .setText(R.id.status_tv2, item.getStock() + "件");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time rather than at bind time, because expanding or
                        // collapsing another group above shifts this row's position.
                        int pos = holder.getLayoutPosition();
                        if (item.isExpanded()) {
                            collapse(pos, true);
                        } else {
                            expand(pos, true);
                        }
                    }
                });

                holder.getView(R.id.status_tv3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPasswordDialog(item.getProductCode());
                    }
                });

                break;
            case 1:
                holder.setBackgroundColor(R.id.root2_view,  context.getResources().getColor(R.color.color_red_min));
                final Product_Stock item2 = (Product_Stock) o;
                holder.setText(R.id.detail_tv1, item2.getColor())
                        .setText(R.id.detail_tv2, item2.getSize())
                        .setText(R.id.detail_tv3, item2.getStock() + "件");
                break;
        }
    }

    public void showPasswordDialog(final String productCode) {
        dialog = new InputDialog(context, 128);
        dialog.setData(new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(String text) {
                // Empty input is ignored and the dialog stays open; a wrong password only shows a
                // toast, so the user can retry without reopening it.
                if (!TextUtils.isEmpty(text)) {
                    // The entry is encoded before the check, so checkOperationPassword compares
                    // encoded forms for the current user id.
                    text = KeyboardUtils.encodePassword(text);
                    boolean validPassword = checker.checkOperationPassword(KeyboardUtils.getUserId(), text);
                    if (validPassword) {
                        dialog.dismiss();
                        Intent i = new Intent(context, AdjustStockActivity.class);
                        i.putExtra("productCode", productCode);
                        context.startActivity(i);
                    } else {
                        ToastUtils.show(context, "密码不正确", 200);
                    }
                }
            }
        }, "权限验证", "请输入密码", "", "", 0, null);
        DialogUtils.showDialog(dialog, (Activity) context);
        // Posted 200 ms later on the calling thread's looper, so the keyboard is requested after
        // showDialog has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.showKeyboard();
            }
        }, 200);
    }
}
