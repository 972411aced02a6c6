/*
 * Wraps three comment requests to the app server: listing comments, posting one, and the zan call.
 * Each method follows the same steps. It checks connectivity, shows a toast and reports code 100
 * when offline, then builds a string parameter map, optionally starts the shared Loading
 * indicator, and issues a GET through Data.http() with an anonymous JSON handler. Results come
 * back asynchronously through the listener while the method itself returns at once. Success
 * reports code 1 with JsonParse output (or the server's own code for zan), failure reports 101,
 * and a started indicator is finished in both callbacks.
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
 * Api for Comment manager
 *
 */
public class CommetApi {

    /**
     * Fetches one page of comments for the item named by type and typeid. index and count form the
     * paging window, so index 0 and count 10 are sent as the strings "0" and "10". A null listener
     * is allowed and only skips the callback.
     */
    public static void commentList(final Context context, String type, long typeid, int index, int count, final boolean isAnimate, final HttpHelper.OnCommentListListener listener) {
        // The offline path returns before any request or indicator is started, so nothing has to
        // be finished later.
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("typeid", String.valueOf(typeid));
        params.put("index", String.valueOf(index));
        params.put("count", String.valueOf(count));

        // isAnimate is final so the anonymous handler can read the same flag. This start is
        // matched by Loading.finish in each callback below.
        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/commentList", params, new JsonHttpResponseHandler() {

            // This override receives the body when it parses as a JSON array. It is converted by
            // parseCommentList and reported as code 1.
            public void onSuccess(int statusCode, JSONArray response) {
                if (listener != null) {
                    listener.onResult(1, JsonParse.parseCommentList(response));
                }
                if (isAnimate) {
                    Loading.finish(context);
                }
            }
            
            // Any failure maps to 101 whatever statusCode is. errorResponse is not inspected.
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
     * Posts a comment and gets a comment list back in the same reply, parsed as in commentList.
     * getCount is sent under the key "count", the same key commentList uses for its page size.
     * Because the call is a GET, content travels as a query parameter.
     */
    public static void comment(final Context context, String content, String type, long typeid, long userid, int getCount, final boolean isAnimate, final HttpHelper.OnCommentListListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("typeid", String.valueOf(typeid));
        params.put("userid", String.valueOf(userid));
        params.put("count", String.valueOf(getCount));
        params.put("content", content);

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/comment", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONArray response) {
                if (listener != null) {
                    listener.onResult(1, JsonParse.parseCommentList(response));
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
     * Sends id and userid and forwards the server's numeric code instead of a parsed list. The
     * listener gets null data on every path.
     */
    public static void zan(final Context context, long id, long userid, final boolean isAnimate, final HttpHelper.OnCommentListListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null) {
                listener.onResult(100, null);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("userid", String.valueOf(userid));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/zan", params, new JsonHttpResponseHandler() {

            // optInt returns 0 when "code" is absent or not numeric. So a reply of {} reaches the
            // listener as code 0, which is distinct from 1, 100 and 101.
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                if (listener != null) {
                    listener.onResult(code, null);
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
}
