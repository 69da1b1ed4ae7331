/*
 * View contract for a supplier detail screen. Setters fill every field, but there are getters for
 * all fields except the name, so the name is shown without being read back.
 */
package cyrobex.com.project.mvp.view.contract;

public interface SupplierDetailView {
    void setName(String name);

    void setCompany(String company);

    void setPhone(String phone);

    void setProvince(String province);

    void setCity(String city);

    void setDistrict(String district);

    void setDetailAddress(String address);

    String getCompany();

    String getPhone();

    String getProvince();

    String getCity();

    String getDistrict();

    String getDetailAddress();
}
