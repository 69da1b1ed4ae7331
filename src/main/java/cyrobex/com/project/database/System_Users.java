/*
 * Holds one user account row: display name, login user name and password, a separate operation
 * password, the owning store and an IsAdmin flag, plus the status and sync fields. The status and
 * sync fields are set only. The name, store and credential fields have both getters and setters.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class System_Users extends DBSupport<System_Users> implements Serializable {

    /**
     * Transient, so Java serialization skips it and a copy reads back with id 0.
     */
    protected transient int id;
    /**
     * LitePal's unique constraint on MyId.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String Name;
    private String StoreId;
    /**
     * Kept separate from Passwords, with its own getter and setter.
     */
    private String OperationPassword;
    private String UserName;
    private String Passwords;
    /**
     * Int flag with only a getter, so its value comes from whatever populates the row, such as a
     * database read.
     */
    private int IsAdmin;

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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getOperationPassword() {
        return OperationPassword;
    }

    public void setOperationPassword(String operationPassword) {
        OperationPassword = operationPassword;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPasswords() {
        return Passwords;
    }

    public void setPasswords(String passwords) {
        Passwords = passwords;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }
}
