/*
 * Stock history contract with title, tip and total strings plus a list of StockHistoryBean
 * entries.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.StockHistoryBean;

public interface StockHistoryView {
    void showTitle(String title);

    void showHistory(List<StockHistoryBean> history);

    void showTip(String tip);

    void showTotal(String total);
}
