/*
 * Converts JSON from the server into the app's entity objects through org.json's opt accessors, so
 * an absent key yields a default (0 for numbers, NaN for optDouble without a fallback, empty text
 * for strings) instead of an exception. The single-object parsers parseJxData, parseFieldData and
 * parseTrainerData are reused by the array parsers and by parseBestList, and parseCommentList
 * feeds the three detail parsers. parseUser and parseBestList write into the shared Data.user()
 * object, and parseUser also sets static Constant fields. parseOrderData reads the product list
 * that parseUser stores, so it can only fill an order's detail after parseUser has run.
 * Epoch-second timestamps are multiplied by 1000 before Date objects are built.
 */
package com.misanix.dingding.data;

import com.misanix.dingding.data.entity.BannerData;
import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.data.entity.CouponData;
import com.misanix.dingding.data.entity.FieldInfoData;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.data.entity.MessageData;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.data.entity.ProductData;
import com.misanix.dingding.data.entity.ProgressEventData;
import com.misanix.dingding.data.entity.RechargeData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; most parsers return null for a
 * null argument, while parseBestList returns the shared user instead.
 */
public class JsonParse {
	
	/**
	 * Maps one object to JxData from jx_ prefixed keys; jx_pic is stored as received, whereas the
	 * field and trainer parsers pass their image paths through StringUtil.imgUrl. A missing
	 * jx_price or coordinate becomes NaN because optDouble has no fallback here.
	 */
	public static JxData parseJxData(JSONObject obj) {
		JxData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new JxData();
		data.setId(obj.optLong("id"));
		data.setImageUrl(obj.optString("jx_pic"));
		data.setName(obj.optString("jx_name"));
		data.setPrice((float)obj.optDouble("jx_price"));
		data.setRenqi(obj.optString("jx_baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setTel(obj.optString("jx_tel"));
		// Slot 0 comes from jx_weidu and slot 1 from jx_jindu; every setLatlng call in this file
		// keeps that same weidu-then-jindu order.
		data.setLatlng(new double[]{obj.optDouble("jx_weidu"), obj.optDouble("jx_jindu")});
		data.setPlace(obj.optString("jx_address"));
		
		return data;
	}
	
	/**
	 * A null array gives null and an empty array gives an empty list.
	 */
	public static ArrayList<JxData> parseJxArr(JSONArray jsArr) {
		ArrayList<JxData> list = null;
		if (null == jsArr) {
			return null;
		}
		
		try {
			list = new ArrayList<JxData>();
			for (int i=0; i<jsArr.length(); i++) {
				// getJSONObject throws on an element that is not an object, and the catch then
				// discards the whole list, so one bad entry makes the method return null rather
				// than a partial list.
				JSONObject obj = jsArr.getJSONObject(i);
				JxData data = parseJxData(obj);
				list.add(data);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Unlike the other list parsers, an empty array also returns null, and elements that are not
	 * objects are skipped instead of failing the list, so the detail parsers may store a null
	 * comment list.
	 */
	public static ArrayList<CommentData> parseCommentList(JSONArray array) {
		ArrayList<CommentData> datas = null;
		if (null == array || array.length() == 0) {
			return null;
		}
		
		datas = new ArrayList<CommentData>();
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (null != obj) {
				CommentData data = new CommentData();
				data.setId(obj.optLong("id"));
				data.setName(obj.optString("nickname"));
				data.setZanCount(obj.optInt("dianzan_num"));
				data.setImgUrl(StringUtil.imgUrl(obj.optString("img_path")));
				SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// The server time is in seconds, so it is multiplied by 1000 for Date (90 becomes
				// 90000 ms); SimpleDateFormat renders it in the device's default time zone.
				data.setDate(form.format(new Date(obj.optLong("time")*1000)));
				
				data.setContent(obj.optString("content"));
				datas.add(data);
			}
		}
		
		return datas;
	}
	
	/**
	 * Detail form of parseJxData: it also reads the jx_jianjie text, the embedded coms list and
	 * coms_cnt, a count that is read on its own and not taken from the list size.
	 */
	public static JxInfoData parseJxInfoData(JSONObject obj) {
		JxInfoData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new JxInfoData();
		data.setTel(obj.optString("jx_tel"));
		// Address and place are both filled from jx_address.
		data.setAddress(obj.optString("jx_address"));
		data.setPlace(obj.optString("jx_address"));
		
		data.setId(obj.optLong("id"));
		data.setImageUrl(StringUtil.imgUrl(obj.optString("jx_pic")));
		data.setName(obj.optString("jx_name"));
		data.setPrice((float)obj.optDouble("jx_price"));
		data.setRenqi(obj.optString("jx_baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setLatlng(new double[]{obj.optDouble("jx_weidu"), obj.optDouble("jx_jindu")});
		data.setAbout(obj.optString("jx_jianjie"));
		data.setDianpins(parseCommentList(obj.optJSONArray("coms")));
		data.setDianpinCnt(obj.optInt("coms_cnt"));
		
		return data;
	}
	
	/**
	 * Fills the same JxData type as parseJxData but from unprefixed keys (name, price, img_path,
	 * mapweidu, mapjindu); parseBestList calls it for each element of its fields array.
	 */
	public static JxData parseFieldData(JSONObject obj) {
		JxData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new JxData();
		data.setId(obj.optLong("id"));
		data.setImageUrl(StringUtil.imgUrl(obj.optString("img_path")));
		data.setName(obj.optString("name"));
		data.setPrice((float)obj.optDouble("price"));
		data.setRenqi(obj.optString("baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setTel(obj.optString("tel"));
		data.setLatlng(new double[]{obj.optDouble("mapweidu"), obj.optDouble("mapjindu")});
		data.setPlace(obj.optString("address"));
				
		return data;
	}
	
	/**
	 * Same failure rule as parseJxArr: a non-object element turns the whole result into null.
	 */
	public static ArrayList<JxData> parseFieldArr(JSONArray jsArr) {
		ArrayList<JxData> list = null;
		if (null == jsArr) {
			return null;
		}
		
		try {
			list = new ArrayList<JxData>();
			for (int i=0; i<jsArr.length(); i++) {
				JSONObject obj = jsArr.getJSONObject(i);
				JxData data = parseFieldData(obj);
				list.add(data);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	public static FieldInfoData parseFieldInfoData(JSONObject obj) {
		FieldInfoData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new FieldInfoData();
		data.setTel(obj.optString("tel"));
		data.setAddress(obj.optString("address"));
		data.setPlace(obj.optString("address"));
		
		// images is stored as one string exactly as received.
		data.setImgUrls(obj.optString("images"));
		data.setHowTo(obj.optString("bus"));
		data.setGuimo(obj.optString("guimo"));
		data.setJiaolianCount(obj.optInt("jiao_lian_count"));
		
		data.setId(obj.optLong("id"));
		data.setImageUrl(StringUtil.imgUrl(obj.optString("img_path")));
		data.setName(obj.optString("name"));
		data.setPrice((float)obj.optDouble("price"));
		data.setRenqi(obj.optString("baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setLatlng(new double[]{obj.optDouble("mapweidu"), obj.optDouble("mapjindu")});
		data.setAbout(obj.optString("introd"));
		data.setDianpins(parseCommentList(obj.optJSONArray("coms")));
		data.setDianpinCnt(obj.optInt("coms_cnt"));
		
		return data;
	}
	
	
	/**
	 * Unlike the school and field parsers, coordinates fall back to 0 instead of NaN when absent,
	 * because optDouble is given an explicit default here.
	 */
	public static TrainerInfoData parseTrainerData(JSONObject obj) {
		TrainerInfoData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new TrainerInfoData();
		data.setId(obj.optLong("id"));
		data.setImageUrl(StringUtil.imgUrl(obj.optString("avatarurl")));
		data.setName(obj.optString("name"));
		data.setTel(obj.optString("tel"));
		data.setPrice((float)obj.optDouble("price"));
		data.setRenqi(obj.optString("baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setLatlng(new double[]{obj.optDouble("mapweidu", 0), obj.optDouble("mapjindu", 0)});
		data.setTeacherAge(obj.optInt("teacher_age"));
		data.setPlace(obj.optString("address"));
		data.setBanxing(obj.optString("banxing"));
		
		return data;
	}
	
	/**
	 * Same failure rule as parseJxArr: one non-object element makes the result null.
	 */
	public static ArrayList<TrainerInfoData> parseTrainerArr(JSONArray jsArr) {
		ArrayList<TrainerInfoData> list = null;
		if (null == jsArr) {
			return null;
		}
		
		try {
			list = new ArrayList<TrainerInfoData>();
			for (int i=0; i<jsArr.length(); i++) {
				JSONObject obj = jsArr.getJSONObject(i);
				TrainerInfoData data = parseTrainerData(obj);
				list.add(data);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Detail form of parseTrainerData that adds mmo as the about text, age, chexing and the
	 * embedded comments with their separate coms_cnt count.
	 */
	public static TrainerInfoData parseTrainerInfoData(JSONObject obj) {
		TrainerInfoData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new TrainerInfoData();
		data.setTel(obj.optString("tel"));
		data.setAddress(obj.optString("address"));
		data.setPlace(obj.optString("address"));
		
		data.setId(obj.optLong("id"));
		data.setImageUrl(StringUtil.imgUrl(obj.optString("avatarurl")));
		data.setName(obj.optString("name"));
		data.setPrice((float)obj.optDouble("price"));
		data.setRenqi(obj.optString("baoming_num"));
		data.setStar(obj.optString("rate"));
		data.setLatlng(new double[]{obj.optDouble("mapweidu", 0), obj.optDouble("mapjindu", 0)});
		data.setAbout(obj.optString("mmo"));
		data.setTeacherAge(obj.optInt("teacher_age"));
		data.setAge(obj.optInt("age"));
		data.setCarType(obj.optString("chexing"));
		data.setBanxing(obj.optString("banxing"));
		
		data.setDianpins(parseCommentList(obj.optJSONArray("coms")));
		data.setDianpinCnt(obj.optInt("coms_cnt"));
		
		return data;
	}
	

	/**
	 * Fills the shared Data.user() object in place and returns that same instance, so earlier
	 * holders of the reference see the new values. obj must be non-null, since it is dereferenced
	 * at once. After the scalar fields, nested sections are parsed in a fixed order inside one try
	 * block: configs, share, products, citys, banners, coupons.
	 */
	public static UserData parseUser(JSONObject obj) {
		String tmp = null;
		UserData data = Data.user();
		
		data.setPhone(obj.optString("phone"));
		data.setId(obj.optLong("id"));
		// Each optional string that arrives as the literal text "null" is turned into a Java null
		// before it is stored.
		tmp = obj.optString("name");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setName(tmp);
		tmp = obj.optString("img_path");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setImgUrl(StringUtil.imgUrl(tmp));
		tmp = obj.optString("sex");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setSex(tmp);
		tmp = obj.optString("email");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setEmail(tmp);
		tmp = obj.optString("qq");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setQq(tmp);
		tmp = obj.optString("birth");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setBirth(tmp);
		tmp = obj.optString("juzhu_address");
		if (tmp.equals("null")) {
			tmp = null;
		}
		data.setAddress(tmp);
		// tmp keeps the type value until setCarType below; the lines in between do not touch tmp,
		// so adding another tmp read there would change the stored car type.
		tmp = obj.optString("type");
		if (tmp.equals("null")) {
			tmp = null;
		}
		
		data.setMyJiaolianId(obj.optLong("jiaolianid"));
		data.setNoReadMsgCount(obj.optInt("noread"));
		data.setCarType(tmp);
		data.setStatus(obj.optInt("status"));
		// banxing is read as a long and narrowed to int for the product id; a missing key gives 0.
		data.setProductId((int)obj.optLong("banxing", 0));
		data.setLeftMoney((float)obj.optDouble("rmb", 0));
		data.setAll_sec(obj.optInt("all_sec", 0));
		data.setLeft_sec(obj.optInt("left_sec", 0));
		SimpleDateFormat tmpfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// reg_time is in seconds, so it is scaled by 1000 to milliseconds before formatting.
		data.setrTime(tmpfmt.format(new Date(obj.optLong("reg_time")*1000)));
		
		// The nickname copies the already cleaned name, so it is null when name was "null".
		data.setNikeName(data.getName());
		try {
			// configs arrives as a string that holds JSON. If the key is missing, optString yields
			// empty text, the constructor throws, and the catch at the end skips every later
			// section, leaving the previous share values, products, cities, banners and coupons in
			// place.
			JSONObject configs = new JSONObject(obj.optString("configs"));
			if (null != configs) {
				// These lines overwrite static Constant fields shared across the app; a missing
				// DINGJIN or RMB_TIME becomes NaN.
				Constant.dPrice = (float)configs.optDouble("DINGJIN");
				Constant.ddTel = configs.optString("TEL");
				Constant.isOpenJiaolian = (configs.optInt("IS_OPEN_JIAOLIAN")>0);
				Constant.url_promise = configs.optString("URL_PROMISE");
				Constant.url_flow = configs.optString("URL_FLOW");
				Constant.url_helpCenter = configs.optString("URL_HELPCENTER");
				Constant.url_couponHelp = configs.optString("URL_COUPONHELP");
				Constant.url_askCommit = configs.optString("BAOMING_ZIXUN");
				Constant.rmb_time = (float)configs.optDouble("RMB_TIME");
				
				Constant.url_myTrainer = configs.optString("MY_JIAOLIAN");
				Constant.url_submitYuyue = configs.optString("SUBMIT_YUYUE");
				Constant.url_yuyueHis = configs.optString("YUYUE_HISTORY");
				Constant.url_jlYuyueHis = configs.optString("YUYUE_HISTORY_INFO");
				Constant.url_addNotice = configs.optString("ADD_NOTICE");
				Constant.url_timeKeeper = configs.optString("TIMEKEEPER");
				Constant.url_checkXuexi = configs.optString("CHECK_XUEXI");
				Constant.url_product = configs.optString("TAOCAN");
			}
			
			// share is a real nested object, so optJSONObject returns null when it is absent and
			// the block is skipped without an exception.
			JSONObject share = obj.optJSONObject("share");
			if (null != share) {
				Constant.share_title = share.optString("title");
				Constant.share_content = share.optString("remark");
				Constant.share_imgUrl = share.optString("img_url");
				Constant.share_url = share.optString("url");
			}
			
			// products is also a JSON string; a missing key throws here and aborts the remaining
			// sections, while a present array replaces the whole product list.
			JSONArray products = new JSONArray(obj.optString("products"));
			if (null != products) {
				data.getProducts().clear();
				
				for (int i=0; i<products.length(); i++) {
					JSONObject productObj = products.optJSONObject(i);
					if (null != productObj) {
						ProductData product = new ProductData();
						product.setId(productObj.optInt("id"));
						product.setTitle(productObj.optString("title"));
						product.setOldPrice((float)productObj.optDouble("yuanjia"));
						product.setPrice((float)productObj.optDouble("price"));
						product.setLimit(productObj.optInt("num"));
						product.setAbout(productObj.optString("mark"));
						product.setBanxing(productObj.optString("banxing"));
						// isWelc is true only when statue equals 1.
						product.setIsWelc(productObj.optInt("statue") == 1);
						
						data.getProducts().add(product);
					}
				}
			}
			
			JSONObject objCity = obj.optJSONObject("citys");
			if (null != objCity) {
				JSONArray finishs = objCity.optJSONArray("finishs");
				// Both city lists are cleared whenever citys is present, even if their own array
				// is absent, so a missing finishs or wills leaves that list empty.
				Data.user().getFinishs().clear();
				for (int i=0; finishs != null && i<finishs.length(); i++) {
					Data.user().getFinishs().add(finishs.optString(i));
				}
				
				JSONArray wills = objCity.optJSONArray("wills");
				Data.user().getWills().clear();
				for (int i=0; wills != null && i<wills.length(); i++) {
					Data.user().getWills().add(wills.optString(i));
				}
			}
			
			JSONArray arrBanners = obj.optJSONArray("banners");
			if (null != arrBanners) {
				// Banners are replaced only when the banners array is present; otherwise the old
				// list stays.
				Data.user().getBanners().clear();
				
				for (int i=0; i<arrBanners.length(); i++) {
					JSONObject bannerObj = arrBanners.optJSONObject(i);
					if (null != bannerObj) {
						BannerData banner = new BannerData();
						banner.setId(bannerObj.optLong("id"));
						banner.setTitle(bannerObj.optString("title"));
						banner.setImgUrl(StringUtil.imgUrl(bannerObj.optString("img_url")));
						banner.setLink(bannerObj.optString("url"));
						
						Data.user().getBanners().add(banner);
					}
				}
			}
			
			JSONArray arrCoupons = obj.optJSONArray("coupons");
			if (null != arrCoupons) {
				Data.user().getCoupons().clear();
				
				for (int i=0; i<arrCoupons.length(); i++) {
					JSONObject couponObj = arrCoupons.optJSONObject(i);
					if (null != couponObj) {
						CouponData coupon = new CouponData();
						coupon.setId(couponObj.optLong("id"));
						coupon.setTemp_id(couponObj.optLong("youhuiquan_id"));
						coupon.setTitle(couponObj.optString("title"));
						coupon.setJianjie(couponObj.optString("remark"));
						coupon.setPrice((float)couponObj.optDouble("jin_e"));
						coupon.setUse_product(couponObj.optString("banxing"));
						// starttime and endtime go to StringUtil.dateStr as received, without the
						// 1000 scaling this file applies where it builds a Date itself.
						coupon.setStartTime(StringUtil.dateStr(couponObj.optLong("starttime")));
						coupon.setEnd_time(StringUtil.dateStr(couponObj.optLong("endtime")));
						
						Data.user().getCoupons().add(coupon);
					}
				}
			}
		
		} catch (JSONException e) {
			// A failure in any section stops parsing there, but the partly updated user is still
			// returned.
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static OrderData parseOrderData(JSONObject obj) {
		OrderData data = null;
		if (null == obj) {
			return null;
		}
		
		data = new OrderData();
		data.setOrderId(obj.optInt("id"));
		int tmp = obj.optInt("jiaxiao_id");
		// The three id checks run in order, and a later positive id overwrites an earlier one, so
		// jiaolian wins over changdi, which wins over jiaxiao. For example, jiaxiao_id 5 with
		// jiaolian_id 9 gives from 2 and fromId 9. If none is positive, from and fromId keep
		// OrderData's defaults.
		if (tmp > 0) {
			data.setFrom(0);
			data.setFromId(tmp);
		}
		tmp = obj.optInt("changdi_id");
		if (tmp > 0) {
			data.setFrom(1);
			data.setFromId(tmp);
		}
		tmp = obj.optInt("jiaolian_id");
		if (tmp > 0) {
			data.setFrom(2);
			data.setFromId(tmp);
		}
		data.setTitle(obj.optString("title"));
		data.setImgUrl(StringUtil.imgUrl(obj.optString("pic")));
		data.setContentTitle(obj.optString("xuexi_type"));
		// Detail comes from the product list that parseUser loaded into Data.user(); before that
		// load, or for a title with no matching product, detail is left unset.
		ProductData pro = Data.user().productByTitle(data.getContentTitle());
		if (null != pro) {
			data.setDetail(pro.getBanxing());
		}
		SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		data.setTime(fmt.format(new Date(obj.optLong("time")*1000)));
		data.setOrder_status(obj.optInt("order_status"));
		data.setTotalPrice((float)obj.optDouble("order_total"));
		data.setPay_type(obj.optInt("pay_type"));
		data.setPrice((float)obj.optDouble("rmb"));
		
		data.setOrderNum(obj.optString("order_num"));
		data.setJiazhao_type(obj.optString("jiazhao_type"));
		// isDelete is true exactly when is_delete is 0; isQuxiao is true only when is_quxiao is 1.
		data.setIsDelete(obj.optInt("is_delete") == 0);
		data.setIsQuxiao(obj.optInt("is_quxiao")==1);
		
		return data;
	}
	
	/**
	 * Same failure rule as parseJxArr: any non-object element makes the whole result null.
	 */
	public static ArrayList<OrderData> parseOrderList(JSONArray array) {
		ArrayList<OrderData> list = null;
		if (null == array) {
			return null;
		}
		
		try {
			list = new ArrayList<OrderData>();
			for (int i=0; i<array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				OrderData data = parseOrderData(obj);
				list.add(data);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * For a null obj the shared user is returned unchanged. Otherwise the fields and trainers
	 * lists are each cleared and refilled, but only when their array is present.
	 */
	public static UserData parseBestList(JSONObject obj) {
		UserData user = null;
		if (null == obj) {
			user = Data.user();
			
		} else {
			
			user = Data.user();
			JSONArray arr = obj.optJSONArray("fields");
			if (null != arr) {
				ArrayList<JxData> fields = user.getFields();
				fields.clear();
				for (int i=0; i<arr.length(); i++) {
					JSONObject objchild = arr.optJSONObject(i);
					// optJSONObject gives null for a non-object element, parseFieldData then
					// returns null, and that null is still added to the list; the trainers loop
					// below behaves the same way.
					JxData data = parseFieldData(objchild);
					fields.add(data);
				}
			}
			
			arr = obj.optJSONArray("trainers");
			if (null != arr) {
				ArrayList<TrainerInfoData> trainers = user.getTrainers();
				trainers.clear();
				for (int i=0; i<arr.length(); i++) {
					JSONObject objchild = arr.optJSONObject(i);
					TrainerInfoData data = parseTrainerData(objchild);
					trainers.add(data);
				}
			}
		}
		
		return user;
	}
	
	public static ArrayList<ProgressEventData> parseEventsList(JSONArray array) {
		ArrayList<ProgressEventData> datas = null;
		if (null == array) {
			return null;
		}
		
		datas = new ArrayList<ProgressEventData>();
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (null != obj) {
				ProgressEventData data = new ProgressEventData();
				data.setEventId(obj.optInt("id"));
				data.setTitle(obj.optString("title"));
				
				Date date = new Date(obj.optLong("time")*1000);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);				
				// Calendar.MONTH is zero-based, hence the +1; an event on the 7th day of the third
				// month gives "3月7日". The year is stored separately because the text omits it.
				String time = String.format("%d月%d日", calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
				data.setTime(time);
				data.setYear(calendar.get(Calendar.YEAR));
				
				// content is a string holding a JSON array of objects with k and v keys; the
				// empty-text check avoids a JSONException from parsing "".
				String arrjson = obj.optString("content");
				if (null != arrjson && !arrjson.equals("")) {
					try {
						JSONArray arr = new JSONArray(arrjson);
						for (int j=0; j<arr.length(); j++) {
							JSONObject cobj = arr.getJSONObject(j);
							data.getContents().put(cobj.optString("k"), cobj.optString("v"));
						}
						// setContent runs only after every pair has been read; a malformed element
						// skips it, but the event is still added with the pairs read before the
						// failure.
						data.setContent();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				datas.add(data);
			}
		}
		
		return datas;
	}
	
	public static ArrayList<MessageData> parseMsgsList(JSONArray array) {
		ArrayList<MessageData> messages = null;
		if (null == array) {
			return null;
		}
		
		messages = new ArrayList<MessageData>();
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (null != obj) {
				MessageData data = new MessageData();
				data.setId(obj.optLong("id"));
				data.setTitle(obj.optString("title"));
				data.setContent(obj.optString("content"));
				// The message url is passed through StringUtil.imgUrl like the image paths
				// elsewhere; isRead is true only when isread equals 1.
				data.setUrl(StringUtil.imgUrl(obj.optString("url")));
				data.setIsRead((obj.optInt("isread")==1));
				data.setTime(StringUtil.timeStr(obj.optLong("time")));
			
				messages.add(data);
			}
		}
		
		return messages;
	}
	
	public static ArrayList<YuyueData> parseYuyueHisList(JSONArray array) {
		ArrayList<YuyueData> yuyues = null;
		if (null == array) {
			return null;
		}
		
		yuyues = new ArrayList<YuyueData>();
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (null != obj) {
				YuyueData data = new YuyueData();
				// Every field has an explicit fallback: ids and status become 0, text fields
				// become null when the key is absent, and rmb becomes "0". is_notice counts as set
				// only when it equals 1.
				data.setYuyueId(obj.optLong("id", 0));
				data.setJiaolianId(obj.optLong("jiaolianid", 0));
				data.setName(obj.optString("jiaolian_name", null));
				data.setAddress(obj.optString("jiaolian_address", null));
				data.setImg(StringUtil.imgUrl(obj.optString("jiaolian_img", null)));
				data.setDate(obj.optString("xuexi_date", null));
				data.setTime(obj.optString("xuexi_time", null));
				data.setType(obj.optString("xuexi_type", null));
				data.setKemu(obj.optString("xuexi_kemu", null));
				data.setPhone(obj.optString("jiaolian_phone", null));
				data.setStatus(obj.optInt("status", 0));
				data.setRmb(obj.optString("rmb", "0"));
				data.setIsNotice((obj.optInt("is_notice", 0)==1));
			
				yuyues.add(data);
			}
		}
		
		return yuyues;
	}
	
	public static ArrayList<RechargeData> parseRechargeHisList(JSONArray array) {
		ArrayList<RechargeData> recharges = null;
		if (null == array) {
			return null;
		}
		
		recharges = new ArrayList<RechargeData>();
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (null != obj) {
				RechargeData data = new RechargeData();
				data.setRechargeId(obj.optLong("id", 0));
				data.setOrder_num(obj.optString("order_num", null));
				data.setRmb((float)obj.optDouble("rmb", 0));
				// A missing time reaches StringUtil.timeStr as 0, and a missing rmb is stored as 0
				// instead of NaN.
				data.setDate(StringUtil.timeStr(obj.optLong("time", 0)));
				
				recharges.add(data);
			}
		}
		
		return recharges;
	}

}
