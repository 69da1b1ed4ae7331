/*
 * Creates, lists, re-stamps and cancels locally stored orders for the current user's store, using
 * LitePal's DataSupport for every read and write. Paging state comes from the superclass and is
 * reset on each init, and every list and count query skips rows whose Status is -9, the mark that
 * softDeleteOrder sets. Status changes save the order and then append a tracking log. Cancelling a
 * settled order negates its detail lines and hands them to OrderStockHelper.updateStock, so the
 * same code that applied the sale reverses stock, sales counts and reports. Any recorded debt is
 * then reversed by hand.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_OrderTrackingLog;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.System_dictionary;
import cyrobex.com.project.database.Table_Id_Record;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class OrderPresenter extends ProductQueryPresenter {
    private Context context;
    private OrderStockHelper stockHelper;

    /**
     * Calling init here runs the override below, so a new presenter always starts on the first
     * page; the null cast selects the Intent overload.
     */
    public OrderPresenter(Context context) {
        this.context = context;
        this.stockHelper = new OrderStockHelper();
        init((Intent) null);
    }

    public List<Base_Order> loadOrdersByStatus(String orderStatus) {
        // Stale drafts are hidden before listing. A row qualifies when its Version is older than
        // three days (3 × 86,400,000 = 259,200,000 ms, which fits in an int), its OrderStatus is
        // 0, its Operation is local and it is not already marked. updateAll writes only the fields
        // set here, Status -9 and Operation local.
        Base_Order b = new Base_Order();
        b.setStatus(-9);
        b.setOperation("local");
        //三天之前
        b.updateAll("Version < ? and OrderStatus = ?  and Operation= ? and Status<>? ", (System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3) + "", "0", "local", "-9");
        // Offset is (pageIndex − 1) × pageSize, so page 2 with size 20 skips 20 rows; newest
        // Version comes first.
        List<Base_Order> result = DataSupport.where("StoreId =? and OrderStatus = ?  and Status <> ? ", KeyboardUtils.getCurrentUser().getStoreId(), orderStatus, "-9").limit(getPageSize()).offset((getPageIndex() - 1) * getPageSize()).order("Version desc").find(Base_Order.class);
        return result;

    }

    /**
     * 分组
     *
     * @param details
     * @return
     */
    public Map<String, List<Base_OrderDetail>> groupDetailsByProductCode(List<Base_OrderDetail> details) {
        // A null list gives an empty map. Lines keep their input order within each group, and a
        // null product code becomes the HashMap null key.
        Map<String, List<Base_OrderDetail>> result = new HashMap<>();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                Base_OrderDetail detail = details.get(i);
                List<Base_OrderDetail> subDetails = result.get(detail.getProductCode());
                if (subDetails == null) {
                    subDetails = new ArrayList<>();
                }
                subDetails.add(detail);
                result.put(detail.getProductCode(), subDetails);
            }
        }
        return result;
    }

    /**
     * Builds the order in memory only; the caller must save it. An id lookup with an empty string
     * skips straight to the store's fallback customers.
     */
    public Base_Order createOrder() {
        Base_Order order = new Base_Order();
        order.setMyId(generateOrderId());
        Store_Customer customer = findCustomer("");
        // Runs only when the store has no customer at all; the default customer is saved at once,
        // so later calls find it by name.
        if (customer == null) {
            customer = new Store_Customer();
            customer.setMyId(UUID.randomUUID().toString());
            customer.setName("贵宾");
            customer.setTelphone("");
            customer.setProvince("");
            customer.setCity("");
            customer.setDistrict("");
            customer.setAddress("");
            customer.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            customer.setDebtAmount(0.0);
            customer.setOrderAmount(0);
            customer.setExpressInfo("");
            customer.setStatus(1);
            customer.setDeviceId(KeyboardUtils.getDeviceId(context));
            customer.setOperation("local");
            customer.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
            customer.setVersion(new Date().getTime());
            customer.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
            customer.save();
        }
        order.setUserId(customer.getMyId());
        order.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        // Status 5 is excluded by the -1 and "other" branches of getOrdersByStatus and
        // countOrdersByStatus.
        order.setOrderStatus(5);
        order.setCreateDate(DateUtils.getCurrentDateTime());
        order.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        order.setOperation("server");
        order.setDeviceId(KeyboardUtils.getDeviceId(context));
        order.setVersion(System.currentTimeMillis());
        return order;
    }

    /**
     * Not saved. OrderId, count and amount are left for the caller. Color and size get fixed
     * default labels, and updateStock later matches stock rows on exactly these two values.
     */
    public Base_OrderDetail createOrderDetail(Base_Products product) {
        Base_OrderDetail detail = new Base_OrderDetail();
        detail.setMyId(UUID.randomUUID().toString());
        detail.setGoodId(product.getMyId());
        detail.setPrice(product.getPrice());
        detail.setGoodName(product.getGoodName());
        detail.setColor("混色");
        detail.setSize("均码");
        detail.setCreateDate(DateUtils.getCurrentDateTime());
        detail.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        detail.setOperation("local");
        detail.setDeviceId(KeyboardUtils.getDeviceId(context));
        detail.setVersion(System.currentTimeMillis());
        return detail;
    }

    @Override
    public void init(Intent intent, String... params) {
        super.init(intent, params);
        resetPaging();
    }

    /**
     * 1 待发货
     * 2 待收货
     * 3 待评价
     * 4 已完成
     * 其他 待付款
     *
     * @param orderId
     * @param status
     */
    public void addTrackingLog(String orderId, int status) {
        Base_OrderTrackingLog log = new Base_OrderTrackingLog();
        log.setMyId(UUID.randomUUID().toString());
        log.setOrderId(orderId);
        log.setOrderStatus(status);
        log.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        String detail = "待付款";
        if (status == 1) {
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
     * Marks the order as changed locally with a fresh Version but neither saves it nor changes the
     * operator; touchOrderWithOperator also sets the operator.
     */
    public void touchOrder(Base_Order order) {
        order.setOperation("local");
        order.setDeviceId(KeyboardUtils.getDeviceId(context));
        order.setVersion(System.currentTimeMillis());
    }
    public void updateOrderStatus(Base_Order order, int status) {
        order.setOrderStatus(status);
        // LitePal skips fields holding their type's default value (0 for int) on save, so
        // setToDefault is needed for status 0 to be written.
        if (status == 0) {
            order.setToDefault("OrderStatus");
        }
        order.setOperation("local");
        order.setVersion(System.currentTimeMillis());
        order.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        // CreateDate is overwritten with the time of the status change.
        order.setCreateDate(DateUtils.getCurrentDateTime());
        order.save();
        addTrackingLog(order.getMyId(), status);
    }

    /**
     * 订单取消业务
     * 1 把订单记录状态置为取消
     * 2 把订单商品库存加回去
     * 3 如果客户有欠款 则减去相应的欠款金额
     * 4 给门店减去相应的欠款金额
     * 5 给门店销售额减去相应的金额
     *
     * @param order
     */
    public void cancelOrder(Base_Order order, Store_Customer customer) {
        if (order != null) {
            // Must be read before softDeleteOrder, which sets OrderStatus to -1. Orders still at 0
            // are only soft-deleted, with no stock, debt or broadcast changes.
            boolean isSettledOrder = order.getOrderStatus() != 0;
            softDeleteOrder(order);
            if (isSettledOrder) {
                stockHelper.addTrackingLog(context, order.getMyId(), -1);
                // Lines are loaded without a Status filter, so every line stored for the order is
                // reversed.
                List<Base_OrderDetail> details = DataSupport.where("OrderId = ?", order.getMyId()).find(Base_OrderDetail.class);
                if (details != null && details.size() > 0) {
                    for (int i = 0; i < details.size(); i++) {
                        Base_OrderDetail detail = details.get(i);
                        // The negation happens in memory only, and these rows are not saved here.
                        // It makes updateStock add stock back and subtract from the sales figures.
                        // For example, count 3 and amount 90 become −3 and −90, so a stock of 10
                        // becomes 13.
                        detail.setAmount(-detail.getAmount());
                        detail.setCount(-detail.getCount());
                    }
                    //把库存加回去
                    stockHelper.updateStock(context, order, details);
                    // Only the first debt record for this order is reversed, and only when the
                    // customer is given and still owes more than 0.
                    Store_CustomerDebtHistory history = DataSupport.where("OrderId = ?", order.getMyId()).findFirst(Store_CustomerDebtHistory.class);
                    if (history != null) {
                        if (customer != null && customer.getDebtAmount() > 0) {
                            //处理订单欠款的客户
                            customer.setOperation("local");
                            customer.setVersion(System.currentTimeMillis());
                            customer.setDeviceId(KeyboardUtils.getDeviceId(context));
                            // Example: a customer owing 150 with 50 recorded against this order
                            // ends at 100.
                            customer.setDebtAmount(customer.getDebtAmount() - history.getDebtAmount());
                            customer.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            customer.setOperation("local");
                            customer.setDeviceId(KeyboardUtils.getDeviceId(context));
                            customer.setVersion(System.currentTimeMillis());
                            customer.save();

                            //把客户的欠款信息冲回去
                            Store_CustomerDebtHistory tmpHistory = new Store_CustomerDebtHistory();
                            tmpHistory.setMyId(UUID.randomUUID().toString());
                            tmpHistory.setCustomerId(customer.getMyId());
                            tmpHistory.setDebtAmount(-history.getDebtAmount());
                            tmpHistory.setOrderId(order.getMyId());
                            tmpHistory.setMemo("");
                            tmpHistory.setCreateDate(DateUtils.getCurrentDateTime());
                            tmpHistory.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                            tmpHistory.setOperation("local");
                            tmpHistory.setDeviceId(KeyboardUtils.getDeviceId(context));
                            tmpHistory.setVersion(System.currentTimeMillis());
                            tmpHistory.save();
                            //处理门店欠款

                            Base_Store store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
                            // The store's total debt drops by the same amount as the customer's.
                            store.setDebtAmount(store.getDebtAmount() - history.getDebtAmount());
                            store.save();
                        }
                    }
                }
                // Sent for every settled order being cancelled, even when it had no lines.
                context.sendBroadcast(new Intent("update_total_debt_tv"));
                context.sendBroadcast(new Intent("update_totoal_wait_deliever_tv"));

            }
        }
    }

    public void touchOrderDetail(Base_OrderDetail detail) {
        detail.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        detail.setOperation("local");
        detail.setDeviceId(KeyboardUtils.getDeviceId(context));
        detail.setVersion(System.currentTimeMillis());
    }

    /**
     * 生成订单号：设备号截取部分 + 时间串 + 4位流水号
     *
     * @return
     */
    public String generateOrderId()

    {
        String deviceId = KeyboardUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId))

        {
            deviceId = deviceId.substring(6);
        }
        String prefix = "";
        if (!TextUtils.isEmpty(deviceId)) {
            prefix = deviceId;
        }
        StringBuilder sb = new StringBuilder(prefix).append(DateUtils.getDateCode());
        // The serial is one more than the highest stored currentId, for example 41 becomes 42. It
        // is saved before use, so the next call moves past it.
        int currentId = DataSupport.max(Table_Id_Record.class, "currentId", int.class);
        currentId++;
        saveIdRecord(currentId);
        sb.append(KeyboardUtils.formatNumber(4, currentId));
        return sb.toString();

    }


    public List<Base_OrderDetail> getOrderDetails(String orderId) {
        // Lines with Status -9 are excluded.
        return DataSupport.where("OrderId = ? and Status <> ?", orderId, "-9").find(Base_OrderDetail.class);
    }

    /**
     * OrderStatus -1 and Status -9 hide the order from every list and count query here. updateAll
     * by MyId writes the set fields to every row sharing that id.
     */
    public void softDeleteOrder(Base_Order order) {
        order.setOrderStatus(-1);
        order.setStatus(-9);
        order.setOperation("local");
        order.setDeviceId(KeyboardUtils.getDeviceId(context));
        order.setVersion(System.currentTimeMillis());
        order.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        order.updateAll("MyId = ?", order.getMyId());
    }

    public Base_Order findOrderById(String orderId) {
        return DataSupport.where("MyId = ?", orderId).findFirst(Base_Order.class);
    }

    public void touchOrderWithOperator(Base_Order order) {
        order.setOperation("local");
        order.setDeviceId(KeyboardUtils.getDeviceId(context));
        order.setVersion(System.currentTimeMillis());
        order.setOperator(KeyboardUtils.getCurrentUser().getMyId());
    }

    /**
     * 门店默认 有的客户设置为贵宾
     *
     * @param customerId
     * @return
     */
    public Store_Customer findCustomer(String customerId) {
        Store_Customer customer = null;
        if (!TextUtils.isEmpty(customerId)) {
            customer = DataSupport.where("MyId = ?", customerId).findFirst(Store_Customer.class);
        }
        if (customer == null) {
            customer = DataSupport.where("StoreId = ? and Name = ?", KeyboardUtils.getCurrentUser().getStoreId(), "贵宾").findFirst(Store_Customer.class);
        }
        if (customer == null) {
            customer = DataSupport.where("StoreId = ? ", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Store_Customer.class);
        }
        return customer;
    }


    /**
     * 按状态分页查询订单
     *
     * @param status
     * @return
     */
    public List<Base_Order> getOrdersByStatus(int status) {
        List<Base_Order> result = null;
        // -1 means all statuses except 5. 0 and 1 match exactly, and any other value means
        // everything except 0, 1 and 5. Cancelled orders have Status -9, so they never appear.
        if (status == -1) {
            result = DataSupport.where("StoreId =? and OrderStatus <> ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), 5 + "", "-9").limit(getPageSize()).offset((getPageIndex() - 1) * getPageSize()).order("Version desc").find(Base_Order.class);
        } else if (status == 0 || status == 1) {
            result = DataSupport.where("StoreId =? and OrderStatus = ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), status + "", "-9").limit(getPageSize()).offset((getPageIndex() - 1) * getPageSize()).order("Version desc").find(Base_Order.class);
        } else {
            result = DataSupport.where("StoreId =? and OrderStatus <> ? and OrderStatus <> ? and OrderStatus <> ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), 0 + "", 1 + "", 5 + "", "-9").limit(getPageSize()).offset((getPageIndex() - 1) * getPageSize()).order("Version desc").find(Base_Order.class);
        }
        return result;
    }

    /**
     * Uses the same three conditions as getOrdersByStatus, so totals match the listed pages;
     * change both together.
     */
    public int countOrdersByStatus(int status) {
        int result = 0;
        if (status == -1) {
            result = DataSupport.where("StoreId =? and OrderStatus <> ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), 5 + "", "-9").count(Base_Order.class);
        } else if (status == 0 || status == 1) {
            result = DataSupport.where("StoreId =? and OrderStatus = ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), status + "", "-9").count(Base_Order.class);
        } else {
            result = DataSupport.where("StoreId =? and OrderStatus <> ? and OrderStatus <> ? and OrderStatus <> ? and Status <> ?", KeyboardUtils.getCurrentUser().getStoreId(), 0 + "", 1 + "", 5 + "", "-9").count(Base_Order.class);
        }
        return result;
    }

    public String getOrderStatusText(int status) {
        // Returns an empty string when the dictionary has no entry for this status.
        System_dictionary dictionary = DataSupport.where("DictionaryType = ? and DictionaryValue = ?", "10002", status + "").findFirst(System_dictionary.class);
        if (dictionary == null) {
            return "";
        }
        return dictionary.getDictionaryText();
    }

    @Override
    public void release() {
        super.release();
    }

}
