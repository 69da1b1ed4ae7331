/*
 * Serializable row for one product line in a refund. It pairs the Base_Order it came from with a
 * product code, color, size, ids, price, refund quantity, total, cover string, selection flag and
 * the largest quantity allowed. Nothing here keeps total in step with price and refundNum, or caps
 * refundNum at maxInput, so callers must set the total and enforce the limit themselves.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

import cyrobex.com.project.database.Base_Order;

public class RefundOrderModel implements Serializable {
    private Base_Order order;
    private String productCode;
    private String color;
    private String size;
    private String userId;
    private String goodid;
    private double price; // 商品价格
    private int refundNum; // 退货数量
    /**
     * Stored separately from price and refundNum. For price 25.5 and refundNum 2 a caller would
     * set 51.0, but no setter here computes it.
     */
    private double total;
    private String cover;
    /**
     * Exposed as isSelected and setSelected, following the boolean bean naming pattern.
     */
    private boolean isSelected;
    private int maxInput; // 可退的最大量

    public String getColor() {
        return color;
    }

    public String getCover() {
        return cover;
    }

    public String getGoodid() {
        return goodid;
    }

    public int getMaxInput() {
        return maxInput;
    }

    public Base_Order getOrder() {
        return order;
    }

    public double getPrice() {
        return price;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getRefundNum() {
        return refundNum;
    }

    public String getSize() {
        return size;
    }

    public double getTotal() {
        return total;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public void setMaxInput(int maxInput) {
        this.maxInput = maxInput;
    }

    public void setOrder(Base_Order order) {
        this.order = order;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRefundNum(int refundNum) {
        this.refundNum = refundNum;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
