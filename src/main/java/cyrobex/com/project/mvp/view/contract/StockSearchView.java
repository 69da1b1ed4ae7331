/*
 * Stock search contract that shows Store_Customer items and exposes a CustomerListAdapter through
 * getStockConfig.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.adapter.CustomerListAdapter;
import cyrobex.com.project.database.Store_Customer;

public interface StockSearchView {
    void showStocks(List<Store_Customer> stocks);

    CustomerListAdapter getStockConfig();
}
