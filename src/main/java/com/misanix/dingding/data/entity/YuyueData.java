/*
 * Holds one booking row as the booking-history jobs return it: trainer name, place, picture, date,
 * half-day, type, subject, phone, status, amount and a notice flag. Every field is set separately
 * and returned as stored.
 */
package com.misanix.dingding.data.entity;

/**
 * A booked lesson (预约) with a trainer. status: 1 waiting, 2 failed, 3 booked, 4 learning, 5 done.
 */
public class YuyueData {
	private long yuyueId;
	private long jiaolianId;
	private String name;
	private String address;
	private String img;
	private String date;
	private String time;
	private String type;
	private String kemu;
	private String phone;
	/**
	 * A new YuyueData has status 0, which is none of the five codes, until setStatus is called.
	 */
	private int status;
	/**
	 * Kept as a string and returned as stored, with no parsing to a number.
	 */
	private String rmb;
	/**
	 * Starts false until setIsNotice is called.
	 */
	private boolean isNotice;

	public YuyueData() {
	}

	public long getYuyueId() {
		return yuyueId;
	}

	public void setYuyueId(long yuyueId) {
		this.yuyueId = yuyueId;
	}

	/**
	 * Has a setter but no getter, so the trainer id can be written here but never read back from
	 * this class.
	 */
	public void setJiaolianId(long jiaolianId) {
		this.jiaolianId = jiaolianId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * "上午" or "下午".
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKemu() {
		return kemu;
	}

	public void setKemu(String kemu) {
		this.kemu = kemu;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public boolean isNotice() {
		return isNotice;
	}

	public void setIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
}
