/*
 * Refund contract that displays an order number, amount, reason and status as strings, plus a list
 * of RefundOrderModel entries.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.RefundOrderModel;

public interface RefundOrderView {
    void showOrderNo(String orderNo);

    void showRefundOrders(List<RefundOrderModel> data);

    void showAmount(String amount);

    void showReason(String reason);

    void showStatus(String status);
}
