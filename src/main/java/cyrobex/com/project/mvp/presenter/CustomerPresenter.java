/*
 * Serves a store's customer list screen from the local LitePal database: each query keeps only
 * rows of the current user's store whose Status is not -9. init must run first, since it saves the
 * launching intent that the sorted query reads and posts message 1000 to the activity from a
 * short-lived thread. reloadCustomerList then either hands the first page to the list view or
 * appends later pages to that view's adapter, and release drops both view references.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.view.activity.CustomerIndexActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockSearchView;
import cyrobex.com.project.utils.KeyboardUtils;

public class CustomerPresenter extends BasePresenter {

    private TitleActivity activityView;   // 主界面标题View
    private StockSearchView listView;   // 搜索View
    private Intent intent;  // 传递过来以运行数据


    public CustomerPresenter(TitleActivity activityView, StockSearchView listView) {
        this.activityView = activityView;
        this.listView = listView;
    }

    /**
     * Pages are 1-based: page 3 with size 20 gives offset 40, so rows 41 to 60 in
     * newest-Version-first order. A non-empty keyword adds a substring match on Name, wrapped as
     * %keyword%.
     */
    public List<Store_Customer> queryCustomersByPage(int page , int size , String keyword){
        List<Store_Customer> result = null;
        if(TextUtils.isEmpty(keyword)) {
            result = DataSupport.where("Status <> ? and StoreId=?","-9", KeyboardUtils.getCurrentUser().getStoreId()).limit(size).offset((page-1)*size).order("Version desc").find(Store_Customer.class);
        } else {
            result = DataSupport.where("Status <> ? and StoreId=?"+" and Name like ?", "-9", KeyboardUtils.getCurrentUser().getStoreId(),"%"+keyword+"%").limit(size).offset((page-1)*size).order("Version desc").find(Store_Customer.class);
        }
        return result;
    }


    /**
     * A "debt" extra of 1 in the saved intent puts DebtAmount ascending ahead of the chosen order,
     * so a null sort becomes "DebtAmount,CreateDate desc". Here offset is a raw row count, not a
     * page number.
     */
    public List<Store_Customer> queryCustomersSorted(String sort,int pageSize,int offset){
        int debt = 0;
        if(intent != null){
            debt = intent.getIntExtra("debt", 0);
        }
        if(sort == null || sort.isEmpty()){
            sort = "CreateDate desc" ;
        }
        if(debt ==1){
            sort = "DebtAmount,"+ sort;
        }
        List<Store_Customer> list = DataSupport.where("Status <> -9 and StoreId =? ", KeyboardUtils.getCurrentUser().getStoreId()).order(sort)
                .limit(pageSize).offset(offset).find(Store_Customer.class);
        return list ;
    }

    /**
     * Returns null both for a null or empty id and when no row has that myid.
     */
    public Store_Customer findCustomer(String myId){
        if(!TextUtils.isEmpty(myId)){
            return DataSupport.where("myid = ?", myId).findFirst(Store_Customer.class);
        }
        return null;
    }



    // 在子线程中向界面发送加载消息（what = 1000）
    public void postLoadMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the message code is set; no data travels with it.
                Message message = Message.obtain();
                message.what = 1000;
                activityView.postToWorker(message);
            }
        }).start();
    }



    /**
     * 打开客户界面，params 作为 Intent 附加数据传入
     */
    public void openCustomerIndex(Context context, Map<String, String> params){
        // Each map entry becomes a String extra under the same key; a null map opens the screen
        // with no extras.
        Intent intent = new Intent(context, CustomerIndexActivity.class);
        if(params != null){
            for(String key : params.keySet()){
                intent.putExtra(key, params.get(key));
            }
        }
        context.startActivity(intent);
    }


    @Override
    public void init(Intent intent,String... mAllStrList) {
        super.init(intent,mAllStrList);
        this.intent = intent;
        activityView.trackEvent(null);
        postLoadMessage(); // 通知数据请求
    }
    /**
     * condition is appended straight after "StoreId = ? ", so it must begin with its own
     * connective such as "and ...". order must be non-null, and an empty order falls back to
     * "Version desc". Nothing happens when the view has no adapter config.
     */
    public void reloadCustomerList(String condition, String order,int pageSize,int offSet,boolean isFirst) {
        String sql = "Status <> -9 and StoreId = ? ";
        if(!TextUtils.isEmpty(condition)) {
            sql += condition;
        }
        if(order.isEmpty()){
            order = "Version desc";
        }
        if(this.listView.getStockConfig() != null ){
            int count = DataSupport.where(sql, KeyboardUtils.getCurrentUser().getStoreId()).count(Store_Customer.class);
            // A page is read on the first load, or when the adapter holds fewer items than the
            // matching rows, so loading stops once every row is shown.
            if(isFirst || this.listView.getStockConfig().getCount() < count){
                List<Store_Customer> Base_Customers = DataSupport.where(sql, KeyboardUtils.getCurrentUser().getStoreId()).limit(pageSize)
                        .offset(offSet).order(order).find(Store_Customer.class);
                if(isFirst) {
                    this.listView.showStocks(Base_Customers);
                } else {
                    this.listView.getStockConfig().getItems().addAll(Base_Customers);
                    this.listView.getStockConfig().notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Uses the same Status and store filter as queryCustomersByPage, so for the same keyword it
     * counts every row that method can page through.
     */
    public int countCustomers(String condition) {
        if(TextUtils.isEmpty(condition)) {
            return DataSupport.where("Status <> ? and StoreId = ? ", "-9", KeyboardUtils.getCurrentUser().getStoreId()).count(Store_Customer.class);
        } else {
            return DataSupport.where("Status <> ? and StoreId = ? and Name like ?", "-9", KeyboardUtils.getCurrentUser().getStoreId(), "%"+condition+"%").count(Store_Customer.class);
        }

    }



    @Override
    public void release() {
        this.listView = null;
        this.activityView = null;
        super.release();
    }

}
