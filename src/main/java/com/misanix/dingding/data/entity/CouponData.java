/*
 * Coupon entity that also builds its own display text. use_product holds product ids as text,
 * either one id or a comma-separated list. getCondiAndTime turns those ids into product names
 * through Data.user() and then appends the validity period from qixian. createTest returns a
 * coupon filled with fixed sample values.
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.data.Data;

public class CouponData {
	private long id;
	private String startTime;
	private String end_time;
	private String title;
	private String jianjie;
	private float price;
	private String use_product;
	private long temp_id;
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getUse_product() {
		return use_product;
	}
	public void setUse_product(String use_product) {
		this.use_product = use_product;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getJianjie() {
		return jianjie;
	}
	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}
	public String getTitle() {
		return title;
	}
	public long getTemp_id() {
		return temp_id;
	}
	public void setTemp_id(long temp_id) {
		this.temp_id = temp_id;
	}
	
	public boolean isJianjie(){
		// The literal string "null" counts as no description, the same as null or empty.
		return jianjie!=null&&!jianjie.equals("")&&!jianjie.equals("null");
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Checks with a substring search on the raw use_product text. Null or empty text never
	 * matches.
	 */
	public boolean isIncludeProduct(int p){
		if(use_product!=null&&!use_product.equals("")&&use_product.indexOf(String.valueOf(p))!=-1)
			return true;
		return false;
	}
	
	public String qixian(){
		StringBuilder sb = new StringBuilder();
		sb.append("使用期限：");
		sb.append(startTime).append("至").append(end_time);
		return sb.toString();
	}
	
	public String getCondiAndTime(){
		StringBuilder sb=new StringBuilder();
		if(use_product!=null&&!use_product.equals("")){
			if(use_product.indexOf(",")!=-1){
				String[] ps=use_product.split(",");
				// The condition line is added only when the id list is no longer than the user's
				// product list. For "1,2,3" with 2 products, only the validity text is returned.
				if(ps.length<=Data.user().getProducts().size()){
					sb.append("使用条件：");
					for(int i=0;i<ps.length;i++){
						// Each entry must parse as an integer, or parseInt throws
						// NumberFormatException.
						int productId=Integer.parseInt(ps[i]);
						ProductData data=Data.user().productById(productId);
						sb.append(data.getBanxing()).append("、") ;
					}
					// Removes the trailing "、" left after the last product name.
					sb.deleteCharAt(sb.length()-1);
					sb.append("(线上支付全款)\n");
				}
			}else{
				sb.append("使用条件：");
				int productId=Integer.parseInt(use_product);
				ProductData data=Data.user().productById(productId);
				sb.append(data.getBanxing()).append("(线上支付全款)\n");
			}
		}
		sb.append(qixian());
		return sb.toString();
	}
	
	public static CouponData createTest(long id){
		CouponData data=new CouponData();
		data.setTitle("优惠券红包");
		data.setJianjie("红包说明");
		data.setPrice(200);
		data.setUse_product("1,2,3");
		data.setStartTime("2015-10-12");
		data.setEnd_time("2016-10-21");
		data.setId(id);
		return data;
	}

	
	
}
