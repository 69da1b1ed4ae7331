/*
 * Pairs a key's code with the label shown on it; both are set once in the constructor and have no
 * setters.
 */
package cyrobex.com.project.mvp.model;

/**
 * 乱序数字键盘的按键（键码和显示文字）
 */
public class KeyModel {
    private int code;
    private String lable;

    public KeyModel(int code, String lable) {
        this.code = code;
        this.lable = lable;
    }

    public int getCode() {
        return code;
    }

    public String getLable() {
        return lable;
    }
}
