/*
 * Holds one sales summary row for a product code: the sold amount, the sold count and the stock,
 * tagged with a store and a creation date. The product code and the three figures have getters.
 * StoreId and CreateDate can only be set here.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Store_SalesReport extends DBSupport<Store_SalesReport> implements Serializable {

    /**
     * Transient, so it reads back as 0 after Java serialization.
     */
    protected transient int id;
    /**
     * LitePal keeps MyId unique per row.
     */
    @Column(unique = true)
    protected String MyId;
    private String ProductCode;
    private double SalesAmount;
    private int SaleCount;
    private String StoreId;
    private String CreateDate;
    private int Stock;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getMyId() {
        return MyId;
    }

    @Override
    public void setMyId(String myId) {
        MyId = myId;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public double getSalesAmount() {
        return SalesAmount;
    }

    public void setSalesAmount(double salesAmount) {
        SalesAmount = salesAmount;
    }

    public int getSaleCount() {
        return SaleCount;
    }

    public void setSaleCount(int saleCount) {
        SaleCount = saleCount;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getStock() {
        return Stock;
    }

    public void setStock(int stock) {
        Stock = stock;
    }
}
