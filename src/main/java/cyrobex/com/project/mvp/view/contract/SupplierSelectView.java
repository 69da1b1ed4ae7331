/*
 * Selection contract with the same shape as SupplierListView: one list of Base_Suppliers records.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.database.Base_Suppliers;

public interface SupplierSelectView {
    void showSuppliers(List<Base_Suppliers> suppliers);
}
