/*
 * Holds the order's amounts and discount details as strings, with no parsing or arithmetic. The
 * four amount fields are public and have getters only, so they are filled by direct assignment.
 * The price and discount fields go through setters.
 */
package com.obdera.chinaacc.phone.shopping.model;

/**
 * 订单信息：原价、订单金额（折后）、现金账户与学习卡账户余额、还需支付的金额，以及折扣（类型、优惠券名、折扣率）。
 */
public class OrderInfo {

    public String orderMoney;
    public String needMoney;
    public String cashBalance;
    public String cardBalance;

    private String totalPrice;
    private String discountType;
    /**
     * Starts as an empty string rather than null, so it can be shown without a null check unless
     * setCouponName stores null.
     */
    private String couponName = "";
    private String discountRate;

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }
}
