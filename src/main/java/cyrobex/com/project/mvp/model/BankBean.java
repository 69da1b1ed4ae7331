/*
 * Serializable holder of three string values, Account, Bank and Name, with plain getters and
 * setters. Each field starts null, and nothing here checks or formats the values.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

public class BankBean implements Serializable {
    private String Account;
    private String Bank;
    private String Name;

    public String getAccount() {
        return Account;
    }

    public String getBank() {
        return Bank;
    }

    public String getName() {
        return Name;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public void setName(String name) {
        Name = name;
    }
}
