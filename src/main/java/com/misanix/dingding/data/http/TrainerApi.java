/*
 * Fetches a paged list of trainers and the details of one trainer through Data.http().get with
 * anonymous JSON handlers. The list call shows a toast and reports 100 when offline and allows a
 * null listener. The detail call reports 100 without a toast and calls its listener directly.
 * Success reports 1 with JsonParse output and failure reports 101. A started Loading indicator is
 * finished in both callbacks.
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
 * Api for Trainer manager
 *
 */
public class TrainerApi {

    /**
     * Requests one page of trainers by city and area. It takes an optional banxing filter, isRenqi
     * sent under "renqi", and index and count as the paging window.
     */
    public static void trainer(final Context context, String city, String area, int isRenqi, String banxing, int index, int count, final boolean isAnimate,
            final HttpHelper.TrainerResultListener lis) {

        if (!Data.http().isNetworkConnected(context)) {
            ViewUtils.showToast(context, R.string.error_network);
            if (lis != null)
                lis.onResult(100, null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("area", area);
        // A null banxing leaves the key out, so the request is not filtered by it.
        if (banxing != null) {
            params.put("banxing", banxing);
        }
        params.put("renqi", String.valueOf(isRenqi));
        params.put("index", String.valueOf(index));
        params.put("count", String.valueOf(count));
        // The device position is added only when getLatLng returns non-null, with element 0 as lat
        // and element 1 as lng.
        double[] latlng = Data.location().getLatLng();
        if (latlng != null) {
            params.put("lat", String.valueOf(latlng[0]));
            params.put("lng", String.valueOf(latlng[1]));
        }

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Api/School/trainer", params, new JsonHttpResponseHandler() {

            // An array body is converted by parseTrainerArr and reported as code 1.
            public void onSuccess(int statusCode, JSONArray response) {
                if (lis != null) {
                    lis.onResult(1, JsonParse.parseTrainerArr(response));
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
     * Loads one trainer by id. listener must be non-null, because every path calls it without a
     * check.
     */
    public static void trainerInfo(final Context context, long id, final boolean isAnimate, final HttpHelper.TrainerInfoResultListener listener) {
        if (!Data.http().isNetworkConnected(context)) {
            listener.onResult(100, null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));

        if (isAnimate) {
            Loading.start(context);
        }

        Data.http().get("http://api.app.example/index.php?s=/addon/Android/Android/trainerInfo", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, JSONObject response) {
                // The object reply is parsed by parseTrainerInfoData before the indicator is
                // finished.
                listener.onResult(1, JsonParse.parseTrainerInfoData(response));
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
