/*
 * Applies the stock and money side effects of settling an order and records them. settleOrder
 * splits any shortfall into debt or coupon, records debt for the customer and the store, then
 * calls updateStock and finally updatePayment to mark the order paid. updateStock adjusts product
 * sales counts, per-variant stock, stock history and the daily member and store sales reports.
 * Because updateStock subtracts each line's count, OrderPresenter.cancelOrder reverses a sale by
 * passing negated lines. The class holds no state, and every method reads the current user and
 * store through KeyboardUtils.
 */
package cyrobex.com.project.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_OrderTrackingLog;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Member_SalesReport;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_SalesReport;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class OrderStockHelper {

    /**
     * 结算
     * 1 更新客户欠款信息，并添加客户欠款记录
     * 2 更新门店欠款金额
     * 3 更新库存
     * 4 更新支付信息及订单状态
     *
     * @param customer
     */

    public void settleOrder(Activity activity, Store_Customer customer, Base_Order order, List<Base_OrderDetail> details, double cash, String paymentType, String mustPay) {
        // Example with amount 200 and cash 150: a shortfall of 50 becomes the coupon amount when
        // mustPay is "true", or debt with a coupon of 0 otherwise. mustPay must be non-null.
        // Overpayment gives a negative shortfall, which never creates debt.
        double payAmount = order.getAmount();
        double couponAmount = payAmount - cash;
        double newDebt = 0;
        if (mustPay.equals("true")) {
            newDebt = 0;
        } else {
            newDebt = couponAmount;
            couponAmount = 0;
        }
        // The customer's order total and debt are saved only when new debt arises; fully paid
        // orders leave the customer row untouched.
        if (customer != null) {
            if (newDebt > 0) {
                //处理欠款的客户
                customer.setOperation("local");
                customer.setVersion(System.currentTimeMillis());
                customer.setDeviceId(KeyboardUtils.getDeviceId(activity));
                customer.setOrderAmount(customer.getOrderAmount() + payAmount);
                customer.setDebtAmount(customer.getDebtAmount() + newDebt);
                customer.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                customer.setOperation("local");
                customer.setDeviceId(KeyboardUtils.getDeviceId(activity));
                customer.setVersion(System.currentTimeMillis());
                customer.save();
            }
        }
        //产生欠款记录
        if (newDebt > 0 && customer != null) {
            Store_CustomerDebtHistory history = new Store_CustomerDebtHistory();
            history.setMyId(UUID.randomUUID().toString());
            history.setCustomerId(customer.getMyId());
            history.setDebtAmount(newDebt);
            history.setOrderId(order.getMyId());
            history.setMemo("");
            history.setCreateDate(DateUtils.getCurrentDateTime());
            history.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            history.setOperation("local");
            history.setDeviceId(KeyboardUtils.getDeviceId(activity));
            history.setVersion(System.currentTimeMillis());
            history.save();

            //更新门店欠款信息
            Base_Store store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
            // The store's debt total rises by the same amount as the customer's.
            store.setDebtAmount(store.getDebtAmount() + newDebt);
            store.save();
            activity.sendBroadcast(new Intent("update_total_debt_tv"));

        }
        /**
         * 更新库存
         */
        updateStock(activity, order, details);
        updatePayment(activity, order, paymentType, cash, 1, couponAmount);
        activity.sendBroadcast(new Intent("update_totoal_wait_deliever_tv"));

    }
    /**
     * 1 更新订单状态，状态为1时更新支付信息
     * 2 记一条订单跟踪日志
     * 3 发出刷新订单列表及销售报表的广播
     */
    public void updatePayment(Activity activity, Base_Order bean, String paymentType, double cash, int goalState, double couponAmount) {
        bean.setVersion(System.currentTimeMillis());
        bean.setDeviceId(KeyboardUtils.getDeviceId(activity));
        LogUtils.log("TAG22","CouponAmount is "+couponAmount);
        bean.setOperation("local");
        bean.setOrderStatus(goalState);
        if (goalState == 1) {
            bean.setPaidAmount(cash);
            bean.setStorePayMethod(paymentType);
            bean.setCouponAmount(couponAmount);
        }
        bean.save();
        // Logs the status just saved. Listeners then receive the updated order in the refresh
        // intent and a separate signal to reload the sales report.
        addTrackingLog(activity, bean.getMyId(), bean.getOrderStatus());
        Intent intent = new Intent("refresh_order_list");
        intent.putExtra("bean", bean);
        activity.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("update_SALES_REPORT");
        activity.sendBroadcast(intent2);
    }

    /**
     * 更新订单的操作日志
     *
     * @param OrderId
     * @param status
     */
    public void addTrackingLog(Context context, String OrderId, int status) {
        Base_OrderTrackingLog log = new Base_OrderTrackingLog();
        log.setMyId(UUID.randomUUID().toString());
        log.setOrderId(OrderId);
        log.setOrderStatus(status);
        log.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        String detail = "待付款";
        if (status == -1) {
            detail = "已取消";
        } else if (status == 1) {
            detail = "待发货";
        } else if (status == 2) {
            detail = "待收货";
        } else if (status == 3) {
            detail = "待评价";
        } else if (status == 4) {
            detail = "已完成";
        }
        log.setDetail(detail);
        log.setCreateDate(DateUtils.getCurrentDateTime());
        log.setOperation("local");
        log.setDeviceId(KeyboardUtils.getDeviceId(context));
        log.setVersion(System.currentTimeMillis());
        log.save();
    }

    /**
     * 　订单确认后
     * 1产品的销售总量更新 2 总库存的变更记录
     * 3 会员销售额更新 4 门店销售额更新
     */
    public void updateStock(Context context, Base_Order order, List<Base_OrderDetail> details) {
        // A null or empty list makes the method load every line stored for the order.
        if (details == null || details.size() <= 0) {
            details = DataSupport.where("OrderId = ?", order.getMyId()).find(Base_OrderDetail.class);
        }

        // One stock-history batch is saved per call, even when there are no lines. Each line's
        // history detail points to it through BatchId.
        Product_StockHistory bean = new Product_StockHistory();
        bean.setMyId(UUID.randomUUID().toString());
        bean.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        bean.setCreateDate(order.getCreateDate());
        bean.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        bean.setOperation("local");
        bean.setDeviceId(KeyboardUtils.getDeviceId(context));
        bean.setVersion(System.currentTimeMillis());
        bean.setSupplier("");
        bean.save();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                /**
                 * 1 更新产品销售量
                 * 2 更新总库存信息
                 * 3 更新历史明细
                 * 4 更新会员及门店销售报表
                 */
                Base_OrderDetail detail = details.get(i);
                /**
                 * 更新销售量
                 */
                Base_Products product = DataSupport.where("MyId = ?", detail.getGoodId()).findFirst(Base_Products.class);
                String productCode = "";
                if (product != null) {
                    productCode = product.getProductCode();
                    // A missing product leaves the product code empty, and that empty code is used
                    // for the stock row, history and both reports below.
                    product.setSalesCount(product.getSalesCount() + detail.getCount());
                    product.save();
                }

                /**
                 * 更新产品当前库存信息
                 */
                Product_Stock stock = DataSupport.where("ProductId = ? and Color = ? and Size = ?", detail.getGoodId(), detail.getColor(), detail.getSize()).findFirst(Product_Stock.class);
                if (stock != null) {
                    stock.setStock(stock.getStock() - detail.getCount());
                    stock.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                    stock.save();
                } else {
                    stock = new Product_Stock();
                    stock.setStock(detail.getCount() * (-1));
                    stock.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                    stock.setMyId(UUID.randomUUID().toString());
                    stock.setLowStock(40);
                    stock.setProductId(detail.getGoodId());
                    stock.setProductCode(productCode);
                    stock.setColor(detail.getColor());
                    stock.setSize(detail.getSize());
                    stock.save();
                }
                /**
                 * 更新历史明细
                 */
                Product_StockHistoryDetail dtl = new Product_StockHistoryDetail();
                dtl.setMyId(UUID.randomUUID().toString());
                dtl.setBatchId(bean.getMyId());
                dtl.setProductId(detail.getGoodId());
                dtl.setProductCode(productCode);
                // Sales are stored as negative movements, so a reversed line (negative count) is
                // recorded as a positive one.
                dtl.setStock((-1) * detail.getCount());
                dtl.setOrderId(detail.getOrderId());
                dtl.setColor(detail.getColor());
                dtl.setSize(detail.getSize());
                dtl.setCreateDate(order.getCreateDate());
                dtl.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                dtl.setOperation("local");
                dtl.setDeviceId(KeyboardUtils.getDeviceId(context));
                dtl.setVersion(System.currentTimeMillis());
                dtl.setStockType("销售:" + detail.getOrderId());
                dtl.setStockTypeKey(3);
                dtl.save();


                /**
                 * 更新会员个人报表数据
                 */
                String dateTime = order.getCreateDate().substring(0, 10);
                // One report row per product code, store, current user and day. An existing row
                // accumulates count and amount, so negated lines reduce it.
                Member_SalesReport report = DataSupport.where("ProductCode = ? and StoreId = ? and MemberId = ? and CreateDate>=? and CreateDate<=?", productCode, KeyboardUtils.getCurrentUser().getStoreId(), KeyboardUtils.getCurrentUser().getMyId() + "", dateTime + " 00:00:00", dateTime + " 23:59:59").findFirst(Member_SalesReport.class);
                if (report == null) {
                    report = new Member_SalesReport();
                    report.setMyId(UUID.randomUUID().toString());
                    report.setMemberId(KeyboardUtils.getCurrentUser().getMyId());
                    report.setProductCode(productCode);
                    report.setSalesAmount(detail.getAmount());
                    report.setSaleCount(detail.getCount());
                    report.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                    report.setCreateDate(order.getCreateDate());
                    report.save();
                } else {
                    report.setSaleCount(report.getSaleCount() + detail.getCount());
                    report.setSalesAmount(report.getSalesAmount() + detail.getAmount());
                    report.save();
                }
                /**
                 * 更新门店报表
                 */
                Store_SalesReport salesreport = DataSupport.where("ProductCode = ? and StoreId = ? and CreateDate>=? and CreateDate<=?", productCode, KeyboardUtils.getCurrentUser().getStoreId(), dateTime + " 00:00:00", dateTime + " 23:59:59").findFirst(Store_SalesReport.class);
                if (salesreport == null) {
                    salesreport = new Store_SalesReport();
                    salesreport.setMyId(UUID.randomUUID().toString());
                    salesreport.setProductCode(productCode);
                    salesreport.setSalesAmount(detail.getAmount());
                    salesreport.setSaleCount(detail.getCount());
                    salesreport.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                    salesreport.setCreateDate(order.getCreateDate());
                    salesreport.save();
                } else {
                    salesreport.setSaleCount(salesreport.getSaleCount() + detail.getCount());
                    salesreport.setSalesAmount(salesreport.getSalesAmount() + detail.getAmount());
                    salesreport.save();
                }
            }
        }

    }
}
