/*
 * Holds app-wide values in static fields that any class reads directly. The two arrays are fixed.
 * The other fields are plain mutable statics that the login parse overwrites in place. A read
 * before the first login gets the defaults written here, or zero and false for the number and flag
 * fields that have no initializer.
 */
package com.misanix.dingding.data;

/**
 * Values the server sends in the login's "configs" and "share" (JsonParse.parseUser), plus fixed
 * lists. The phone, URLs and share texts start at the server's values until the first login
 * replaces them.
 */
public class Constant {
	/**
	 * Six fixed amounts in ascending order; an index of six or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final float[] MONEY_CHARGE = {50, 100, 200, 300, 500, 1000};
	/**
	 * Chinese numerals one to ten, so index i gives the numeral for i + 1: NUM_CHINA[2] is 三. Only
	 * indexes 0 to 9 exist, so a count above ten cannot be written with it.
	 */
	public static final String[] NUM_CHINA = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/**
	 * Stays 0 until the server sets it, as rmb_time does, and isOpenJiaolian stays false until
	 * then.
	 */
	public static float dPrice;
	public static String ddTel = "027-88886666";
	public static boolean isOpenJiaolian;
	public static float rmb_time;

	public static String url_promise = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/promise";
	public static String url_flow = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/flow";
	public static String url_helpCenter = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/help";
	public static String url_couponHelp = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/couponhelp";
	public static String url_askCommit = "http://api.example/index.php?s=/addon/Android/Android/askCommit";
	public static String url_myTrainer = "http://api.example/index.php?s=/addon/Android/Android/myTrainer";
	public static String url_submitYuyue = "http://api.example/index.php?s=/addon/Android/Android/submitYuyue";
	public static String url_yuyueHis = "http://api.example/index.php?s=/addon/Android/Android/yuyueHistory";
	public static String url_jlYuyueHis = "http://api.example/index.php?s=/addon/Android/Android/yuyueHistoryInfo";
	public static String url_addNotice = "http://api.example/index.php?s=/addon/Android/Android/addNotice";
	public static String url_timeKeeper = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/timekeeper";
	public static String url_checkXuexi = "http://api.example/index.php?s=/addon/Android/Android/checkXuexi";
	public static String url_product = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/taocan";

	public static String share_title = "一起来学车";
	public static String share_content = "在线选驾校、约教练，学车更轻松。";
	public static String share_imgUrl = "http://api.example/Uploads/share.png";
	public static String share_url = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/promise";
}
