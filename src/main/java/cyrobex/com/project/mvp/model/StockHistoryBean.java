/*
 * Serializable pairing of one Product_StockHistory record with one Product_StockHistoryDetail
 * record, plus a product code, a total stock count and an operator string. The two database
 * objects are stored as given, so changes made through a getter affect the same objects the caller
 * holds.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;

public class StockHistoryBean implements Serializable {
    private String productCode;
    private int totalStock;
    private Product_StockHistory stockHistory;
    private Product_StockHistoryDetail stockHistoryDetail;
    /**
     * This field is capitalized unlike the others here, but its accessors are still named
     * getOperator and setOperator.
     */
    private String Operator;

    public String getOperator() {
        return Operator;
    }

    public String getProductCode() {
        return productCode;
    }

    public Product_StockHistory getStockHistory() {
        return stockHistory;
    }

    public Product_StockHistoryDetail getStockHistoryDetail() {
        return stockHistoryDetail;
    }

    public int getTotalStock() {
        return totalStock;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setStockHistory(Product_StockHistory stockHistory) {
        this.stockHistory = stockHistory;
    }

    public void setStockHistoryDetail(Product_StockHistoryDetail stockHistoryDetail) {
        this.stockHistoryDetail = stockHistoryDetail;
    }

    public void setTotalStock(int totalStock) {
        this.totalStock = totalStock;
    }
}
