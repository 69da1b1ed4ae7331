/*
 * Records one change to a customer's debt: the amount, the customer and order it ties to, a memo,
 * and the sync fields version, create date, operator, operation and device. CustomerId and OrderId
 * are plain strings, and no link is enforced here.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Store_CustomerDebtHistory extends DBSupport<Store_CustomerDebtHistory> implements Serializable {

    /**
     * Left out of Java serialization, so it reads back as 0 after a round trip.
     */
    protected transient int id;
    /**
     * LitePal keeps MyId unique across stored rows.
     */
    @Column(unique = true)
    protected String MyId;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    /**
     * The setter takes any double, so the sign and meaning of the amount are up to the caller.
     */
    private double DebtAmount;
    private String CustomerId;
    private String OrderId;
    private String Memo;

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

    public double getDebtAmount() {
        return DebtAmount;
    }

    public void setDebtAmount(double debtAmount) {
        DebtAmount = debtAmount;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
