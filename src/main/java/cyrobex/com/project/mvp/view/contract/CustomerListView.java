/*
 * View contract that receives a list of untyped items and exposes one Store_Customer.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.database.Store_Customer;

public interface CustomerListView {
    void showItems(List<Object> items);

    Store_Customer getCustomer();
}
