/*
 * History contract that shows StockHistoryBean entries, supplies a keyword, and returns a
 * StorageRecordActivity through getActivity3.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;

public interface StorageHistoryView {
    StorageRecordActivity getActivity3();

    void showHistory(List<StockHistoryBean> history);

    String getKeyword();
}
