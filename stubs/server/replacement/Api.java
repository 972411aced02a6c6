// Stands in for the server's JSON endpoints: each answer is computed from the request and the store.
package replacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {
	/** A request the server can't answer with data: sent as HTTP 400 with a JSON object, the app's failure path. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	/** Popularity, latitude and longitude keys of schools and of fields and trainers. */
	private static final String[] JX = {"jx_baoming_num", "jx_weidu", "jx_jindu"};
	private static final String[] MAP = {"baoming_num", "mapweidu", "mapjindu"};
	private static final String[] USER_KEYS = {"name", "img_path", "sex", "email", "qq", "birth", "juzhu_address", "type"};
	private static final String[][] PROFILE = {{"qq", "qq"}, {"email", "email"}, {"juzhu_address", "juzhu_address"},
			{"sex", "sex"}, {"nickname", "name"}, {"birth", "birth"}};
	private static final String LOGO = "http://api.example/Uploads/logo.png";

	private final Store st;

	Api(Store st) {
		this.st = st;
	}

	Object answer(String route, Map<String, String> p) throws JSONException {
		long userid = (long) num(p, "userid");
		JSONObject u = st.byId(st.users, userid);
		switch (route) {
		case "api.example/Android/Android/login":
			u = st.userByPhone(p.get("phone"));
			return u == null ? code(3) : st.userJson(u, 1);
		case "api.example/Android/Android/register":
			return register(p);
		case "api.example/Android/Android/commitUser":
			u = st.userByPhone(p.get("phone"));
			if (u == null) {
				return code(3);
			}
			for (String[] k : PROFILE) {
				if (p.containsKey(k[0])) {
					u.put(k[1], p.get(k[0]));
				}
			}
			return st.userJson(u, 1);
		case "api.example/Android/Android/uploadimg":
			return uploadimg(p);
		case "api.example/Android/Android/askCommit":
			String phone = p.containsKey("phone") ? p.get("phone") : "";
			st.add(st.asks, new JSONObject().put("name", p.get("name")).put("phone", phone)
					.put("openid", p.get("openid")).put("time", Store.now()));
			return new JSONObject().put("res", phone.isEmpty() ? "fail" : "success");
		case "api.example/Android/Android/areasAndBest":
			return areasAndBest(p);
		case "api.example/Android/Android/eventsList":
			if (p.containsKey("title") && u != null) {
				st.add(st.events, new JSONObject().put("userid", userid).put("title", p.get("title"))
						.put("content", p.get("content")).put("time", Store.now()));
			}
			return st.mine(st.events, userid, false);
		case "api.example/Android/Android/rechargeHis":
			return st.mine(st.recharges, userid, true);
		case "api.example/Android/Android/myTrainer":
			return myTrainer(u, p);
		case "api.example/Android/Android/submitYuyue":
			return submitYuyue(u, p);
		case "api.example/Android/Android/yuyueHistory":
		case "api.example/Android/Android/yuyueHistoryInfo":
			JSONArray bs = new JSONArray();
			JSONArray mine = st.mine(st.bookings, userid, true);
			for (int i = 0; i < mine.length(); i++) {
				JSONObject b = mine.getJSONObject(i);
				if (!p.containsKey("jiaolianid") || b.optLong("jiaolianid") == (long) num(p, "jiaolianid")) {
					bs.put(booking(b));
				}
			}
			return bs;
		case "api.example/Android/Android/addNotice":
			JSONObject b = st.byId(st.bookings, (long) num(p, "data_id"));
			if (b == null || b.optLong("userid") != userid) {
				throw new Refused("预约不存在");
			}
			b.put("is_notice", 1);
			st.add(st.notices, new JSONObject().put("userid", userid).put("data_id", b.getLong("id"))
					.put("xuexi_date", p.get("xuexi_date")).put("qudao", p.get("qudao")).put("time", Store.now()));
			return code(1);
		case "api.example/Android/Android/checkXuexi":
			long going = 0;
			for (JSONObject o : st.bookings) {
				if (o.optLong("userid") == userid && o.optInt("status") == 4) {
					going = o.getLong("id");
				}
			}
			return new JSONObject().put("yuyueid", going);
		case "api.example/Api/Api/bangding_jiaolian":
			u = st.byId(st.users, (long) num(p, "user_id"));
			JSONObject t = st.byId(st.trainers, (long) num(p, "jiaolian_id"));
			if (u == null || t == null) {
				return code(0);
			}
			u.put("jiaolianid", t.getLong("id"));
			return code(1);
		case "api.example/Api/Api/yijianfankui":
			st.add(st.feedback, new JSONObject().put("userid", userid).put("content", p.get("content"))
					.put("qudao", p.get("qudao")).put("time", Store.now()));
			return code(1);
		case "api.example/Api/Api/get_chongzhi_ordernum":
			JSONObject n = st.add(st.rechargeNums, new JSONObject().put("time", Store.now()));
			n.put("order_num", "CZ" + n.getLong("time") + n.getLong("id"));
			return new JSONObject().put("order_num", n.getString("order_num"));
		case "api.app.example/Api/School/jiaxiao":
			return list(st.schools, p, JX);
		case "api.app.example/Api/School/field":
			return list(st.fields, p, MAP);
		case "api.app.example/Api/School/trainer":
			return list(st.trainers, p, MAP);
		case "api.app.example/Android/Android/jxInfo":
			return detail(st.schools, "jiaxiao", (long) num(p, "id"));
		case "api.app.example/Android/Android/trainerInfo":
			return detail(st.trainers, "jiaolian", (long) num(p, "id"));
		case "api.app.example/Android/Android/fieldInfo":
			long id = (long) num(p, "id");
			int count = 0;
			for (JSONObject o : st.trainers) {
				if (o.optLong("field_id") == id) {
					count++;
				}
			}
			return detail(st.fields, "changdi", id).put("jiao_lian_count", count);
		case "api.app.example/Android/Android/commentList":
			return page(comments(p.get("type"), (long) num(p, "typeid")), (int) num(p, "index"), count(p));
		case "api.app.example/Android/Android/comment":
			st.add(st.comments, new JSONObject().put("type", p.get("type")).put("typeid", (long) num(p, "typeid"))
					.put("userid", userid).put("nickname", u == null ? "游客" : u.isNull("name") ? u.getString("phone") : u.getString("name"))
					.put("img_path", u == null || u.isNull("img_path") ? "" : u.getString("img_path"))
					.put("content", p.get("content")).put("time", Store.now()).put("dianzan_num", 0));
			return page(comments(p.get("type"), (long) num(p, "typeid")), 0, count(p));
		case "api.app.example/Android/Android/zan":
			JSONObject c = st.byId(st.comments, (long) num(p, "id"));
			if (c == null) {
				return code(0);
			}
			for (JSONObject l : st.likes) {
				if (l.optLong("userid") == userid && l.optLong("comment_id") == c.getLong("id")) {
					return code(0);
				}
			}
			st.add(st.likes, new JSONObject().put("userid", userid).put("comment_id", c.getLong("id")));
			c.put("dianzan_num", c.optInt("dianzan_num") + 1);
			return code(1);
		case "api.app.example/Android/Android/messages":
			return st.mine(st.messages, userid, true);
		case "api.app.example/Android/Android/readMsg":
			JSONObject m = st.byId(st.messages, (long) num(p, "id"));
			if (m == null) {
				return code(0);
			}
			m.put("isread", 1);
			return code(1);
		case "api.app.example/Android/Android/cmtOrder":
			return cmtOrder(u, p);
		case "api.app.example/Android/Android/orderList":
			return st.mine(st.orders, userid, true);
		case "api.app.example/Android/Android/cancelOrder":
			JSONObject o = st.byId(st.orders, (long) num(p, "orderid"));
			boolean ok = o != null && o.optLong("userid") == userid && unpaid(o);
			if (ok) {
				o.put("is_quxiao", 1);
			}
			return code(ok ? 1 : 4).put("orders", st.mine(st.orders, userid, true));
		default:
			return null;
		}
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		if (phone == null || phone.isEmpty()) {
			return code(0);
		}
		JSONObject u = st.userByPhone(phone);
		if (u != null) {
			return st.userJson(u, 2);
		}
		u = new JSONObject().put("phone", phone);
		for (String k : USER_KEYS) {
			u.put(k, JSONObject.NULL);
		}
		u.put("jiaolianid", 0).put("status", 0).put("banxing", 0).put("rmb", 0).put("all_sec", 0).put("left_sec", 0)
				.put("reg_time", Store.now()).put("qudao", p.get("qudao")).put("openid", p.get("openid"));
		return st.userJson(st.add(st.users, u), 1);
	}

	private JSONObject uploadimg(Map<String, String> p) throws JSONException {
		JSONObject u = st.userByPhone(p.get("phone"));
		if (u == null || p.get("photo") == null) {
			return code(3);
		}
		String path = "/Uploads/avatar/" + u.getLong("id") + "_" + (st.images.size() + 1) + ".jpg";
		st.images.put(path, p.get("photo"));
		u.put("img_path", "http://api.example" + path);
		return code(1).put("img_path", u.getString("img_path"));
	}

	private JSONObject areasAndBest(Map<String, String> p) throws JSONException {
		String city = p.containsKey("city") ? p.get("city") : "";
		Map<String, String> q = new HashMap<String, String>();
		q.put("city", city);
		q.put("renqi", "1");
		q.put("count", "3");
		JSONArray areas = st.areas.optJSONArray(city);
		return new JSONObject().put("areas", areas == null ? new JSONArray() : areas).put("best",
				new JSONObject().put("fields", list(st.fields, q, MAP)).put("trainers", list(st.trainers, q, MAP)));
	}

	private JSONObject myTrainer(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject r = new JSONObject();
		if (u != null && st.byId(st.trainers, u.optLong("jiaolianid")) != null) {
			r.put("jiaolian", detail(st.trainers, "jiaolian", u.optLong("jiaolianid")));
		}
		Map<String, String> q = new HashMap<String, String>(p);
		q.put("renqi", p.containsKey("lat") ? "2" : "1");
		return r.put("tuijian", list(st.trainers, q, MAP));
	}

	private JSONObject submitYuyue(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject t = st.byId(st.trainers, (long) num(p, "jiaolian_id"));
		String refusal = u == null ? "请先登录" : u.optInt("status") == 0 ? "请先报名后再预约教练"
				: u.optInt("banxing") == 5 && u.optInt("left_sec") <= 0 ? "学时不足，请先充值" : t == null ? "教练不存在" : null;
		if (refusal != null) {
			return code(1).put("msg", refusal);
		}
		st.add(st.bookings, new JSONObject().put("userid", u.getLong("id")).put("jiaolianid", t.getLong("id"))
				.put("xuexi_date", p.get("date")).put("xuexi_time", p.get("time")).put("xuexi_type", p.get("type"))
				.put("xuexi_kemu", p.get("kemu")).put("status", 1).put("is_notice", 0).put("rmb", "0")
				.put("time", Store.now()));
		return code(4).put("msg", "预约已提交");
	}

	private JSONObject cmtOrder(JSONObject u, Map<String, String> p) throws JSONException {
		if (u == null) {
			return code(3);
		}
		for (JSONObject o : st.orders) {
			if (o.optLong("userid") == u.getLong("id") && unpaid(o)) {
				return code(6);
			}
		}
		String title = p.get("product"), pic = LOGO;
		Object[][] sources = {{"jiaxiao_id", st.schools, "jx_name", "jx_pic"}, {"changdi_id", st.fields, "name", "img_path"},
				{"jiaolian_id", st.trainers, "name", "avatarurl"}};
		JSONObject o = new JSONObject().put("userid", u.getLong("id"));
		for (Object[] s : sources) {
			@SuppressWarnings("unchecked")
			JSONObject from = st.byId((List<JSONObject>) s[1], (long) num(p, (String) s[0]));
			if (from != null) {
				title = from.optString((String) s[2]);
				pic = from.optString((String) s[3]);
			}
			o.put((String) s[0], from == null ? 0 : from.getLong("id"));
		}
		o.put("title", title).put("pic", pic).put("xuexi_type", p.get("product")).put("time", Store.now())
				.put("order_status", 2).put("order_total", num(p, "order_total")).put("pay_type", (int) num(p, "payt"))
				.put("rmb", num(p, "rmb")).put("jiazhao_type", p.get("car")).put("is_delete", 0).put("is_quxiao", 0)
				.put("name", p.get("name")).put("phone", p.get("phone")).put("sex", p.get("sex")).put("openid", p.get("openid"));
		st.add(st.orders, o).put("order_num", "DD" + o.getLong("time") + o.getLong("id"));
		return Store.copy(o).put("code", 1);
	}

	private static boolean unpaid(JSONObject o) {
		return o.optInt("order_status") == 2 && o.optInt("is_quxiao") == 0;
	}

	/** A booking, joined with its trainer. */
	JSONObject booking(JSONObject b) throws JSONException {
		JSONObject o = Store.copy(b);
		JSONObject t = st.byId(st.trainers, b.optLong("jiaolianid"));
		if (t != null) {
			o.put("jiaolian_name", t.optString("name")).put("jiaolian_address", t.optString("address"))
					.put("jiaolian_img", t.optString("avatarurl")).put("jiaolian_phone", t.optString("tel"));
		}
		return o;
	}

	private JSONObject detail(List<JSONObject> src, String type, long id) throws JSONException {
		JSONObject o = st.byId(src, id);
		if (o == null) {
			throw new Refused("不存在");
		}
		List<JSONObject> cs = comments(type, id);
		return Store.copy(o).put("coms", page(cs, 0, 3)).put("coms_cnt", cs.size());
	}

	/** The comments on one school, field or trainer, newest first. */
	private List<JSONObject> comments(String type, long typeid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : st.comments) {
			if (c.optString("type").equals(type) && c.optLong("typeid") == typeid) {
				l.add(0, c);
			}
		}
		l.sort(Comparator.comparingLong((JSONObject c) -> -c.optLong("time")));
		return l;
	}

	/** Filters by city, area and banxing, sorts by renqi (1 popularity, 2 distance from lat/lng) and pages by index/count. */
	private static JSONArray list(List<JSONObject> src, Map<String, String> p, final String[] keys) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		String area = "all".equals(p.get("area")) ? null : p.get("area");
		for (JSONObject o : src) {
			if (match(o, "city", p.get("city")) && match(o, "area", area) && match(o, "banxing", p.get("banxing"))) {
				l.add(o);
			}
		}
		final double lat = num(p, "lat"), lng = num(p, "lng");
		int renqi = (int) num(p, "renqi");
		if (renqi == 1) {
			l.sort(Comparator.comparingDouble((JSONObject o) -> -o.optDouble(keys[0], 0)));
		} else if (renqi == 2 && p.containsKey("lat") && p.containsKey("lng")) {
			l.sort(Comparator.comparingDouble((JSONObject o) -> distance(lat, lng, o.optDouble(keys[1], 0), o.optDouble(keys[2], 0))));
		}
		return page(l, (int) num(p, "index"), count(p));
	}

	private static boolean match(JSONObject o, String key, String value) {
		return value == null || value.isEmpty() || value.equals(o.optString(key));
	}

	private static JSONArray page(List<JSONObject> l, int index, int count) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(index, 0); i < l.size() && (count < 0 || i < index + count); i++) {
			a.put(l.get(i));
		}
		return a;
	}

	private static int count(Map<String, String> p) {
		return p.containsKey("count") ? (int) num(p, "count") : -1;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6370996.81 * Math.asin(Math.sqrt(h));
	}

	static double num(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}
}
