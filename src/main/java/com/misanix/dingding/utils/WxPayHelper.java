/*
 * Runs an in-app WeChat Pay. create() registers the app with the WeChat API. startPay() then
 * builds a signed unified-order request and posts it as XML, and on a successful reply builds a
 * second signed PayReq from the returned prepay ID and hands it to the WeChat client. Both
 * signatures come from getSign(), which orders keys with bigerKeyAscii(), and both nonces come
 * from getRanStr(). A waiting dialog is shown before the network call and dismissed when the order
 * is rejected or the request reaches WeChat.
 */
package com.misanix.dingding.utils;

import android.app.Dialog;
import android.content.Context;

import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {
	private IWXAPI api;
	private Context context;

	/**
	 * Built lazily on the first payment and reused by later calls on this helper.
	 */
	private Dialog wating;

	public static WxPayHelper create(Context context){
		WxPayHelper wxPayHelper = new WxPayHelper();
		wxPayHelper.regToWx(context);
		return wxPayHelper;
	}

	public void regToWx(Context context){
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");			//注册AppId到微信
	}

	/**
	 *
	 * @param type 1为定金 2为全款 4余款 100充值
	 */
	public void startPay(final int type,String product,final String orderId,float money,CouponResult cr){
		if(!api.isWXAppInstalled()){				//判断是否安装的微信
			ViewUtils.showToast(context,"本应用采用微信支付哦，您的手机还未安装微信客户端，请您下载微信继续完成支付！");
		} else if (!api.isWXAppSupportAPI()){		//判断此客户端是否支持微信支付
			ViewUtils.showToast(context,"本应用采用微信支付哦，您的微信客户端暂不支持微信支付，请更新微信的版本后继续完成支付！");
		}else {
			if(wating == null){
				wating = ViewUtils.buildWating(context,null);
			}
			if(!wating.isShowing()){
				wating.show();
			}
			// Recorded before the network call, so it is set even if the order request later
			// fails.
			Data.user().setWxPayType(type);
			HashMap<String, String> pram = new HashMap<String, String>();
			pram.put("appid","YOUR_WX_APP_ID");							//应用ID
			pram.put("mch_id","YOUR_MCH_ID");							//商户号
			pram.put("nonce_str",getRanStr(32));						//32为随机字符串
			// A type matching none of the four leaves body unset, and getSign() then has no body
			// entry to include.
			if(type == OrderData.PAYTYPE_DINJIN){
				pram.put("body", "支付定金");
			} else if(type == OrderData.PAYTYPE_ALL){
				pram.put("body", "支付全款");
			} else if(type == OrderData.PAYTYPE_LEFT){
				pram.put("body", "支付余额");
			} else if(type == 100){
				pram.put("body", "充值");
			}
			pram.put("detail",product);
			pram.put("out_trade_no",orderId);							//商户订单号
			// Yuan to fen with the fraction cut off: 12.5 becomes 1250.
			pram.put("total_fee",String.valueOf((int)(money * 100)));	//总金额，微信的总金额按照小分单位即分
			pram.put("spbill_create_ip",getLocalIpAddress());			//本地IP
			pram.put("notify_url", type == 100 ? "http://dd.example/chongzhi_app_notify.php" : "http://dd.example/order_app_notify.php");
			pram.put("trade_type","APP");								//交易类型为APP支付
			// Order payments carry coupon IDs in attach, while a recharge (type 100) carries a
			// JSON object with the user ID.
			if(type != 100){
				if(cr != null){
					// Saved under the order ID so a later payment for the same order without a
					// CouponResult sends the same coupons; with nothing saved, "0" is sent.
					Data.save().saveString(orderId, cr.useCoupons);
					pram.put("attach", cr.useCoupons);							//自有的参数，可做为附加数据，本次为传递券的ID
				} else{
					String tmp = Data.save().getSaveString(orderId);
					if(tmp == null){
						tmp = "0";
					}
					pram.put("attach", tmp);							//自有的参数，可做为附加数据，本次为传递券的ID
				}
			} else{
				JSONObject jo = new JSONObject();
				try {
					jo.put("userid", Data.user().getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pram.put("attach", jo.toString());
			}
			// Signed last, over every field above; the sign entry is not yet in the map, so it is
			// not part of its own input.
			pram.put("sign",getSign(pram));								//获取签名
			String content = XmlUtil.createXML(pram);           		//将其以xml方式发送给微信，获取预付ID
			if(content != null){
				Data.http().postXml(context,"https://api.mch.weixin.qq.com/pay/unifiedorder", content, new TextHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if(responseString != null){
							// The reply is checked at two levels, return_code then result_code,
							// before prepay_id is used.
							HashMap<String, String> hashMap = XmlUtil.parserXML(responseString);//可以解析xml
							String code = hashMap.get("return_code");
							if(code != null && code.equals("SUCCESS")){
								if(hashMap.get("result_code").equals("SUCCESS")){
									String preid = hashMap.get("prepay_id");
									if(preid != null && !preid.equals("")){
										PayReq request = new PayReq();
										request.appId = "YOUR_WX_APP_ID";
										request.partnerId = "YOUR_MCH_ID";
										request.prepayId= preid;
										request.packageValue = "Sign=WXPay";
										request.nonceStr= getRanStr(32);
										// Unix time in seconds, so 1700000000123 ms becomes
										// "1700000000".
										request.timeStamp= String.valueOf(System.currentTimeMillis()/1000);
										// The client request is signed over just these six fields,
										// with keys spelled without underscores, separately from
										// the order signature.
										HashMap<String,String> pram = new HashMap<String,String>();
										pram.put("appid",request.appId);
										pram.put("partnerid",request.partnerId);
										pram.put("prepayid",request.prepayId);
										pram.put("package",request.packageValue);
										pram.put("timestamp",request.timeStamp);
										pram.put("noncestr",request.nonceStr);
										request.sign= getSign(pram);
										//请求发出后关闭等待框
										if(api.sendReq(request)){
											if(wating != null && wating.isShowing()){
												wating.dismiss();
											}
										}
									}
								} else{
									if(wating != null && wating.isShowing()){
										wating.dismiss();
									}
									ViewUtils.showToast(context, "订单错误，请取消订单后重新预约报名！");
								}
							}
						}
					}
				});
			}
		}
	}

	public static class CouponResult{
		public String useCoupons;
		public float useMoney;

		public CouponResult(){}
	}

	public String getLocalIpAddress(){
	    return "127.0.0.1";
	}

	/**
	 * Returns cnt characters, each drawn from the 36 symbols 0-9 and A-Z.
	 */
	public String getRanStr(int cnt){
		StringBuffer alphabet = new StringBuffer();
		for(int i = 0;i <= 9;i ++){
			alphabet.append(i);
		}
		for(int i = 0x41;i <= 0x5A;i ++){
			char c = (char)i;
			alphabet.append(c);
		}
		String chars = alphabet.toString();
		int length = chars.length();
		StringBuffer str = new StringBuffer();
		for(int i = 0;i < cnt;i ++){
			// Math.random() is below 1, so the index always falls between 0 and 35.
			int in = (int)(Math.random() * length);
			char c = chars.charAt(in);
			str.append(c);
		}
		return str.toString();
	}

	/**
	 * Joins key=value pairs with & in ascending key order, skipping null values, appends the API
	 * key, and returns the uppercased result of StringUtil.getMd5. Example: {b=2, a=1} is signed
	 * as "a=1&b=2&key=" followed by the API key.
	 */
	public String getSign(HashMap<String,String> map){
		Iterator<Map.Entry<String,String>> iter = map.entrySet().iterator();
		ArrayList<String> keys = new ArrayList<String>();
		while(iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();
			String key = entry.getKey();
			int i = 0;
			// Insertion sort: each key goes before the first key already placed that compares
			// larger, keeping the list ascending.
			for(;i < keys.size();i ++){
				String sortedKey = keys.get(i);
				if(bigerKeyAscii(sortedKey,key)){
					keys.add(i,key);
					break;
				}
			}
			// Reached when no larger key was found, including when the list is empty, so the key
			// goes at the end.
			if(i == keys.size()){
				keys.add(key);
			}
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < keys.size();i ++){
			String key = keys.get(i);
			String value = map.get(key);
			if(value != null){
				sb.append(key).append("=").append(value).append("&");
			}
		}
		// Removes the trailing & before adding the key part; an empty map gets no key part at all.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
			sb.append("&key=YOUR_WX_API_KEY");
		}
		String temp = sb.toString();
		return StringUtil.getMd5(temp).toUpperCase();
	}

	//按ASCII比较，key1大于key2时返回true
	public boolean bigerKeyAscii(String key1,String key2){
		// Compares character by character, and when one key is a prefix of the other the longer
		// one is larger. For "ab" and "a" the first chars tie, then length 2 > 1 gives true; equal
		// keys give false.
		int i = 0;
		int len2 = key2.length();
		int len1 = key1.length();
		while(i < len1){
			if(len2 > i){
				if(key1.charAt(i) > key2.charAt(i)){
					return true;
				} else if(key1.charAt(i) < key2.charAt(i)){
					return false;
				}
			}
			i ++;
		}
		if(len1 > len2){
			return true;
		} else{
			return false;
		}
	}
}
