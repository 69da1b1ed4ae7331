/*
 * Mutable holder for one staff row: uid, name, phone, sales amount, sale count and status. Each
 * has a plain getter and setter that stores values as given, with no checks or defaults beyond
 * Java's zero and null.
 */
package cyrobex.com.project.mvp.model;

/**
 * 店员管理列表项（店员及其业绩）
 */
public class MemberManagerBean {
    private int uid;
    private String name;
    private String phone;
    /**
     * A double, so a sum such as 0.1 + 0.2 reads back as 0.30000000000000004.
     */
    private double salesAmount;
    private int saleCount;
    private int status;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public double getSalesAmount() {
        return salesAmount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public int getStatus() {
        return status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSalesAmount(double salesAmount) {
        this.salesAmount = salesAmount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
