/*
 * Receives a tip, MemberSaleBean rows, and total and count strings, and supplies start and end
 * date strings.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.MemberSaleBean;

public interface MemberSaleView {
    void showSaleTip(String tip);

    void showSales(List<MemberSaleBean> sales);

    void showTotal(String total);

    void showCount(String count);

    String getStartDate();

    String getEndDate();
}
