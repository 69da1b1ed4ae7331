/*
 * View contract for a customer detail screen. The setters let a presenter fill the name, phone,
 * address parts and remark, and the getters read back the editable fields. There is no getName, so
 * the name is only shown.
 */
package cyrobex.com.project.mvp.view.contract;

public interface CustomerDetailView {
    void setName(String name);

    void setTel(String tel);

    void setProvince(String province);

    void setCity(String city);

    void setDistrict(String district);

    void setDetailAddress(String address);

    void setRemark(String remark);

    String getTel();

    String getProvince();

    String getCity();

    String getDistrict();

    String getDetailAddress();

    String getRemark();
}
