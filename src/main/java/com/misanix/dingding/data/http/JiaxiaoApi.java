/*
 * Fetches a paged list of jiaxiao entries and the details of one entry, through Data.http().get
 * with anonymous JSON handlers. Each method reports 100 with a toast when offline, 1 with
 * JsonParse output on success, and 101 on failure. Each finishes the optional Loading indicator in
 * both callbacks. The list request attaches the device's latitude and longitude when
 * Data.location() has them.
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
 * Api for Jiaxiao manager
 *
 */
public class JiaxiaoApi {

    /**
     * Requests one page filtered by city and area, with isRenqi sent under "renqi" and index and
     * count as the paging window. lis may be null; passing null skips every callback.
     */
    public static void jiaxiao(final Context context, String city, String area, int isRenqi, int index, int count, final boolean isAnimate,
            final HttpHelper.JxResultListener lis) {
        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (lis != null)
                lis.onResult(100, null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("area", area);
        params.put("renqi", String.valueOf(isRenqi));
        params.put("index", String.valueOf(index));
        params.put("count", String.valueOf(count));
        // When getLatLng returns null, lat and lng are omitted rather than sent empty. Otherwise
        // element 0 is the latitude and element 1 the longitude.
        double[] latlng = Data.location().getLatLng();
        if (latlng != null) {
            params.put("lat", String.valueOf(latlng[0]));
            params.put("lng", String.valueOf(latlng[1]));
        }

        if (isAnimate) {
            Loading.start(context);
        }

        // The list endpoint sits under the Api addon's School path, while the detail call below
        // uses the Android addon.
        Data.http().get("http://api.app.example/index.php?s=/addon/Api/School/jiaxiao", params, new JsonHttpResponseHandler() {

            // An array body is handed to parseJxArr and reported as code 1.
            public void onSuccess(int statusCode, JSONArray response) {
                if (lis != null) {
                    lis.onResult(1, JsonParse.parseJxArr(response));
                }
                if (isAnimate) {
                    Loading.finish(context);
                }
            }

            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                if (lis != null) {
                    lis.onResult(101, null);
                }
                if (isAnimate) {
                    Loading.finish(context);
                }
            }
        });
    }

    /**
     * Loads one entry by id and passes the parsed object to the listener.
     */
    public static void jxInfo(final Context context, long id, final boolean isAnimate, final HttpHelper.JxInfoResultListener listener) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (listener != null)
                listener.onResult(100, null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/jxInfo", params, new JsonHttpResponseHandler() {

            // The object overload of onSuccess receives this reply, and parseJxInfoData builds the
            // result from it.
            public void onSuccess(int statusCode, JSONObject response) {
                if (listener != null) {
                    listener.onResult(1, JsonParse.parseJxInfoData(response));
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
