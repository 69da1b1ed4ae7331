/*
 * LitePal-persisted stock history row holding a creation date, an operator number, supplier text
 * and a store link. It uses the transient local id and unique MyId shared by all DBSupport tables,
 * plus Status, Version, Operation and DeviceId fields that are set-only. Of the remaining fields,
 * only CreateDate, Operator and Supplier can be read back.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Product_StockHistory extends DBSupport<Product_StockHistory> implements Serializable {

    /**
     * transient, so serialization leaves it out and copies are matched by MyId instead.
     */
    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    /**
     * Stored as text; sorting by this column is lexical, so it follows time order only if every
     * writer uses one fixed-width format.
     */
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String StoreId;
    /**
     * A String with no typed link to Base_Suppliers; it holds whatever text the writer stored.
     */
    private String Supplier;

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

    public void setStatus(int status) {
        Status = status;
    }

    public void setVersion(long version) {
        Version = version;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getOperator() {
        return Operator;
    }

    public void setOperator(int operator) {
        Operator = operator;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getSupplier() {
        return Supplier;
    }

    public void setSupplier(String supplier) {
        Supplier = supplier;
    }
}
