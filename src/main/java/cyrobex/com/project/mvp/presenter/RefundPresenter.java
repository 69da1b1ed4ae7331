/*
 * Handles goods a customer returns. It lists what the customer bought from local orders, totals
 * the chosen return quantities, and on submit writes refund, stock and stock-history rows to the
 * local database. init reads the customer from the intent, loads items with loadRefundItems and
 * shows them with totals of zero; the view then changes refund counts and calls updateTotals and
 * submitRefund. submitRefund checks each item against what was bought less what was already
 * refunded. Only if no item fails does it save the refunds, lower the customer's order amount and
 * open the success screen.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.mvp.model.RefundOrderModel;
import cyrobex.com.project.mvp.view.activity.RefundSeccessActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.RefundOrderView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class RefundPresenter extends BasePresenter {
    private TitleActivity view;
    private RefundOrderView summaryView;
    private Intent intent;
    /**
     * Payment method written on each refund record; defaults to 1 until setPayMethod changes it.
     */
    private int payMethod = 1;
    private String customerId;
    int position = 0;
    /**
     * Read from the same "CustomerId" extra as customerId and passed on to the success screen.
     */
    String customerNo = "";

    public RefundPresenter(TitleActivity view, RefundOrderView summaryView) {
        this.view = view;
        this.summaryView = summaryView;
    }

    public List<RefundOrderModel> loadRefundItems() {
        List<RefundOrderModel> orders = new ArrayList<>();
        // The inner query sums bought counts per product code, goods id, price, color and size
        // over the customer's orders with Status not -9 and OrderStatus above 0; the outer query
        // regroups without price and keeps MAX(price), so rows that differ only in price and share
        // a count merge into one row at the higher price.
        Cursor cursor = DataSupport.findBySQL("SELECT  goodid ,b.productCode ,count ,MAX(price) AS price,cover,b.color,b.size FROM    ( SELECT    goodid ,                    p.productcode ,                    SUM(count) AS count ,                    od.price,                    od.color,                    od.size,                    p.cover          FROM      base_order a INNER JOIN base_orderdetail od on a.MyId = od.OrderId                     INNER JOIN base_products p                    ON p.MyId = od.goodid          WHERE     a.UserId= ?          AND       a.Status<>? AND a.OrderStatus>?          GROUP BY  p.productcode ,                    GoodId ,                    od.Price ,                    od.color ,                    od.size        ) b        GROUP BY goodid ,        b.productCode ,b.color,b.size,        count  order by b.productCode ", customerId, "-9", "0");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RefundOrderModel order = new RefundOrderModel();
            order.setUserId(customerId);
            order.setGoodid(cursor.getString(0));
            order.setProductCode(cursor.getString(1));
            // The bought quantity for this row, used by submitRefund as the upper limit.
            order.setMaxInput(cursor.getInt(2));
            order.setPrice(cursor.getDouble(3));
            order.setCover(cursor.getString(4));
            order.setColor(cursor.getString(5));
            order.setSize(cursor.getString(6));
            order.setRefundNum(0);
            order.setTotal(0d);
            orders.add(order);
            cursor.moveToNext();
        }
        return orders;
    }

    @Override
    public void init(Intent intent, String... defaultArgs) {
        super.init(intent, defaultArgs);
        this.intent = intent;
        // The intent is dereferenced directly, so init needs a non-null intent.
        customerId = intent.getStringExtra("CustomerId");
        position = intent.getIntExtra("Position", 0);
        customerNo = intent.getStringExtra("CustomerId");
        view.trackEvent(null);
        List<RefundOrderModel> orders = loadRefundItems();
        summaryView.showRefundOrders(orders);
        updateTotals(orders);
    }

    public void updateTotals(List<RefundOrderModel> orders) {
        int totalNum = 0;
        double totalAmount = 0;
        for (RefundOrderModel order : orders) {
            int refundNum = order.getRefundNum();
            // E.g. 2 pieces at 15.0 and 1 at 10.0 give a count of 3 and an amount of 40.0.
            totalAmount += refundNum * order.getPrice();
            totalNum += refundNum;
        }
        // The piece count is shown through showOrderNo and showReason, the amount through
        // showAmount and showStatus.
        summaryView.showOrderNo("" + totalNum);
        summaryView.showAmount("" + totalAmount);
        summaryView.showReason("" + totalNum);
        summaryView.showStatus("" + totalAmount);
    }

    public void saveRefund(RefundOrderModel model) {
        Store_CustomerRefundHistory refund = new Store_CustomerRefundHistory();
        refund.setMyId(UUID.randomUUID().toString());
        refund.setCustomerId(customerId);
        refund.setProductId(model.getGoodid());
        refund.setProductCode(model.getProductCode());
        refund.setCount(model.getRefundNum());
        // Amount is quantity times price, e.g. 3 × 20.0 = 60.0.
        refund.setAmount(model.getRefundNum() * model.getPrice());
        refund.setPaymethod(payMethod);
        refund.setMemo("");
        refund.setCreateDate(DateUtils.formatDateTime((new Date()).getTime()));
        refund.setStatus(1);
        refund.setOperation("local");
        refund.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        refund.setDeviceId("");
        refund.setVersion((new Date()).getTime());
        // Stock and history rows are written only when the refund row saved.
        if (refund.save()) {
            // Stock is matched on product, color and size; with no matching row the stock is left
            // unchanged, but history is still written.
            Product_Stock pStock = DataSupport.where("ProductId = ? and Color = ? and Size = ?", model.getGoodid(), model.getColor(), model.getSize()).findFirst(Product_Stock.class);
            if (pStock != null) {
                pStock.setStock(pStock.getStock() + model.getRefundNum());
                pStock.updateAll("MyId = ?", pStock.getMyId());
            }
            //退货时生成一条出入库历史记录明细
            final Product_StockHistory history = new Product_StockHistory();
            // Each refunded item gets its own history batch, marked by supplier "refund".
            history.setStatus(1);
            history.setMyId(UUID.randomUUID().toString());
            history.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
            history.setSupplier("refund");
            history.setCreateDate(DateUtils.formatDateTime((new Date()).getTime()));
            history.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            history.setDeviceId(KeyboardUtils.getDeviceId(view));
            history.setOperation("local");
            history.save();

            final Product_StockHistoryDetail detail = new Product_StockHistoryDetail();
            detail.setMyId(UUID.randomUUID().toString());
            detail.setBatchId(history.getMyId());
            detail.setProductId(model.getGoodid());
            detail.setProductCode(model.getProductCode());
            detail.setStock(model.getRefundNum());
            // Links the detail to the refund's MyId; sumRefunded joins on this to find the color
            // and size of past refunds.
            detail.setOrderId(refund.getMyId());
            detail.setColor(model.getColor());
            detail.setSize(model.getSize());
            detail.setCreateDate(DateUtils.formatDateTime((new Date()).getTime()));
            detail.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            detail.setOperation("local");
            detail.setStatus(1);
            detail.setDeviceId(KeyboardUtils.getDeviceId(view));
            detail.setVersion((new Date()).getTime());
            detail.setStockTypeKey(4);//出入库类型 4：退货
            detail.setStockType("退货");

            detail.save();
        }
    }

    /**
     * 该客户此商品此颜色尺寸已退的数量（颜色尺寸记在退货的出入库明细里，本机没有明细的退货照样计入）
     */
    public static int sumRefunded(RefundOrderModel model) {
        // Null colors and sizes are compared as "" on both sides; when the cursor has no row the
        // sum is 0.
        Cursor cursor = DataSupport.findBySQL("SELECT SUM(r.Count) FROM Store_CustomerRefundHistory r LEFT JOIN Product_StockHistoryDetail d ON d.OrderId = r.MyId WHERE r.CustomerId = ? AND r.ProductId = ? AND (d.MyId IS NULL OR IFNULL(d.Color, '') = ? AND IFNULL(d.Size, '') = ?)", model.getUserId(), model.getGoodid(), model.getColor() == null ? "" : model.getColor(), model.getSize() == null ? "" : model.getSize());
        int sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return sum;
    }

    public void submitRefund(List<RefundOrderModel> orders) {


        // A null list does nothing and opens no screen.
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                RefundOrderModel model = orders.get(i);
                if (model.getRefundNum() > 0) {
                    int refundNum = model.getRefundNum();
                    int sum = sumRefunded(model);
                    // E.g. bought 5, already refunded 3, now asking 3: 6 > 5 shows the dialog and
                    // returns before the saving loop, so no item of the list is saved.
                    if (refundNum + sum > model.getMaxInput()) {
                        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(view, "退单数量大于购买数量，请检查输入正确数量！", "提示", "确定", null);
                        builder.show2();
                        return;
                    }

                }
            }
            // Sum of all refunded amounts, subtracted from the customer's OrderAmount below.
            double total = 0;
            for (int i = 0; i < orders.size(); i++) {
                RefundOrderModel model = orders.get(i);
                if (model.getRefundNum() > 0) {
                    saveRefund(model);
                    total += model.getRefundNum() * model.getPrice();
                }
            }
            // Without a customer row the amount is not adjusted, but the success screen still
            // opens.
            Store_Customer customer = DataSupport.where("MyId = ?", customerId).findFirst(Store_Customer.class);
            if (customer != null) {
                customer.setOrderAmount(customer.getOrderAmount() - total);
                customer.save();
            }
            Intent intent = new Intent(view, RefundSeccessActivity.class);
            intent.putExtra("Position", position);
            intent.putExtra("CustomerId", customerNo);
            view.startActivity(intent);
        }
    }

    public void setPayMethod(int method) {
        payMethod = method;
    }

    @Override
    public void release() {
        view = null;
        summaryView = null;
        super.release();
    }
}
