/*
 * Holds one order for display: the setters store raw values, while getTime, getOrderNum and
 * getDetailContent build labelled strings from them for the UI. getOrderNumber is the unlabelled
 * counterpart of getOrderNum, for code that needs the bare value. The pay type and order status
 * are kept as plain ints next to named constants, and no setter checks a value against those
 * constants.
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.utils.StringUtil;

public class OrderData {
    private long orderId;
    private int from;
    private long fromId;
    private String title;
    private String contentTitle;
    private String detail;
    private String time;
    private String imgUrl;
    private float price;
    private int pay_type;
    private String orderNum;
    private boolean isDelete;
    private String jiazhao_type;
    private int order_status;
    private boolean isQuxiao;
    private float totalPrice;

    /**
     * Named int codes kept apart from the fields. No method in this class compares pay_type or
     * order_status with them, so any matching happens in the caller.
     */
    public static final int PAYTYPE_DINJIN = 1;
    public static final int PAYTYPE_ALL = 2;
    public static final int PAYTYPE_OFFLINE = 3;
    public static final int PAYTYPE_LEFT = 4;

    public static final int STATUS_PAY = 1;
    public static final int STATUS_NOPAY = 2;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTime() {
        // Prepends a fixed Chinese label to the raw time. A null time is concatenated as the text
        // "null", so the result is never null.
        return "下单时间：" + time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOrderNum() {
        // This is the labelled form for display. For example, orderNum "A1" gives the label
        // followed by "A1" here, and just "A1" from getOrderNumber.
        return "订单号：" + orderNum;
    }

    public String getOrderNumber() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setJiazhao_type(String jiazhao_type) {
        this.jiazhao_type = jiazhao_type;
    }

    public String getDetailContent() {
        // Built from detail, then jiazhao_type in parentheses, then totalPrice rather than price.
        // For example, detail "X", jiazhao_type "C1" and totalPrice 100 give the label, then
        // "X(C1) ￥", then whatever StringUtil.floatStr makes of 100.
        return "详情：" + detail + "(" + jiazhao_type + ")" + " ￥" + StringUtil.floatStr(totalPrice);
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isQuxiao() {
        return isQuxiao;
    }

    public void setIsQuxiao(boolean isQuxiao) {
        this.isQuxiao = isQuxiao;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public String getJiazhao_type() {
        return jiazhao_type;
    }

    public int getOrder_status() {
        return order_status;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
}
