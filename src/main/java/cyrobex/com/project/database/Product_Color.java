/*
 * LitePal-persisted row that links one color string to a product and a store through ProductId and
 * StoreId. It uses the shared DBSupport layout: a transient local id, a unique MyId, and Status,
 * Version, Operator, Operation and DeviceId fields. Only the color and the two ids can be read
 * back; the other fields are set-only.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Product_Color extends DBSupport<Product_Color> implements Serializable {

    /**
     * Dropped by Java serialization, so a deserialized copy has id 0 and only MyId identifies it.
     */
    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String ProductId;
    private String StoreId;
    /**
     * Plain text, so "Red" and "red" are different colors to any string comparison.
     */
    private String Color;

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

    public void setOperator(int operator) {
        Operator = operator;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }
}
