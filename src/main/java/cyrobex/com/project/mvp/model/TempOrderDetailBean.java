/*
 * Serializable order line holding a product code, size, item count and unit price. No line total
 * is stored or computed, so a caller needing one must multiply; for example, 3 items at 20.5 give
 * 61.5.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

public class TempOrderDetailBean implements Serializable {

    private String productCode; //商品编码
    private String size; //尺寸
    private int count; //商品数量
    private double unitPrice; //单价

    public int getCount() {
        return count;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSize() {
        return size;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
