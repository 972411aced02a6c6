/*
 * Loads a user's message list and sends the read call for a single message. Both requests go
 * through Data.http().get after the usual offline check, which shows a toast and reports 100. Each
 * reports 101 on failure and finishes the optional Loading indicator in both callbacks. On success
 * the list call delivers parsed messages, while the read call hands back the current Data.user()
 * object rather than anything from the reply.
 */
package com.misanix.dingding.data.http;

import android.content.Context;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.JsonParse;
import com.misanix.dingding.ui.view.Loading;
import com.misanix.dingding.ui.view.ViewUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api for Messages 
 *
 */
public class MessagesApi {

    /**
     * 获取列表
     * @param context
     * @param userid
     * @param isAnimate
     * @param listener
     */
    public static void messages(final Context context, long userid, final boolean isAnimate, final HttpHelper.OnMessageListener listener) {
        // When offline, no request or indicator is started, and a non-null listener gets code 100
        // with null data.
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The user id is the only parameter. For example, 7 is sent as "7".
        params.put("userid", String.valueOf(userid));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/messages", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONArray response) {
                // A null array is skipped without calling the listener, but the indicator is still
                // finished below.
                if (response != null && listener != null) {
                    listener.onResult(1, JsonParse.parseMsgsList(response));
                }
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
     * Sends the message id under the key "id". The listener type is UserResultListener, so success
     * delivers the current user object.
     */
    public static void readMsg(final Context context, long msgId, final boolean isAnimate, final HttpHelper.UserResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(msgId));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/readMsg", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONObject response) {
                // The reply's content is not read; only its being non-null matters before
                // Data.user() is passed with code 1.
                if (response != null && listener != null) {
                    listener.onResult(1, Data.user());
                }
                if (isAnimate) {
                    Loading.finish(context);
                }
            }

            // Failures report 101 with null data.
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
