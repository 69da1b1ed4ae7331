/*
 * Carries the same title, tip, total and StockHistoryBean list callbacks as StockHistoryView, plus
 * date and note strings.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.StockHistoryBean;

public interface StockHistoryListView {
    void showTitle(String title);

    void showHistory(List<StockHistoryBean> history);

    void showTip(String tip);

    void showTotal(String total);

    void showDate(String date);

    void showNote(String note);
}
