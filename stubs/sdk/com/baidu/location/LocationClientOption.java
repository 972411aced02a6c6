// Stand-in for the Baidu location SDK: the request options (held, not used by the stand-in device).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	public void setIsNeedAddress(boolean needAddress) {}
	public void setOpenGps(boolean openGps) {}
	public void setCoorType(String coorType) {}
	public void setScanSpan(int scanSpan) {}
	public void setLocationMode(LocationMode mode) {}
}
