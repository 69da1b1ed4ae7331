/*
 * LitePal-persisted supplier row, the data behind SupplierAdapter and SupplierManageAdapter. It
 * pairs a transient local id with a unique MyId, like every DBSupport table. It holds name,
 * contact and address text together with a default flag, a level, status, version and a store
 * link. Several fields are write-only through this class.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_Suppliers extends DBSupport<Base_Suppliers> implements Serializable {

    /**
     * transient, so Java serialization drops it and a deserialized copy holds 0.
     */
    protected transient int id;
    /**
     * Unique under LitePal, and the only field DBSupport.equals compares.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    /**
     * Kept as text, so any date ordering or parsing depends on the format the writer used.
     */
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    /**
     * SupplierManageAdapter labels the row as the default supplier only when this equals 1; any
     * other value, including the initial 0, shows the set-as-default label.
     */
    private int IsDefault;
    private String SupplierName;
    /**
     * May be null; SupplierAdapter then leaves it and its two-space separator out of the contact
     * line.
     */
    private String Contactor;
    /**
     * May be null; SupplierAdapter then shows only the contactor, or an empty line if both are
     * null.
     */
    private String Phone;
    private String Province;
    private String City;
    private String District;
    private String Address;
    /**
     * Set-only through this class; its value is stored but never read here.
     */
    private int SupplierLevel;
    private String StoreId;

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

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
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

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String supplierName) {
        SupplierName = supplierName;
    }

    public String getContactor() {
        return Contactor;
    }

    public void setContactor(String contactor) {
        Contactor = contactor;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setSupplierLevel(int supplierLevel) {
        SupplierLevel = supplierLevel;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }
}
