/*
 * Submits an order, lists a user's orders and cancels an order, all through Data.http().get with
 * anonymous JSON handlers. The submit and cancel replies are JSON objects whose "code" field
 * selects which result reaches the listener. The list reply is a bare array. The submit call shows
 * a toast when offline and tolerates a null listener. The list and cancel calls skip the toast and
 * call the listener directly, so they need a non-null listener. Code 101 is reported on failure
 * throughout.
 */
package com.misanix.dingding.data.http;

import android.content.Context;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.JsonParse;
import com.misanix.dingding.data.entity.CommitOrderData;
import com.misanix.dingding.ui.view.Loading;
import com.misanix.dingding.ui.view.ViewUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Api for Order manager
 *
 */
public class OrderApi {

    /**
     * Submits an order. Every request parameter comes from data.toUri(), which is passed where the
     * other calls pass a map.
     */
    public static void cmtOrder(final Context context, CommitOrderData data, final boolean isAnimate, final HttpHelper.OrderResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }

        if (isAnimate) {
            Loading.start(context);
        }
        
        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/cmtOrder", data.toUri(), new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // getInt throws JSONException when "code" is missing or not numeric. The catch
                    // only logs it, so the listener is not called in that case.
                    int code = response.getInt("code");
                    // Only codes 1, 3 and 6 reach the listener, and only code 1 carries parsed
                    // order data. Any other value, for example 2, produces no callback, though the
                    // indicator is still finished.
                    if (code == 1) {
                        if (listener != null) {
                            listener.onResult(1, JsonParse.parseOrderData(response));
                        }
                    }else if (code == 3) {
                        if (listener != null) {
                            listener.onResult(3, null);
                        }
                    }else if (code == 6) {
                        if (listener != null) {
                            listener.onResult(6, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This step sits after the try/catch, so a malformed reply still finishes the
                // indicator.
                if (isAnimate) {
                    Loading.finish(context);
                }
            }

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
    
    /**
     * 获取订单列表
     * @param context
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void orderList(final Context context, long userid, final boolean isAnimate, final HttpHelper.OrderListResultListener listener) {
        // The offline path reports 100 without a toast, and listener must not be null here.
        if (!Data.http().isNetworkConnected(context)) {
            listener.onResult(100, null);
            return;
        }
        
        if (isAnimate) {
            Loading.start(context);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // userid is the only parameter. The reply is expected to be a JSON array of orders.
        params.put("userid", String.valueOf(userid));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/orderList", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONArray response) {
                // The parsed list is reported as code 1 with no null check on the array.
                listener.onResult(1, JsonParse.parseOrderList(response));
                if (isAnimate) {
                    Loading.finish(context);
                }
            }

            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                listener.onResult(101, null);
                if (isAnimate) {
                    Loading.finish(context);
                }
            }
        });
    }
    /**
     * Cancels orderId for userId and receives the user's order list in the reply. Both code 1 and
     * code 4 deliver that list, parsed the same way as in orderList.
     */
    public static void cancelOrder(final Context context, long userId, long orderId, final boolean isAnimate, final HttpHelper.OrderListResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            listener.onResult(100, null);
            return;
        }
        
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", String.valueOf(orderId));
        params.put("userid", String.valueOf(userId));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/cancelOrder", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    int code = response.getInt("code");
                    // "orders" is read before the code is checked. A reply without that array
                    // throws, and neither branch runs even when code is 1.
                    JSONArray array = response.getJSONArray("orders");
                    if (code == 1) {
                        listener.onResult(1, JsonParse.parseOrderList(array));
                    }else if (code == 4) {
                        listener.onResult(4, JsonParse.parseOrderList(array));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                
                // Placed after the try/catch, so the indicator is finished even when parsing fails
                // or the code is neither 1 nor 4.
                if (isAnimate) {
                    Loading.finish(context);
                }
            }

            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                listener.onResult(101, null);
                if (isAnimate) {
                    Loading.finish(context);
                }
            }
        });
    }
}
