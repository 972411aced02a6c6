/*
 * Holds an order before submission, and toUri flattens it into a map of string request parameters.
 * Prices are formatted by StringUtil.floatStr, the openid comes from Common.getOpenId, and qudao
 * is always "Android". The from field chooses which of the three id keys carries fromId, while the
 * other two are sent as "0".
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;

import java.util.HashMap;

public class CommitOrderData {
	private long userId;
	private String name;
	private String phone;
	private String sex;
	private String car_type;
	private String product;
	/**
	 * Sent under the key "payt".
	 */
	private int pay_type;
	/**
	 * Sent as "rmb", while toal_price is sent as "order_total".
	 */
	private float order_price;
	private float toal_price;
	private int from;
	/**
	 * Has no getter and is read only by toUri.
	 */
	private long fromId;
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getCar_type() {
		return car_type;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public int getPay_type() {
		return pay_type;
	}
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}
	public float getOrder_price() {
		return order_price;
	}
	public void setOrder_price(float order_price) {
		this.order_price = order_price;
	}
	public float getToal_price() {
		return toal_price;
	}
	public void setToal_price(float toal_price) {
		this.toal_price = toal_price;
	}
	/**
	 * 0 驾校 1 场地 2 教练
	 */
	public int getFrom() {
		return from;
	}
	/**
	 * 0 驾校 1 场地 2 教练
	 */
	public void setFrom(int from) {
		this.from = from;
	}
	public void setFromId(long fromId) {
		this.fromId = fromId;
	}
	
	
	public HashMap<String,String> toUri(){
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("userid", String.valueOf(getUserId()));
		// String fields that were never set go into the map as null values.
		map.put("name", getName());
		map.put("phone", getPhone());
		map.put("sex", getSex());
		map.put("car", getCar_type());
		map.put("order_total", StringUtil.floatStr(getToal_price()));
		map.put("product", getProduct());
		map.put("payt", String.valueOf(getPay_type()));
		map.put("rmb", StringUtil.floatStr(getOrder_price()));
		map.put("openid", Common.getOpenId());
		map.put("qudao", "Android");
		String value;
		// Example: from=1 and fromId=42 give changdi_id "42", with jiaxiao_id and jiaolian_id "0".
		// A from value other than 0, 1 or 2 adds none of the three keys.
		if(from==0){
			value=String.valueOf(fromId);
			map.put("jiaxiao_id", value);
			map.put("jiaolian_id", "0");
			map.put("changdi_id", "0");
		}else if(from==1){
			value=String.valueOf(fromId);
			map.put("jiaxiao_id", "0");
			map.put("jiaolian_id", "0");
			map.put("changdi_id", value);
		}else if(from==2){
			value=String.valueOf(fromId);
			map.put("jiaxiao_id", "0");
			map.put("jiaolian_id", value);
			map.put("changdi_id", "0");
		}
		return map;
	}
	
}
