/*
 * Groups a trainer's info with two lists: booked study sessions and per-day slot states. Both
 * lists stay null until they are set. YuyueTimeData is what JsonWriter.commitTrainerTimeJson
 * serializes, sending each day's date and its morning and afternoon states.
 */
package com.misanix.dingding.data.entity;

import java.util.ArrayList;

/**
 * 预约的教练信息
 */
public class MyTrainerData {
	private TrainerInfoData data;
	private ArrayList<YuyueStudyData> yuyueStudys;
	private ArrayList<YuyueTimeData> yuyueTimes;
	
	public TrainerInfoData getData() {
		return data;
	}
	public void setData(TrainerInfoData data) {
		this.data = data;
	}
	public ArrayList<YuyueStudyData> getYuyueStudys() {
		return yuyueStudys;
	}
	public void setYuyueStudys(ArrayList<YuyueStudyData> yuyueStudys) {
		this.yuyueStudys = yuyueStudys;
	}
	public ArrayList<YuyueTimeData> getYuyueTimes() {
		return yuyueTimes;
	}
	public void setYuyueTimes(ArrayList<YuyueTimeData> yuyueTimes) {
		this.yuyueTimes = yuyueTimes;
	}
	/**
	 * One day of bookable time. stateAm and statePm are sent as "am" and "pm".
	 */
	public static class YuyueTimeData{
		private String date;
		private int stateAm;
		private int statePm;
		/**
		 * Not included in the booking JSON built by commitTrainerTimeJson.
		 */
		private long yuyueId;
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public int getStateAm() {
			return stateAm;
		}
		public void setStateAm(int am) {
			this.stateAm = am;
		}
		public int getStatePm() {
			return statePm;
		}
		public void setStatePm(int pm) {
			this.statePm = pm;
		}
		public long getYuyueId() {
			return yuyueId;
		}
		public void setYuyueId(long yuyueId) {
			this.yuyueId = yuyueId;
		}
		
		
	}
	
	/**
	 * One booked session, with isAm telling whether it falls in the morning or the afternoon.
	 */
	public static class YuyueStudyData{
		private String banxing;
		private String date;
		private boolean isAm;
		private String xuexi_type;
		private int status;
		public String getBanxing() {
			return banxing;
		}
		public void setBanxing(String banxing) {
			this.banxing = banxing;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public boolean isAm() {
			return isAm;
		}
		public void setIsAm(boolean isAm) {
			this.isAm = isAm;
		}
		public String getXuexi_type() {
			return xuexi_type;
		}
		public void setXuexi_type(String xuexi_type) {
			this.xuexi_type = xuexi_type;
		}
		
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		
	}
	
}
