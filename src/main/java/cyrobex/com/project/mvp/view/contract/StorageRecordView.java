/*
 * Record list contract that shows a title, a tip and a StockHistoryBean list, supplies start and
 * end date strings, and returns a StorageRecordActivity through getActivity2 and a
 * StockRecordAdapter through getStockConfig.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.adapter.StockRecordAdapter;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;

public interface StorageRecordView {
    StorageRecordActivity getActivity2();

    void showTitle(String title);

    void showRecords(List<StockHistoryBean> records);

    void showTip(String tip);

    String getStartDate();

    String getEndDate();

    StockRecordAdapter getStockConfig();
}
