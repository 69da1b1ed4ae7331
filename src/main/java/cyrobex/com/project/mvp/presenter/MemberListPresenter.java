/*
 * Lists the current store's members with their sales totals for a paged screen. init fixes the
 * page size at 10, resets the base paging state, stores the page size and total member count, and
 * then shows page 1. queryMembers builds one SQL statement joining System_Users to
 * Member_SalesReport and reads each result row by column position. checkOperationPassword confirms
 * a member id and operation password pair.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.model.MemberManagerBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MemberListView;
import cyrobex.com.project.utils.KeyboardUtils;

public class MemberListPresenter extends BasePresenter {
    private TitleActivity activity;
    private MemberListView memberView;
    /**
     * Page size set by init and exposed by the getter: 10 after init, 0 before.
     */
    private int pageSize2;


    public MemberListPresenter() {};
    public MemberListPresenter(TitleActivity activity, MemberListView memberView) {
        this.activity = activity;
        this.memberView = memberView;
    }


    /**
     * GET  pageSize2
     * @return pageSize2
     */
    public int getPageSize2() {
        return pageSize2;
    }

    /**
     * 分页查询店员列表，查询店员销售情况
     */
    public List<MemberManagerBean> queryMembers(int pageNo,int pageSize){
        List<MemberManagerBean> members = new ArrayList<>();
        StringBuffer sqlSB = new StringBuffer();
        // LEFT JOIN keeps members that have no report rows, and GROUP BY MyId gives one row per
        // member.
        sqlSB.append("SELECT u.MyId,u.name,u.username,sum(SalesAmount) SalesAmount,count(SaleCount) SaleCount,u.Status FROM System_Users u ")
                .append("LEFT JOIN Member_SalesReport m on m.MemberId = u.Myid ")
                .append("WHERE u.Status <> -9 ")
                .append("AND u.StoreId ='"+ KeyboardUtils.getCurrentUser().getStoreId()+"'")
                .append("GROUP BY u.MyId ")
                .append("ORDER BY u.CreateDate desc ")
                .append("limit %d offset %d ");
        // The two %d placeholders take the limit and the offset: pageNo 2 with pageSize 10 gives
        // "limit 10 offset 10".
        String sql = String.format(sqlSB.toString(), pageSize,(pageNo-1)*pageSize);
        Cursor c = DataSupport.findBySQL(sql);
        c.moveToFirst();
        while(!c.isAfterLast()){
            MemberManagerBean bean = new MemberManagerBean();
            // Indexes 0 to 5 follow the SELECT column order, so changing the column list means
            // changing these reads.
            bean.setUid(c.getInt(0));
            bean.setName(c.getString(1));
            bean.setPhone(c.getString(2));
            bean.setSalesAmount(c.getDouble(3));
            bean.setSaleCount(c.getInt(4));
            bean.setStatus(c.getInt(5));
            members.add(bean);
            c.moveToNext();
        }
        return members;
    }


    @Override
    public void init(Intent intent,String... mAllStrList) {
        super.init(intent,mAllStrList);
        pageSize2 = 10;
        resetPaging();
        setPageSize(pageSize2);
        setTotalCount(countMembers());
        activity.trackEvent(null);
        memberView.showMembers(this.queryMembers(1, pageSize2));
    }


    /**
     * True only when a row that is not marked -9 has both this MyId and this operation password.
     */
    public boolean checkOperationPassword(String id,String operationPassword){
        System_Users user = DataSupport.where("MyId=? and OperationPassword = ? and Status <>? ", id, operationPassword, "-9")
                .findFirst(System_Users.class);
        return user != null;
    }



    /**
     * 计算店员总数
     */
    public int countMembers(){
        return DataSupport.where("Status <> -9").count(System_Users.class);
    }

}
