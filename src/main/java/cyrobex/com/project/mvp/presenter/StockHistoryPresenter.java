/*
 * Loads pages of stock history records for the selected supplier and date range and shows them in
 * a list view. init sets up the dialog fragment, falls back to today for any missing date it
 * displays, and loads the first ten rows. loadStockHistory builds a where clause from the view's
 * dates and supplier. queryStockHistory runs it newest first and adds to each record its summed
 * detail stock and its operator name. The result either replaces the list or is appended to it for
 * paging.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.StorageListActivity;
import cyrobex.com.project.mvp.view.contract.StorageRecordView;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.LogUtils;

public class StockHistoryPresenter extends BasePresenter{

    private ToastDialogFragment stockView;
    private StorageRecordView listView;

    public StockHistoryPresenter(ToastDialogFragment stockView, StorageRecordView listView) {
        this.stockView = stockView;
        this.listView = listView;
    }

    /**
     * where goes into the query as raw SQL, so callers must escape any values first, as
     * loadStockHistory does. Each record costs two more queries: the sum of Stock over detail rows
     * whose BatchId is the record's MyId, and the first user whose myid equals the record's
     * operator.
     */
    public List<StockHistoryBean> queryStockHistory(String where, int limit, int offset) {
        List<StockHistoryBean> beanList = new ArrayList<>();

        List<Product_StockHistory> stocks = DataSupport.where(where)
                .order("CreateDate desc")
                .limit(limit)
                .offset(offset)
                .find(Product_StockHistory.class);

        LogUtils.d("TAG22", stocks.size() + "");
        for (Product_StockHistory stock : stocks) {
            StockHistoryBean bean = new StockHistoryBean();

            int totalStock = DataSupport.where("BatchId = ?", stock.getMyId())
                    .sum(Product_StockHistoryDetail.class, "Stock", int.class);
            System_Users users = DataSupport
                    .where("myid = ?", stock.getOperator() + "")
                    .findFirst(System_Users.class);

            // When no user matches, the bean's operator is left unset and only a log line records
            // it.
            if (users != null) {
                bean.setOperator(users.getName());
                LogUtils.d("TAG22", users.getName());
            } else
                LogUtils.d("TAG22", "operator is null");

            bean.setStockHistory(stock);
            bean.setTotalStock(totalStock);
            beanList.add(bean);
        }

        return beanList;
    }

    public void loadStockHistory(int limit, int offset, boolean clear) {
        // Day bounds make the range take in both whole days: start date D becomes "D 00:00:00" and
        // end date E becomes "E 23:59:59".
        String startTime = listView.getStartDate() + " 00:00:00";
        String endTime = listView.getEndDate() + " 23:59:59";
        Base_Suppliers supplier = listView.getActivity2().getSupplier();
        // With no supplier selected nothing is queried, and the list keeps its current rows.
        if (supplier != null) {
            String where = String.format("CreateDate between '%s' and '%s' and Supplier = '%s'",
                    escapeSql(startTime), escapeSql(endTime), escapeSql(supplier.getMyId()));
            LogUtils.d("TAG22", "start to get stockHistory");
            List<StockHistoryBean> beans = queryStockHistory(where, limit, offset);
            // clear replaces the shown records, as for a first page; otherwise the rows are
            // appended to the adapter's list and the adapter is notified so the next page appears.
            if (clear) {
                listView.showRecords(beans);
            } else {
                listView.getStockConfig().getRecords().addAll(beans);
                listView.getStockConfig().notifyDataSetChanged();
            }
        }
    }

    // doubles single quotes so a value cannot break out of its SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Copies every map entry as a string extra; a null or empty map starts the activity with no
     * extras.
     */
    public void openStorageList(Context context, Map<String, String> params) {
        Intent extra = new Intent(context, StorageListActivity.class);

        if (params==null || params.size()==0)
        {

        }
        else {
            for (String key:params.keySet()){
                extra.putExtra(key, params.get(key));
            }
        }
        context.startActivity(extra);
    }

    @Override
    public void init(Intent extra, String ... params){
        super.init(extra, params);

        stockView.initData(null);

        // These fallbacks only pick the dates to display; loadStockHistory reads the dates from
        // the view again, so an empty date there is not replaced by today in the query.
        String startDate = TextUtils.isEmpty(listView.getStartDate()) ?
                DateUtils.formatDate((new Date()).getTime()) : listView.getStartDate();
        String endDate = TextUtils.isEmpty(listView.getEndDate()) ?
                DateUtils.formatDate((new Date()).getTime()) : listView.getEndDate();

        listView.showTitle(startDate);
        listView.showTip(endDate);
        // First page: up to 10 rows from offset 0, replacing any shown list.
        loadStockHistory(10, 0 ,true);
    }
}
