/*
 * Holds one recharge record. getDate, getOrder_num and getRmbStr wrap the raw fields in labelled
 * display text with String.format, while getRmb keeps the numeric amount for calculations.
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.utils.StringUtil;

public class RechargeData {

    private long rechargeId;
    private String date;
    private String order_num;
    private float rmb;

    public String getDate() {
        return String.format("时间:%s", date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrder_num() {
        return String.format("订单号:%s", order_num);
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public long getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(long rechargeId) {
        this.rechargeId = rechargeId;
    }

    public float getRmb() {
        return rmb;
    }

    public void setRmb(float rmb) {
        this.rmb = rmb;
    }

    public String getRmbStr() {
        // The amount goes through StringUtil.floatStr before it is placed between the label and
        // the unit text.
        return String.format("充值:%s元", StringUtil.floatStr(rmb));
    }
}
