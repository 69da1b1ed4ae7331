/*
 * Lists shop staff with their sales figures and per-row action buttons whose visibility depends on
 * whether the signed-in user is an admin. Each bind loads the signed-in user from System_Users and
 * attaches three click listeners: edit starts MemberEditActivity for a result through the Activity
 * given to setActivity, disable/enable flips the member's status in both the bean and its stored
 * System_Users row, and check-sales opens MemberSaleActivity through the parent context. Until
 * setActivity is called the edit click does nothing.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.model.MemberManagerBean;
import cyrobex.com.project.mvp.view.activity.MemberEditActivity;
import cyrobex.com.project.mvp.view.activity.MemberSaleActivity;
import cyrobex.com.project.utils.KeyboardUtils;

public class MemberManagerAdapter extends BaseQuickAdapter {

    /**
     * Stays null until setActivity is called; the edit click checks for null before using it.
     */
    private Activity activity;

    private Context parentContext;

    public MemberManagerAdapter(int layoutResId, List<MemberManagerBean> data, Context parentContext) {
        super(layoutResId, data);
        this.parentContext = parentContext;
    }

    public Context getParentContext() {
        return parentContext;
    }
public void setActivity(Activity activity){
    this.activity=activity;
}

    protected void bindMember(BaseViewHolder helper, final MemberManagerBean item) {
        helper.setText(R.id.tv_member_name, item.getName());
        helper.setText(R.id.tv_member_phone, item.getPhone());
        helper.setText(R.id.tv_member_yeji, "￥" + item.getSalesAmount());
        helper.setText(R.id.tv_member_kaidan, item.getSaleCount() + "");
        // One database query per bound row, made with the signed-in user's id.
        final System_Users sysUser = DataSupport.where("myid = ?", KeyboardUtils.getUserId() + "").findFirst(System_Users.class);
        final int uid = item.getUid();
        final int status = item.getStatus();
        // Status 1 offers to disable the member; any other value offers to enable.
        if (status ==1 ) {
            helper.setText(R.id.btn_unuse_member, "禁用店员");
        } else {
            helper.setText(R.id.btn_unuse_member, "启用店员");
        }
        // Admins see all three buttons; others see only check-sales, and only on their own row,
        // where the row's uid equals the current user's MyId.
        if (sysUser != null && sysUser.getIsAdmin() == 1) {
            helper.setVisible(R.id.btn_update_member, true);
            helper.setVisible(R.id.btn_unuse_member, true);
            helper.setVisible(R.id.btn_check_sale, true);
        } else {
            helper.setVisible(R.id.btn_update_member, false);
            helper.setVisible(R.id.btn_unuse_member, false);
            helper.setVisible(R.id.btn_check_sale, false);
            if (item.getUid() == KeyboardUtils.getCurrentUser().getMyId()){
                helper.setVisible(R.id.btn_check_sale, true);
            }
        }
        helper.setOnClickListener(R.id.btn_update_member, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 2 and MemberId go as extras, and the result returns to the activity under
                // request code 1001.
                Intent intent=new Intent(parentContext,MemberEditActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("MemberId",uid);
                if (activity!=null){
                activity.startActivityForResult(intent,1001);
                }
            }
        });
        helper.setOnClickListener(R.id.btn_unuse_member, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member is reloaded by uid at click time, but status was captured when the
                // row was bound, so the toggle flips from that value. The bean changes even when
                // no stored user matches; a matching row is stamped with operation "local", the
                // current operator, the device id and the current time as version before it is
                // saved.
                System_Users sysUser = DataSupport.where("myid = ?", uid + "").findFirst(System_Users.class);
                if (status == 1) {
                    item.setStatus(0);
                    if (sysUser != null) {
                        sysUser.setStatus(0);
                        sysUser.setOperation("local");
                        sysUser.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                        sysUser.setDeviceId(KeyboardUtils.getDeviceId(getParentContext()));
                        sysUser.setVersion(System.currentTimeMillis());
                        sysUser.save();

                    }
                } else {
                    item.setStatus(1);
                    if (sysUser != null) {
                        sysUser.setStatus(1);
                        sysUser.setOperation("local");
                        sysUser.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                        sysUser.setDeviceId(KeyboardUtils.getDeviceId(getParentContext()));
                        sysUser.setVersion(System.currentTimeMillis());
                        sysUser.save();
                    }
                }
                // Rebinds all rows so the button label follows the bean's new status.
                notifyDataSetChanged();

            }
        });
        helper.setOnClickListener(R.id.btn_check_sale, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parentContext, MemberSaleActivity.class);
                intent.putExtra("SearchType", 1);
                // SearchType 1 and the member's uid tell MemberSaleActivity what to load.
                intent.putExtra("MemberId", item.getUid());
                parentContext.startActivity(intent);
            }
        });

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMember(helper, (MemberManagerBean) item);
    }
}
