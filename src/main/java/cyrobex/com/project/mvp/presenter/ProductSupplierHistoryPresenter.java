/*
 * Shows every stock-history detail line for one product code that came from one supplier, with
 * each line's operator name and a running total. init stores the launching Intent, and loadHistory
 * then reads the "SuppliersId" and "ProductCode" extras from it, so init must run first.
 * loadHistory finds the supplier's history batches, then the detail rows for those batch ids and
 * the product code. It wraps each row in a StockHistoryBean, passes the list to the view, and
 * showTotal sums that same list from the shared stockBeans field.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockHistoryView;

public class ProductSupplierHistoryPresenter extends BasePresenter{

    private TitleActivity activity;
    private StockHistoryView view;
    /**
     * Set only in init; loadHistory reads its extras, so the field is null until init has run.
     */
    private Intent intent;

    /**
     * Rebuilt by each loadHistory call and read by showTotal, so the shown total matches the last
     * list that was loaded.
     */
    private List<StockHistoryBean> stockBeans;


    public ProductSupplierHistoryPresenter(TitleActivity activity, StockHistoryView view) {
        this.activity = activity;
        this.view=view;
    }

    public void loadHistory() {
        String supplierId = intent.getStringExtra("SuppliersId");
        String productcode = intent.getStringExtra("ProductCode");
        Base_Suppliers suppliers = DataSupport.where("myid = ?", supplierId).findFirst(Base_Suppliers.class);
        view.showTitle(suppliers.getSupplierName());
        view.showTip(productcode);
        stockBeans = new ArrayList<StockHistoryBean>();
        List<Product_StockHistory> histories = DataSupport.where("supplier = ?", supplierId).find(Product_StockHistory.class);
        StringBuffer queryStr = new StringBuffer();
        // When the supplier has no batches, the IN query is skipped and an empty list is shown
        // with a total of 0.
        if (histories != null && histories.size() != 0) {
            // Slot 0 holds the SQL, slots 1..n hold the batch ids and the last slot holds the
            // product code, which is the order DataSupport.where binds them in; for example, 2
            // batches give [sql, id1, id2, code].
            String[] conditions = new String[histories.size() + 2];
            for (int i = 0; i < histories.size(); i++) {
                queryStr.append("?");
                conditions[i + 1] = histories.get(i).getMyId();
                // A comma goes between placeholders but not after the last one, so 3 batches give
                // "?,?,?".
                if (i != histories.size() - 1) {
                    queryStr.append(",");
                }
            }
            conditions[0] = "BatchId in (" + queryStr.toString() + ") and ProductCode = ?";
            conditions[conditions.length - 1] = productcode;
            List<Product_StockHistoryDetail> stockHistoryDetails = DataSupport.where(conditions).find(Product_StockHistoryDetail.class);
            for (Product_StockHistoryDetail stockHistoryDetail : stockHistoryDetails) {
                StockHistoryBean stockHistoryBean = new StockHistoryBean();
                stockHistoryBean.setStockHistoryDetail(stockHistoryDetail);
                // Each bean's total is this single row's stock, so showTotal sums the individual
                // detail rows.
                stockHistoryBean.setTotalStock(stockHistoryDetail.getStock());
                // The operator id is turned into a string for the bind argument; if no user
                // matches, the bean's operator name stays unset.
                System_Users systemUsers = DataSupport.where("myid = ?", "" + stockHistoryDetail.getOperator()).findFirst(System_Users.class);
                if (systemUsers != null) {
                    stockHistoryBean.setOperator(systemUsers.getName());
                }
                stockBeans.add(stockHistoryBean);

            }
        }
        view.showHistory(stockBeans);

        showTotal();
    }


    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        this.intent = intent;
        activity.trackEvent(null);
        stockBeans = new ArrayList<StockHistoryBean>();
        loadHistory();
    }

    /**
     * Sums getTotalStock over the current list and sends it as text; for example, rows of 5, -2
     * and 10 show "13".
     */
    public void showTotal(){
        if(stockBeans!=null){
            int total=0;
            for(StockHistoryBean bean:stockBeans){
                total+=bean.getTotalStock();

            }

            view.showTotal(""+total);
        }
    }
}
