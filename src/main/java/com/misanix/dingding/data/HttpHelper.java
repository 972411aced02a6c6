/*
 * Wraps one AsyncHttpClient and gives it two jobs: sending raw requests and routing named server
 * jobs. Each job method passes its arguments unchanged to the static method of the same name in an
 * *Api class, which answers the given listener with a result code. get, post and postXml are the
 * raw requests, and every handler they send goes through keep first. keep holds the handler
 * strongly in running until the main looper has delivered its finish message. cancel stops only
 * the requests that were sent with the given context.
 */
package com.misanix.dingding.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.data.entity.CommitOrderData;
import com.misanix.dingding.data.entity.FieldInfoData;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.data.entity.MessageData;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.data.entity.ProgressEventData;
import com.misanix.dingding.data.entity.RechargeData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.data.http.CommetApi;
import com.misanix.dingding.data.http.FieldApi;
import com.misanix.dingding.data.http.JiaxiaoApi;
import com.misanix.dingding.data.http.MessagesApi;
import com.misanix.dingding.data.http.OrderApi;
import com.misanix.dingding.data.http.TrainerApi;
import com.misanix.dingding.data.http.UserApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One shared AsyncHttpClient, the result listeners, and one method per server job that hands on
 * to the *Api class doing it. Result codes: 1 ok, 100 no network, 101 request failed.
 */
public class HttpHelper {

	/**
	 * Jobs with no user to return, such as bindMyTrainer, readMsg and feedback, also answer
	 * through this interface; EwmScanActivity reads only the code from it.
	 */
	public interface UserResultListener {
		void onResult(int code, UserData user);
	}

	public interface OnCommentListListener {
		void onResult(int code, ArrayList<CommentData> list);
	}

	/**
	 * Field rows come back as JxData, the same row type JxResultListener carries for schools.
	 */
	public interface FiledResultListener {
		void onResult(int code, ArrayList<JxData> list);
	}

	public interface FieldInfoResultListener {
		void onResult(int code, FieldInfoData data);
	}

	public interface JxResultListener {
		void onResult(int code, ArrayList<JxData> list);
	}

	public interface JxInfoResultListener {
		void onResult(int code, JxInfoData data);
	}

	public interface TrainerResultListener {
		void onResult(int code, ArrayList<TrainerInfoData> list);
	}

	public interface TrainerInfoResultListener {
		void onResult(int code, TrainerInfoData data);
	}

	public interface OrderResultListener {
		void onResult(int code, OrderData data);
	}

	public interface OrderListResultListener {
		void onResult(int code, ArrayList<OrderData> list);
	}

	public interface OnMessageListener {
		void onResult(int code, ArrayList<MessageData> list);
	}

	public interface OnEventsListListener {
		void onResult(int code, ArrayList<ProgressEventData> list);
	}

	public interface OnYuyueHisListener {
		void onResult(int code, ArrayList<YuyueData> list);
	}

	public interface OnRechargeHisListListener {
		void onResult(int code, ArrayList<RechargeData> list);
	}

	/**
	 * The only listener with two results: one trainer and a list of trainers, both given with the
	 * same code.
	 */
	public interface OnMyTrainerListener {
		void onResult(int code, TrainerInfoData myTrainer, ArrayList<TrainerInfoData> list);
	}

