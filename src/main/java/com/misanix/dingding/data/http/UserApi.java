/*
 * Wraps each user-related server call as a static method that checks connectivity, builds a string
 * parameter map, optionally shows a loading overlay, sends the request through the shared client
 * from Data.http() and reports back through a listener with an integer result code. When there is
 * no network, code 100 is reported at once and nothing is sent; transport failures become 101, and
 * parse problems or server rejections become 101 or the server's own code, depending on the
 * method. Some calls write into the shared Data.user() object (area list, image URL) before
 * notifying, so a listener that reads Data.user() sees the new values. Each response handler ends
 * by calling Loading.finish when isAnimate is set, so the overlay started before the request is
 * closed on both success and failure.
 */
package com.misanix.dingding.data.http;

import android.content.Context;
import android.util.Log;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.JsonParse;
import com.misanix.dingding.data.entity.ProgressEventData;
import com.misanix.dingding.ui.view.Loading;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关数据网络接口
 * 结果码：1 成功，100 无网络，101 请求失败
 */
public class UserApi {


    /**
     * 登录
     *
     * @param phone
     * @param isAnimate
     * @param listener
     */
    public static void login(final Context context, String phone, final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        // A null context skips the connectivity check and the toast, so the request is still sent;
        // only a non-null context that reports no network short-circuits here.
        if (context != null && !Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                // Code 100 is delivered synchronously, before login returns, and no request is
                // made.
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            // The overlay is shown only when a context exists; onSuccess repeats the same guard so
            // that start and finish stay paired.
            if (isAnimate && context != null) {
                Loading.start(context);
            }
            // Phone is the only parameter; the JSON handler turns an object body into the
            // JSONObject passed to onSuccess below.
            Data.http().get("http://api.example/index.php?s=/addon/Android/Android/login", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // getInt throws JSONException when code is missing or not numeric, and the
                        // catch below turns that into 101.
                        int code = response.getInt("code");
                        // Code 3 is passed through with no user, which gives the same outcome as
                        // the final else branch.
                        if (code == 3) {
                            if (listener != null) {
                                listener.onResult(code, null);
                            }
                        } else if (code == 1) {
                            // The listener receives Data.user(), not the value parseUser returns;
                            // parseUser runs first, so any shared-state update it makes is
                            // finished before Data.user() is read.
                            JsonParse.parseUser(response);
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(code, null);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body reports 101, the same code as a transport failure, so
                        // callers cannot tell the two apart.
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onResult(101, null);
                        }
                    }
                    // This runs after every branch above, including the catch, so the overlay
                    // closes for both valid and malformed bodies.
                    if (isAnimate && context != null) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    // Transport or HTTP errors always map to 101, whatever status code the library
                    // supplies.
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 注册
     *
     * @param phone
     * @param isAnimate
     * @param listener
     */
    public static void register(final Context context, String phone, final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        // From here on, each method passes context straight to the connectivity check, the toast
        // and the overlay, so callers must supply a non-null context.
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            // qudao is fixed to Android and openid comes from Common.getOpenId(), so callers
            // supply only the phone.
            hashMap.put("qudao", "Android");
            hashMap.put("openid", Common.getOpenId());
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().get("http://api.example/index.php?s=/addon/Android/Android/register", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        // Codes 2 and 1 both carry a parsed user. Code 2 is passed through
                        // unchanged so the caller can tell the two outcomes apart, while any other
                        // code gets null.
                        if (code == 2) {
                            if (listener != null) {
                                listener.onResult(code, JsonParse.parseUser(response));
                            }
                        } else if (code == 1) {
                            if (listener != null) {
                                // Here the listener gets parseUser's return value directly, unlike
                                // login, which hands over Data.user().
                                listener.onResult(1, JsonParse.parseUser(response));
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(code, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body without a numeric code reports 101, as in login.
                        if (listener != null) {
                            listener.onResult(101, null);
                        }
                    }
                    // The overlay is closed after whichever branch ran, the catch included.
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 提交姓名和手机号
     * @param name
     * @param phone
     * @param isAnimate
     * @param listener
     */
    public static void askCommit(final Context context, String name, String phone, final boolean isAnimate, final HttpHelper.UserResultListener listener){
        if(!Data.http().isNetworkConnected(context)){
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null){
                listener.onResult(100, null);
            }
        }else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("name", name);
            // openid here is the MD5 digest of a fixed string, not the value from
            // Common.getOpenId() that register sends.
            hashMap.put("openid", StringUtil.getMd5("android"));
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().get(Constant.url_askCommit, hashMap, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // This endpoint answers with a res string instead of a numeric code. Only
                        // an exact "success" counts, and it is mapped to 1 with the current
                        // Data.user(); any other value becomes 101.
                        String res = response.getString("res");
                        if (res.equals("success")) {
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                            // The success toast is shown even when no listener was given.
                            ViewUtils.showToast(context, R.string.ok_ask);
                        }else {
                            if (listener != null) {
                                listener.onResult(101, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    // As elsewhere, a failed request reports 101 and then closes the overlay.
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 获取城市的区域列表和最佳列表
     * @param city
     * @param isAnimate
     * @param listener
     */
    public static void areasAndBest(final Context context,String city,  final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        // A null city makes the call a no-op: no toast, no overlay, no request and no listener
        // callback.
        if (city != null) {
            if (!Data.http().isNetworkConnected(context)) {
                ViewUtils.showToast(context, R.string.error_network);
                if (listener != null) {
                    listener.onResult(100, null);
                }
            } else {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("city", city);
                if (isAnimate) {
                    Loading.start(context);
                }
                // A text handler is used and the body is parsed by hand below, so the raw string
                // is available before JSON conversion.
                Data.http().get("http://api.example/index.php?s=/addon/Android/Android/areasAndBest", hashMap, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(101, null);
                        }
                        if (isAnimate) {
                            Loading.finish(context);
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        Log.e("ttttt", String.valueOf(responseBody));
                        // A null body skips parsing and the listener callback, but the overlay is
                        // still closed at the end.
                        if (responseBody != null) {
                            try {
                                JSONObject response =  new JSONObject(responseBody);
                                if (response != null) {

                                    // getJSONArray throws when areas is missing, so a missing key
                                    // lands in the catch and reports 101 without touching the
                                    // shared list.
                                    JSONArray jsonArray = response.getJSONArray("areas");
                                    if (jsonArray != null) {
                                        // The shared area list is cleared and refilled in place,
                                        // so anything already holding a reference to it sees the
                                        // new contents, and the placeholder always sits at index
                                        // 0.
                                        Data.user().getAreas().clear();
                                        // 第一项为"请选择"提示
                                        Data.user().getAreas().add(context.getResources().getString(R.string.txt_select_1));
                                        // Server areas start at index 1. Example: areas ["A","B"]
                                        // leave the list as [placeholder, "A", "B"], size 3.
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            Data.user().getAreas().add(jsonArray.getString(j));
                                        }
                                    }
                                    // best is read after areas are rebuilt. If best is missing,
                                    // getJSONObject throws after the area list has already been
                                    // replaced, and the catch still reports 101.
                                    JSONObject bestObj  = response.getJSONObject("best");
                                    if (bestObj != null){
                                        JsonParse.parseBestList(bestObj);
                                    }
                                }
                                // Code 1 goes out with Data.user(), whose area list now holds the
                                // fresh values.
                                if (listener != null) {
                                    listener.onResult(1, Data.user());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onResult(101, null);
                                }
                            }
                        }
                        if (isAnimate) {
                            Loading.finish(context);
                        }
                    }
                });
            }
        }
    }

    /**
     * Field bag passed to commitUser. It has no setters or validation, so callers assign the
     * public fields directly and leave unused ones null or empty.
     */
    public static class Userinfo {
            public String phone;
            public String qq;
            public String nickname;
            public String birth;
            public String sex;
            public String address;
            public String email;
    }

    /**
     * 提交用户资料，只上传非空字段
     */
    public static void commitUser(final Context context, Userinfo info, final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        // A null info returns at once, with no toast, request or callback.
        if (info != null) {
            if (!Data.http().isNetworkConnected(context)) {
                ViewUtils.showToast(context, R.string.error_network);
                if (listener != null) {
                    listener.onResult(100, null);
                }
            } else {
                // Each field is added only when non-null and non-empty, so a Userinfo with all
                // fields unset sends a request with an empty parameter map.
                HashMap<String, String> stringHashMap = new HashMap<String, String>();
                if (info.phone != null && !info.phone.equals("")) {
                    stringHashMap.put("phone", info.phone);
                }
                if (info.qq != null && !info.qq.equals("")) {
                    stringHashMap.put("qq", info.qq);
                }
                if (info.email != null && !info.email.equals("")) {
                    stringHashMap.put("email", info.email);
                }
                if (info.address != null && !info.address.equals("")) {
                    // address is sent under the key juzhu_address; every other field uses its own
                    // name as the key.
                    stringHashMap.put("juzhu_address", info.address);
                }
                if (info.sex != null && !info.sex.equals("")) {
                    stringHashMap.put("sex", info.sex);
                }
                if (info.nickname != null && !info.nickname.equals("")) {
                    stringHashMap.put("nickname", info.nickname);
                }
                if (info.birth != null && !info.birth.equals("")) {
                    stringHashMap.put("birth", info.birth);
                }
                if (isAnimate) {
                    Loading.start(context);
                }
                Data.http().get("http://api.example/index.php?s=/addon/Android/Android/commitUser",stringHashMap, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 1 hands parseUser's return value to the listener, as register
                            // does; other codes pass through with null.
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onResult(1, JsonParse.parseUser(response));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResult(code, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The overlay is closed after the code check, whichever branch ran.
                        if (isAnimate) {
                            Loading.finish(context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        if (listener != null) {
                            listener.onResult(101, null);
                        }
                        if (isAnimate) {
                            Loading.finish(context);
                        }
                    }
                });
            }
        }
    }

    /**
     * 上传头像
     * @param phone
     * @param photo
     * @param isAnimate
     * @param listener
     */
    public static void uploadimg(final Context context, String phone , String photo,final boolean isAnimate,final HttpHelper.UserResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> stringHashMap = new HashMap<String, String>();
            // phone and photo are the only parameters, and this call goes through post rather than
            // get.
            stringHashMap.put("phone", phone);
            stringHashMap.put("photo", photo);
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post("http://api.example/index.php?s=/addon/Android/Android/uploadimg", stringHashMap, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 1) {
                            // getString throws when img_path is missing, so a code-1 body without
                            // it stores nothing on the user.
                            String imgStr = response.getString("img_path");
                            // The path goes through StringUtil.imgUrl before it is stored on the
                            // shared user, so the listener and later readers of Data.user() see
                            // the converted value.
                            Data.user().setImgUrl(StringUtil.imgUrl(imgStr));
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                        }else {
                            if (listener != null) {
                                listener.onResult(code, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    // Failure maps to 101 and then closes the overlay, as in the other calls.
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }




    /**
     * 获取事件列表
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void eventsList(final Context context, long userid, final boolean isAnimate, final HttpHelper.OnEventsListListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // The numeric id is sent as its decimal string, for example 42 becomes "42".
            hashMap.put("userid", String.valueOf(userid));
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().get("http://api.example/index.php?s=/addon/Android/Android/eventsList", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    // A null array sends no callback, but the overlay below is still closed.
                    if (response != null) {
                        if (listener != null) {
                            listener.onResult(1, JsonParse.parseEventsList(response));
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 提交事件
     * @param progressEventData
     * @param isAnimate
     * @param listener
     */
    public static void commitEvent(final Context context, ProgressEventData progressEventData, final boolean isAnimate, final HttpHelper.UserResultListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
             // userid is taken from the shared Data.user() rather than a parameter, so it is
             // whatever user is currently held in shared state; content is the event serialized by
             // toJsonContent.
             hashMap.put("userid", String.valueOf(Data.user().getId()));
             hashMap.put("title", progressEventData.getTitle());
             hashMap.put("content", progressEventData.toJsonContent());
            if (isAnimate) {
                // Start and finish are paired on isAnimate, as in every other call.
                Loading.start(context);
            }
            Data.http().get("http://api.example/index.php?s=/addon/Android/Android/eventsList", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    // Any non-null array counts as success. Its contents are not read, and the
                    // listener gets Data.user().
                    if (response != null) {
                        if (listener != null) {
                            listener.onResult(1, Data.user());
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }



    /**
     * 获取充值记录
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void rechargeHistory(final Context context, long userid, final boolean isAnimate, final HttpHelper.OnRechargeHisListListener listener){
        if(!Data.http().isNetworkConnected(context)){
            ViewUtils.showToast(context,R.string.error_network);
            if (listener != null){
                listener.onResult(100,null);
            }
        }else {
            HashMap<String,String> hashMap=new HashMap<>();
            // userid is the only parameter, sent by post.
            hashMap.put("userid", String.valueOf(userid));
            if (isAnimate){
                Loading.start(context);
            }
            Data.http().post("http://api.example/index.php?s=/addon/Android/Android/rechargeHis",hashMap,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    if (response != null){
                        if (listener != null){
                            // The array goes through parseRechargeHisList, and the parsed list is
                            // delivered with code 1.
                            listener.onResult(1,JsonParse.parseRechargeHisList(response));
                        }
                    }
                    if (isAnimate){
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if(listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate){
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 获取我的教练及推荐教练
     * @param userid
     * @param listener
     */
    public static void myTrainer( final Context context, long userid, int index, int count, final boolean isAnimate, final HttpHelper.OnMyTrainerListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                // This listener takes two payloads, so both are null on the no-network and failure
                // paths.
                listener.onResult(100, null, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", String.valueOf(userid));
            // index and count are sent unchanged as decimal strings; no range check is done here.
            hashMap.put("index", String.valueOf(index));
            hashMap.put("count", String.valueOf(count));
            // Coordinates are added only when getLatLng returns non-null, with element 0 sent as
            // lat and element 1 as lng. Without them the request carries only userid, index and
            // count.
            double[] latLng = Data.location().getLatLng();
            if (latLng != null) {
                hashMap.put("lat", String.valueOf(latLng[0]));
                hashMap.put("lng", String.valueOf(latLng[1]));
            }
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().get(Constant.url_myTrainer, hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        // optJSONObject and optJSONArray return null instead of throwing, so a
                        // missing key gives a null payload rather than an error.
                        JSONObject jiaoLianObj = response.optJSONObject("jiaolian");
                        if (listener != null) {
                            JSONArray tuijianArr = response.optJSONArray("tuijian");
                            // tuijianArr is parsed only when present, while jiaoLianObj is passed
                            // to parseTrainerInfoData even when it is null.
                            listener.onResult(1, JsonParse.parseTrainerInfoData(jiaoLianObj),
                                    tuijianArr == null ? null : JsonParse.parseTrainerArr(tuijianArr));
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 绑定教练
     * @param userid
     * @param jiaolianid
     * @param isAnimate
     * @param listener
     */
    public static void bindMyTrainer(final Context context, long userid, long jiaolianid, final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // This endpoint uses the keys user_id and jiaolian_id, with underscores, unlike the
            // userid key the other calls send.
            hashMap.put("user_id", String.valueOf(userid));
            hashMap.put("jiaolian_id", String.valueOf(jiaolianid));
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post("http://api.example/index.php?s=/addon/Api/Api/bangding_jiaolian", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        // optInt returns 0 when code is missing, so a missing code becomes 101.
                        // Any code other than 1 is collapsed to 101 instead of being passed
                        // through.
                        int code = response.optInt("code");
                        if (code == 1) {
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(101, null);
                            }
                        }
                    }

                    // This runs whether or not the response was null, so the overlay always closes
                    // on a success callback.
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 提交约课申请
     * @param userid
     * @param jiaolianid
     * @param date
     * @param time
     * @param type
     * @param kemu
     * @param isAnimate
     * @param listener
     */
    public static void commitYuyue(final Context context, long userid, long jiaolianid, String date, String time, String type, String kemu, final boolean isAnimate, final HttpHelper.UserResultListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("jiaolian_id", String.valueOf(jiaolianid));
            hashMap.put("date", date);
            hashMap.put("time", time);
            hashMap.put("type", type);
            // date, time, type and kemu are put exactly as given; no formatting is done here.
            hashMap.put("kemu", kemu);
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post(Constant.url_submitYuyue, hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        // With a default of 0, the test treats any positive code except 4 as a
                        // rejection. Example: code 2 gives the toast and 101; code 4, code 0, a
                        // negative code or no code at all gives 1.
                        int code = response.optInt("code",0);
                        if (code != 4 && code > 0){
                            if (listener != null) {
                                // The server's msg toast is inside the listener check, so with no
                                // listener nothing is shown.
                                ViewUtils.showToast(context,response.optString("msg"));
                                listener.onResult(101, null);
                            }
                        }else {
                            if (listener != null) {
                                // The success result carries the current Data.user() and nothing
                                // from the response.
                                listener.onResult(1, Data.user());
                            }
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override

                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 获取约课历史记录
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void yuyueHistory(final Context context, long userid, final boolean isAnimate, final HttpHelper.OnYuyueHisListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // userid is the only parameter; the endpoint comes from Constant.url_yuyueHis.
            hashMap.put("userid", String.valueOf(userid));
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post(Constant.url_yuyueHis, hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    if (response != null) {
                        if (listener != null) {
                            // The array goes through parseYuyueHisList; a null array sends no
                            // callback.
                            listener.onResult(1, JsonParse.parseYuyueHisList(response));
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 教练端获取约课历史记录
     * @param userid
     * @param jiaolianid
     * @param isAnimate
     * @param listener
     */
    public static void jlYuyueHistory(final Context context, long userid, long jiaolianid, final boolean isAnimate, final HttpHelper.OnYuyueHisListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", String.valueOf(userid));
            // Besides using its own endpoint constant, this call adds jiaolianid. Its response
            // goes through the same parseYuyueHisList as yuyueHistory.
            hashMap.put("jiaolianid", String.valueOf(jiaolianid));
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post(Constant.url_jlYuyueHis, hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    if (response != null) {
                        if (listener != null) {
                            // The listener gets the list with code 1, as in yuyueHistory.
                            listener.onResult(1, JsonParse.parseYuyueHisList(response));
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

    /**
     * 添加通知
     * @param userid
     * @param data_id
     * @param xuexi_date
     * @param isAnimate
     * @param listener
     */

    public static void addNotice(final Context context, long userid, long data_id, String xuexi_date, final boolean isAnimate, final HttpHelper.UserResultListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("data_id", String.valueOf(data_id));

            // String.valueOf on a null xuexi_date produces the text "null" rather than a null
            // value.
            hashMap.put("xuexi_date", String.valueOf(xuexi_date));
            // qudao is fixed to Android, as in register.
            hashMap.put("qudao", "Android");
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().post(Constant.url_addNotice, hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        // code is read as a string. optString also turns a numeric 1 into "1", so
                        // both JSON forms pass the check below.
                        String code = response.optString("code",null);
                        // With the literal on the left, a missing code (null from optString's
                        // default) simply fails the test and gives 101, with no
                        // NullPointerException.
                        if ("1".equals(code)) {
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                        }else {
                            if (listener != null) {
                                listener.onResult(101, null);
                            }
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override

                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }
    /**
     * 意见反馈
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void feedback(final Context context, long userid,String content,final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("content",content);
            // qudao is fixed to Android; userid and content are the caller's values.
            hashMap.put("qudao","Android");
            if (isAnimate) {
                Loading.start(context);
            }
            Data.http().get("http://api.example/index.php?s=/addon/Api/Api/yijianfankui", hashMap, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        // optInt defaults to 0, so a missing code reaches the listener as 0 rather
                        // than 101.
                        int code = response.optInt("code");
                        if (code == 1) {
                            if (listener != null) {
                                listener.onResult(1, Data.user());
                            }
                        } else {
                            if (listener != null) {
                                // Codes other than 1 pass through unchanged with a null user,
                                // unlike bindMyTrainer, which collapses them to 101.
                                listener.onResult(code, null);
                            }
                        }
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }

                @Override

                public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    // A failed request reports 101 and then closes the overlay.
                    if (listener != null) {
                        listener.onResult(101, null);
                    }
                    if (isAnimate) {
                        Loading.finish(context);
                    }
                }
            });
        }
    }

}
