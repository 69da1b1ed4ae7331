/*
 * Edit contract with one call that passes a title and a Base_Suppliers record to save.
 */
package cyrobex.com.project.mvp.view.contract;

import cyrobex.com.project.database.Base_Suppliers;

public interface SupplierEditView {
    void saveSupplier(String title, Base_Suppliers supplier);
}
