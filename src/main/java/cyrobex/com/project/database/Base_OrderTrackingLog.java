/*
 * Holds a record linking an OrderId to an int OrderStatus and a free-text Detail, as a DBSupport
 * record with the shared id, unique MyId and header fields. Accessors are plain field reads and
 * writes, and no equals is declared.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_OrderTrackingLog extends DBSupport<Base_OrderTrackingLog> implements Serializable {


    /**
     * Transient, so serialization drops it and only MyId is kept in a serialized copy.
     */
    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String OrderId;
    /**
     * Same int type as Base_Order.OrderStatus, so values copy between them without conversion.
     */
    private int OrderStatus;
    /**
     * Stored as a plain String with no length or format checks here.
     */
    private String Detail;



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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getVersion() {
        return Version;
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

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }
}
