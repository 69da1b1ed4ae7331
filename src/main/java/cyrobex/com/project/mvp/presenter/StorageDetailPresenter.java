/*
 * Shows stock-in totals per product code for the current supplier, filtered by a keyword, from
 * local stock history. refresh reads the keyword from the view and calls loadStockHistory. That
 * method finds every history batch whose supplier equals the supplier's MyId. It then sums detail
 * stock by product code over those batches for codes containing the keyword. init prepares the
 * list view and runs a first refresh; openDetail starts StorageDetailActivity with the given map
 * entries as string extras.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.StorageDetailActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.StorageHistoryView;

public class StorageDetailPresenter extends BasePresenter {

    private ToastDialogFragment listView;
    private StorageHistoryView storeView;

    public StorageDetailPresenter(ToastDialogFragment listView, StorageHistoryView view) {
        this.listView = listView;
        this.storeView = view;
    }

    public List<StockHistoryBean> loadStockHistory(String code) {
        List<StockHistoryBean> lists = new ArrayList<>();
        List<Product_StockHistory> product_stockHistoryList = DataSupport.where("supplier = ?", storeView.getActivity3().getSupplier().getMyId()).find(Product_StockHistory.class);
        StringBuffer buffer = new StringBuffer();
        if (product_stockHistoryList != null && product_stockHistoryList.size() != 0) {
            for (int i = 0; i < product_stockHistoryList.size(); i++) {
                // Batch ids are quoted and comma-joined for the IN clause, e.g. ids a and b give
                // 'a','b'.
                buffer.append("'" + product_stockHistoryList.get(i).getMyId() + "'");
                if (i != product_stockHistoryList.size() - 1) {
                    buffer.append(",");
                }
            }
        }
        String batchid = buffer.toString();
        // With no batches the list is returned empty without running the query.
        if (batchid.length() != 0) {
            // The keyword is wrapped in %, so "12" matches "A123" and an empty keyword matches
            // every product code.
            Cursor cursor = DataSupport.findBySQL("select productcode,sum(stock) totalstock from product_stockhistorydetail where batchid in (" + batchid + ") and productcode like ? group by productcode", "%" + code + "%");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String productCode = cursor.getString(0);
                int totalstock = cursor.getInt(1);
                StockHistoryBean bean = new StockHistoryBean();
                bean.setTotalStock(totalstock);
                bean.setProductCode(productCode);
                lists.add(bean);
                cursor.moveToNext();
            }
        }
        return lists;
    }

    public void refresh() {
        String kwd = storeView.getKeyword();
        // A null keyword becomes "" so every product is listed.
        if (TextUtils.isEmpty(kwd))
            kwd = "";
        List<StockHistoryBean> lstStockHistoryBean = loadStockHistory(kwd);
        storeView.showHistory(lstStockHistoryBean);
    }

    public void openDetail(Context ctx, Map<String, String> items) {
        Intent intent = new Intent(ctx, StorageDetailActivity.class);
        // A null or empty map starts the activity with no extras.
        if (items != null && items.size() != 0) {
            Set<String> keys = items.keySet();
            for (String key : keys) {
                intent.putExtra(key, items.get(key));
            }
        }
        ctx.startActivity(intent);
    }

    @Override
    public void init(Intent intent, String... defaultArgs) {
        super.init(intent, defaultArgs);
        listView.initData(null);
        refresh();
    }

}