	/**
	 * The only client; every request from this class goes through it, so its settings, such as the
	 * proxy, apply to all of them.
	 */
	private AsyncHttpClient client;
	/**
	 * Each handler passed to keep stays here until its finish message has been handed on. Entries
	 * are removed only by runnables posted to the main looper.
	 */
	private final Set<AsyncHttpResponseHandler> running = new HashSet<AsyncHttpResponseHandler>();
	/**
	 * Bound to the main looper whatever thread builds this object, so removals from running always
	 * run there.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Must run on the main thread: the handlers answer there. Uses the platform proxy setting
	 * (http.proxyHost and http.proxyPort) when both are set.
	 */
	public HttpHelper() {
		// The anonymous subclass changes only sendRequest; everything else is the stock client.
		client = new AsyncHttpClient() {
			// loopj 1.4.4 hands one HttpContext to all its requests at once, so a request could read the
			// connection of another that had already released it; each request gets its own here.
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext ctx, HttpUriRequest req, String type,
					ResponseHandlerInterface h, Context context) {
				// A BasicHttpContext built on a parent falls back to the parent for any attribute
				// it lacks, so shared attributes stay readable. Whatever a request sets stays in
				// its own child context.
				return super.sendRequest(c, new BasicHttpContext(ctx), req, type, h, context);
			}
		};
		// System properties, not Android settings: both must be present and non-empty before a
		// proxy is used.
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (host != null && !host.equals("") && port != null && !port.equals("")) {
			// parseInt throws NumberFormatException on a port such as "80a", which makes the
			// constructor, and so Data.init, fail.
			client.setProxy(host, Integer.parseInt(port));
		}
	}

	/**
	 * Returns false when there is no active network, because getActiveNetworkInfo then returns
	 * null, and also when the active network is not yet connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void get(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		// A null map sends the request with no parameters. Otherwise RequestParams takes each
		// entry as a string pair.
		client.get(url, params == null ? null : new RequestParams(params), keep(handler));
	}

	public void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		// Same as get but as a POST, with the parameters in the request body.
		client.post(url, params == null ? null : new RequestParams(params), keep(handler));
	}

	/**
	 * Sends the string as a UTF-8 body with content type text/xml. Because the context is passed
	 * to the client, cancel(context) can stop this request.
	 */
	public void postXml(Context context, String url, String xml, AsyncHttpResponseHandler handler) {
		try {
			// If StringEntity throws, keep(handler) is never reached because arguments are
			// evaluated left to right, so the handler is neither held nor ever called.
			client.post(context, url, new StringEntity(xml, "UTF-8"), "text/xml", keep(handler));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loopj 1.4.4 reaches a handler from its answers only through a weak reference: this keeps the
	 * handler until the main looper has handed its answers on.
	 */
	private ResponseHandlerInterface keep(final AsyncHttpResponseHandler h) {
		// A set, so keeping the same handler for two requests at once adds it only once; the first
		// finish then removes it while the second request is still running.
		running.add(h);
		// The client sees only this wrapper, which forwards every call unchanged to h.
		return new ResponseHandlerInterface() {
			public void sendResponseMessage(HttpResponse r) throws IOException { h.sendResponseMessage(r); }
			public void sendStartMessage() { h.sendStartMessage(); }
			public void sendProgressMessage(int done, int total) { h.sendProgressMessage(done, total); }
			public void sendSuccessMessage(int code, Header[] headers, byte[] body) { h.sendSuccessMessage(code, headers, body); }
			public void sendFailureMessage(int code, Header[] headers, byte[] body, Throwable e) { h.sendFailureMessage(code, headers, body, e); }
			public void sendRetryMessage() { h.sendRetryMessage(); }
			public URI getRequestURI() { return h.getRequestURI(); }
			public Header[] getRequestHeaders() { return h.getRequestHeaders(); }
			public void setRequestURI(URI uri) { h.setRequestURI(uri); }
			public void setRequestHeaders(Header[] headers) { h.setRequestHeaders(headers); }
			public void setUseSynchronousMode(boolean sync) { h.setUseSynchronousMode(sync); }
			// h.sendFinishMessage() comes first so that, in async mode, h's own finish message is
			// queued on the main looper before the removal below; h is therefore still held when
			// its finish callback runs.
			public void sendFinishMessage() {
				h.sendFinishMessage();
				main.post(new Runnable() {
					public void run() { running.remove(h); }
				});
			}
		};
	}

	/**
	 * The true flag lets requests already running be interrupted, not just queued ones stopped.
	 * get and post here pass no context to the client, so this does not reach their requests.
	 */
	public void cancel(Context context) {
		client.cancelRequests(context, true);
	}

	/**
	 * login and the job methods after it add nothing of their own: each passes its arguments as
	 * they are, and the answer comes only through the listener.
	 */
	public void login(Context context, String phone, boolean isAnimate, UserResultListener listener) {
		UserApi.login(context, phone, isAnimate, listener);
	}

	public void register(Context context, String phone, boolean isAnimate, UserResultListener listener) {
		UserApi.register(context, phone, isAnimate, listener);
	}

	public void askCommit(Context context, String name, String phone, boolean isAnimate, UserResultListener listener) {
		UserApi.askCommit(context, name, phone, isAnimate, listener);
	}

	public void areasAndBest(Context context, String city, boolean isAnimate, UserResultListener listener) {
		UserApi.areasAndBest(context, city, isAnimate, listener);
	}

	public void commitUser(Context context, UserApi.Userinfo info, boolean isAnimate, UserResultListener listener) {
		UserApi.commitUser(context, info, isAnimate, listener);
	}

	public void uploadimg(Context context, String phone, String photo, boolean isAnimate, UserResultListener listener) {
		UserApi.uploadimg(context, phone, photo, isAnimate, listener);
	}

	public void eventsList(Context context, long userid, boolean isAnimate, OnEventsListListener listener) {
		UserApi.eventsList(context, userid, isAnimate, listener);
	}

	public void rechargeHistory(Context context, long userid, boolean isAnimate, OnRechargeHisListListener listener) {
		UserApi.rechargeHistory(context, userid, isAnimate, listener);
	}

	/**
	 * index and count pass through unchanged, as in commentList, filed, jiaxiao and trainer.
	 */
	public void myTrainer(Context context, long userid, int index, int count, boolean isAnimate, OnMyTrainerListener listener) {
		UserApi.myTrainer(context, userid, index, count, isAnimate, listener);
	}

	public void bindMyTrainer(Context context, long userid, long jiaolianid, boolean isAnimate, UserResultListener listener) {
		UserApi.bindMyTrainer(context, userid, jiaolianid, isAnimate, listener);
	}

	public void commitYuyue(Context context, long userid, long jiaolianid, String date, String time, String type, String kemu,
			boolean isAnimate, UserResultListener listener) {
		UserApi.commitYuyue(context, userid, jiaolianid, date, time, type, kemu, isAnimate, listener);
	}

	public void yuyueHistory(Context context, long userid, boolean isAnimate, OnYuyueHisListener listener) {
		UserApi.yuyueHistory(context, userid, isAnimate, listener);
	}

	public void jlYuyueHistory(Context context, long userid, long jiaolianid, boolean isAnimate, OnYuyueHisListener listener) {
		UserApi.jlYuyueHistory(context, userid, jiaolianid, isAnimate, listener);
	}

	public void addNotice(Context context, long userid, long dataId, String xuexiDate, boolean isAnimate, UserResultListener listener) {
		UserApi.addNotice(context, userid, dataId, xuexiDate, isAnimate, listener);
	}

	public void feedback(Context context, long userid, String content, boolean isAnimate, UserResultListener listener) {
		UserApi.feedback(context, userid, content, isAnimate, listener);
	}

	public void commentList(Context context, String type, long typeid, int index, int count, boolean isAnimate,
			OnCommentListListener listener) {
		// The Api class name is spelled CommetApi and must stay so here.
		CommetApi.commentList(context, type, typeid, index, count, isAnimate, listener);
	}

	/**
	 * Answers with a comment list rather than a single result, through the same listener as
	 * commentList.
	 */
	public void comment(Context context, String content, String type, long typeid, long userid, int getCount, boolean isAnimate,
			OnCommentListListener listener) {
		CommetApi.comment(context, content, type, typeid, userid, getCount, isAnimate, listener);
	}

	public void filed(Context context, String city, String area, int isRenqi, int index, int count, boolean isAnimate,
			FiledResultListener listener) {
		FieldApi.filed(context, city, area, isRenqi, index, count, isAnimate, listener);
	}

	public void filedInfo(Context context, long id, boolean isAnimate, FieldInfoResultListener listener) {
		FieldApi.filedInfo(context, id, isAnimate, listener);
	}

	public void jiaxiao(Context context, String city, String area, int isRenqi, int index, int count, boolean isAnimate,
			JxResultListener listener) {
		JiaxiaoApi.jiaxiao(context, city, area, isRenqi, index, count, isAnimate, listener);
	}

	public void jxInfo(Context context, long id, boolean isAnimate, JxInfoResultListener listener) {
		JiaxiaoApi.jxInfo(context, id, isAnimate, listener);
	}

	public void messages(Context context, long userid, boolean isAnimate, OnMessageListener listener) {
		MessagesApi.messages(context, userid, isAnimate, listener);
	}

	public void readMsg(Context context, long msgId, boolean isAnimate, UserResultListener listener) {
		MessagesApi.readMsg(context, msgId, isAnimate, listener);
	}

	public void cmtOrder(Context context, CommitOrderData data, boolean isAnimate, OrderResultListener listener) {
		OrderApi.cmtOrder(context, data, isAnimate, listener);
	}

	public void orderList(Context context, long userid, boolean isAnimate, OrderListResultListener listener) {
		OrderApi.orderList(context, userid, isAnimate, listener);
	}

	/**
	 * Answers with an order list, not the single order that cmtOrder returns.
	 */
	public void cancelOrder(Context context, long userId, long orderId, boolean isAnimate, OrderListResultListener listener) {
		OrderApi.cancelOrder(context, userId, orderId, isAnimate, listener);
	}

	/**
	 * The only list job that also takes banxing, the same kind of string ProductData carries.
	 */
	public void trainer(Context context, String city, String area, int isRenqi, String banxing, int index, int count,
			boolean isAnimate, TrainerResultListener listener) {
		TrainerApi.trainer(context, city, area, isRenqi, banxing, index, count, isAnimate, listener);
	}

	public void trainerInfo(Context context, long id, boolean isAnimate, TrainerInfoResultListener listener) {
		TrainerApi.trainerInfo(context, id, isAnimate, listener);
	}
}
