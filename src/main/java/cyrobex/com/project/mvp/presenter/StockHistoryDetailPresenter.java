/*
 * Shows one stock-history batch of a supplier: the batch id as the tip, the supplier name as the
 * title, the operator name, the creation date and the per-product-code quantity sums. The view
 * slots carry these values by position, not by name: showTotal receives the operator name,
 * showNote the creation date and showDate the stock total. init stores the Intent and creates
 * stockBeans before loadDetail runs. loadDetail reads the "SuppliersId" and "Myid" extras and
 * appends beans to that list.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockHistoryListView;

public class StockHistoryDetailPresenter extends BasePresenter {

    private TitleActivity activity;
    private Intent intent;
    private StockHistoryListView view;
    /**
     * Created in init before loadDetail, which only appends to it and never creates it.
     */
    private List<StockHistoryBean> stockBeans;


    public StockHistoryDetailPresenter(TitleActivity activity, StockHistoryListView view) {
        this.activity = activity;
        this.view=view;
    }

    public void loadDetail() {
        String supplierId = intent.getStringExtra("SuppliersId");
        String historyId = intent.getStringExtra("Myid");
        Base_Suppliers suppliers = DataSupport.where("myid = ?", supplierId).findFirst(Base_Suppliers.class);
        // The batch must belong to the given supplier; a batch id from another supplier yields
        // null, and then only the tip, the title and a zero total are shown.
        Product_StockHistory stockHistory = DataSupport.where("myid = ? and supplier = ?", historyId, supplierId).findFirst(Product_StockHistory.class);
        view.showTip(historyId);
        if(suppliers!=null){
            view.showTitle(suppliers.getSupplierName());
        }
        // This runs before the list is filled, so it shows 0; the sumTotal call after the list is
        // filled overwrites it with the real sum.
        view.showDate("" + sumTotal());
        if (stockHistory != null) {

            System_Users operator = DataSupport.where("myid = ?", "" + stockHistory.getOperator()).findFirst(System_Users.class);
            if (operator != null) {
                view.showTotal(operator.getName());
            }
            view.showNote(stockHistory.getCreateDate());
            // Groups this batch's detail rows by product code; for example, rows A:3, A:2 and B:4
            // become two beans, A=5 and B=4.
            Cursor cursor = DataSupport.findBySQL(
                    new StringBuffer()
                            .append("select productcode,sum(stock) total from Product_StockHistoryDetail ")
                            .append("where BatchId = ? ")
                            .append("group by productcode")
                            .toString(), stockHistory.getMyId());
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String productcode = cursor.getString(0);
                int total = cursor.getInt(1);
                StockHistoryBean stockHistoryBean = new StockHistoryBean();
                stockHistoryBean.setTotalStock(total);
                stockHistoryBean.setProductCode(productcode);
                stockBeans.add(stockHistoryBean);

            }
            cursor.close();
        }

        // The list is shown and the total refreshed only when at least one bean exists; otherwise
        // the view keeps the 0 shown earlier.
        if (stockBeans != null && stockBeans.size() != 0) {

            view.showHistory(stockBeans);
            sumTotal();
        }
    }


    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        this.intent = intent;
        activity.trackEvent(null);
        stockBeans = new ArrayList<StockHistoryBean>();
        loadDetail();
    }

    /**
     * Adds up the totalStock of every bean, writes the sum to the view's date slot and also
     * returns it.
     */
    public int sumTotal() {
        int total = 0;
        if (stockBeans != null) {

            for (StockHistoryBean bean : stockBeans) {
                total += bean.getTotalStock();

            }

            view.showDate("" + total);
        }

        return total;
    }
}
