/*
 * Read-only view contract for adding a supplier: name, company, phone, the three address parts and
 * the detail address.
 */
package cyrobex.com.project.mvp.view.contract;

public interface SupplierAddView {
    String getName();

    String getCompany();

    String getPhone();

    String getProvince();

    String getCity();

    String getDistrict();

    String getDetailAddress();
}
