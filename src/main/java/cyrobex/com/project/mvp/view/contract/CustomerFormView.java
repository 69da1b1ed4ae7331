/*
 * Read-only view contract from which a presenter pulls a new customer's name, phone, address parts
 * and express info.
 */
package cyrobex.com.project.mvp.view.contract;

public interface CustomerFormView {
    String getName();

    String getTel();

    String getProvince();

    String getCity();

    String getDistrict();

    String getDetailAddress();

    String getExpress();
}
