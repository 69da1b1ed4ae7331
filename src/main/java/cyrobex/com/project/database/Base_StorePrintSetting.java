/*
 * LitePal-persisted print settings row, tied to a store by StoreId. It follows the same layout as
 * the other DBSupport tables: a transient local id, a unique MyId, and Status, Version, Operator,
 * Operation and DeviceId fields. The rest is a set of int settings named after printout elements,
 * plus Type and Print, each exposed through a getter and a setter. Nothing in this class checks or
 * limits the values these ints may take.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_StorePrintSetting extends DBSupport<Base_StorePrintSetting> implements Serializable {

    /**
     * Not written by Java serialization, so a deserialized setting has id 0 and must be matched by
     * MyId.
     */
    protected transient int id;
    /**
     * LitePal's unique constraint makes MyId the lookup key when rows are matched or saved again.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private int Operator;
    private String Operation;
    private String DeviceId;
    /**
     * Every Print* int starts at 0 in a newly constructed object, the value any reader sees until
     * a setter or a database load changes it.
     */
    private int PrintContact;
    private int PrintStoreAddress;
    private int PrintBankMsg;
    private int PrintUnitPrice;
    private int PrintTotalPrice;
    private int PrintSize;
    private int PrintColor;
    private int PrintRealPay;
    private int PrintStoreQRCode;
    private int PrintOrderQrCode;
    /**
     * Has only a setter, so code outside this class cannot read the store link from an instance.
     */
    private String StoreId;
    /**
     * Type and Print are plain ints with getter and setter; this class gives their values no
     * meaning and keeps no rule between them and the Print* fields.
     */
    private int Type;
    private int Print;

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

    public long getVersion() {
        return Version;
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

    public int getPrintContact() {
        return PrintContact;
    }

    public void setPrintContact(int printContact) {
        PrintContact = printContact;
    }

    public int getPrintStoreAddress() {
        return PrintStoreAddress;
    }

    public void setPrintStoreAddress(int printStoreAddress) {
        PrintStoreAddress = printStoreAddress;
    }

    public int getPrintBankMsg() {
        return PrintBankMsg;
    }

    public void setPrintBankMsg(int printBankMsg) {
        PrintBankMsg = printBankMsg;
    }

    public int getPrintUnitPrice() {
        return PrintUnitPrice;
    }

    public void setPrintUnitPrice(int printUnitPrice) {
        PrintUnitPrice = printUnitPrice;
    }

    public int getPrintTotalPrice() {
        return PrintTotalPrice;
    }

    public void setPrintTotalPrice(int printTotalPrice) {
        PrintTotalPrice = printTotalPrice;
    }

    public int getPrintSize() {
        return PrintSize;
    }

    public void setPrintSize(int printSize) {
        PrintSize = printSize;
    }

    public int getPrintColor() {
        return PrintColor;
    }

    public void setPrintColor(int printColor) {
        PrintColor = printColor;
    }

    public int getPrintRealPay() {
        return PrintRealPay;
    }

    public void setPrintRealPay(int printRealPay) {
        PrintRealPay = printRealPay;
    }

    public int getPrintStoreQRCode() {
        return PrintStoreQRCode;
    }

    public void setPrintStoreQRCode(int printStoreQRCode) {
        PrintStoreQRCode = printStoreQRCode;
    }

    public int getPrintOrderQrCode() {
        return PrintOrderQrCode;
    }

    public void setPrintOrderQrCode(int printOrderQrCode) {
        PrintOrderQrCode = printOrderQrCode;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getPrint() {
        return Print;
    }

    public void setPrint(int print) {
        Print = print;
    }
}
