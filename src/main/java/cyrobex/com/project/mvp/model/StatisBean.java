/*
 * Serializable set of per-store counters and money totals. Three int counts sit beside double
 * amounts grouped as sales, receivable, repayment and refund. Each group has an overall figure
 * plus a split by payment channel, using the Ali, Cash, Pos and Weixin suffixes. The class only
 * stores values: no method adds the channel parts up to the overall figure or checks that they
 * agree, so both must be filled from the same source.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

public class StatisBean implements Serializable {
    /**
     * StoreId is the only string field, so it is the only one that reads as null when unset.
     */
    private String StoreId;
    private int SalesCount;
    /**
     * CustomrCount uses this exact spelling in its field, getter and setter, so any name-based
     * mapping must match it exactly.
     */
    private int CustomrCount;
    private int OrderCount;
    /**
     * Overall sales figure, held apart from SalesAmountAli, SalesAmountCash, SalesAmountPos and
     * SalesAmountWeixin. For parts of 10, 20, 30 and 40 a consistent source would give 100, but
     * the class never checks this.
     */
    private double SalesAmount;
    private double RepaymentAmount;
    /**
     * The Pos part of repayment is named RepaymentPosAmount, not RepaymentAmountPos as the pattern
     * of the other channel splits would suggest.
     */
    private double RepaymentPosAmount;
    /**
     * Refund is split into Ali, Cash and Weixin parts only; there is no Pos refund field.
     */
    private double RefundAmount;
    /**
     * DebetAmount and CouponAmount each carry a single figure with no channel split.
     */
    private double DebetAmount;
    private double CouponAmount;
    /**
     * Overall receivable figure, stored beside the four parts ReceivableCash, ReceivableAli,
     * ReceivableWeixin and ReceivablePos.
     */
    private double Receivable;
    private double SalesAmountAli;// 销售支付宝
    private double SalesAmountCash;// 销售现金
    private double SalesAmountPos;// 销售POS刷卡
    private double SalesAmountWeixin;// 销售微信
    private double ReceivableCash;// 应收帐款现金
    private double ReceivableAli;// 应收帐款支付宝
    private double ReceivableWeixin;// 应收帐款微信
    private double ReceivablePos;// 应收帐款Pos刷卡
    /**
     * Three repayment channel parts follow. Together with RepaymentPosAmount they make four,
     * matching the sales and receivable splits.
     */
    private double RepaymentAmountCash;// 还款现金
    private double RepaymentAmountAli;// 还款支付宝
    private double RepaymentAmountWeixin;// 还款微信
    private double RefundAmountAli;// 退货支付宝
    private double RefundAmountCash;// 退货现金
    private double RefundAmountWeixin;// 退货微信

    /**
     * The getters and setters below are plain field accessors in alphabetical order. When a value
     * was never set, the double amounts read as 0.0 and the int counts as 0.
     */
    public double getCouponAmount() {
        return CouponAmount;
    }

    public int getCustomrCount() {
        return CustomrCount;
    }

    public double getDebetAmount() {
        return DebetAmount;
    }

    public int getOrderCount() {
        return OrderCount;
    }

    public double getReceivable() {
        return Receivable;
    }

    public double getReceivableAli() {
        return ReceivableAli;
    }

    public double getReceivableCash() {
        return ReceivableCash;
    }

    public double getReceivablePos() {
        return ReceivablePos;
    }

    public double getReceivableWeixin() {
        return ReceivableWeixin;
    }

    public double getRefundAmount() {
        return RefundAmount;
    }

    public double getRefundAmountAli() {
        return RefundAmountAli;
    }

    public double getRefundAmountCash() {
        return RefundAmountCash;
    }

    public double getRefundAmountWeixin() {
        return RefundAmountWeixin;
    }

    public double getRepaymentAmount() {
        return RepaymentAmount;
    }

    public double getRepaymentAmountAli() {
        return RepaymentAmountAli;
    }

    public double getRepaymentAmountCash() {
        return RepaymentAmountCash;
    }

    public double getRepaymentAmountWeixin() {
        return RepaymentAmountWeixin;
    }

    public double getRepaymentPosAmount() {
        return RepaymentPosAmount;
    }

    public double getSalesAmount() {
        return SalesAmount;
    }

    public double getSalesAmountAli() {
        return SalesAmountAli;
    }

    public double getSalesAmountCash() {
        return SalesAmountCash;
    }

    public double getSalesAmountPos() {
        return SalesAmountPos;
    }

    public double getSalesAmountWeixin() {
        return SalesAmountWeixin;
    }

    public int getSalesCount() {
        return SalesCount;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setCouponAmount(double couponAmount) {
        CouponAmount = couponAmount;
    }

    public void setCustomrCount(int customrCount) {
        CustomrCount = customrCount;
    }

    public void setDebetAmount(double debetAmount) {
        DebetAmount = debetAmount;
    }

    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }

    public void setReceivable(double receivable) {
        Receivable = receivable;
    }

    public void setReceivableAli(double receivableAli) {
        ReceivableAli = receivableAli;
    }

    public void setReceivableCash(double receivableCash) {
        ReceivableCash = receivableCash;
    }

    public void setReceivablePos(double receivablePos) {
        ReceivablePos = receivablePos;
    }

    public void setReceivableWeixin(double receivableWeixin) {
        ReceivableWeixin = receivableWeixin;
    }

    public void setRefundAmount(double refundAmount) {
        RefundAmount = refundAmount;
    }

    public void setRefundAmountAli(double refundAmountAli) {
        RefundAmountAli = refundAmountAli;
    }

    public void setRefundAmountCash(double refundAmountCash) {
        RefundAmountCash = refundAmountCash;
    }

    public void setRefundAmountWeixin(double refundAmountWeixin) {
        RefundAmountWeixin = refundAmountWeixin;
    }

    public void setRepaymentAmount(double repaymentAmount) {
        RepaymentAmount = repaymentAmount;
    }

    public void setRepaymentAmountAli(double repaymentAmountAli) {
        RepaymentAmountAli = repaymentAmountAli;
    }

    public void setRepaymentAmountCash(double repaymentAmountCash) {
        RepaymentAmountCash = repaymentAmountCash;
    }

    public void setRepaymentAmountWeixin(double repaymentAmountWeixin) {
        RepaymentAmountWeixin = repaymentAmountWeixin;
    }

    public void setRepaymentPosAmount(double repaymentPosAmount) {
        RepaymentPosAmount = repaymentPosAmount;
    }

    public void setSalesAmount(double salesAmount) {
        SalesAmount = salesAmount;
    }

    public void setSalesAmountAli(double salesAmountAli) {
        SalesAmountAli = salesAmountAli;
    }

    public void setSalesAmountCash(double salesAmountCash) {
        SalesAmountCash = salesAmountCash;
    }

    public void setSalesAmountPos(double salesAmountPos) {
        SalesAmountPos = salesAmountPos;
    }

    public void setSalesAmountWeixin(double salesAmountWeixin) {
        SalesAmountWeixin = salesAmountWeixin;
    }

    public void setSalesCount(int salesCount) {
        SalesCount = salesCount;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }
}
