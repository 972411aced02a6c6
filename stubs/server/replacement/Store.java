// Stands in for the server's database: the replacement server's in-memory data, seeded from /seed.json.
package replacement;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public JSONObject configs, share, pages, areas;
	public JSONArray finishs, wills;
	public final List<JSONObject> users = new ArrayList<JSONObject>(), schools = new ArrayList<JSONObject>(),
			fields = new ArrayList<JSONObject>(), trainers = new ArrayList<JSONObject>(),
			products = new ArrayList<JSONObject>(), coupons = new ArrayList<JSONObject>(),
			banners = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(),
			comments = new ArrayList<JSONObject>(), likes = new ArrayList<JSONObject>(),
			bookings = new ArrayList<JSONObject>(), notices = new ArrayList<JSONObject>(),
			messages = new ArrayList<JSONObject>(), events = new ArrayList<JSONObject>(),
			recharges = new ArrayList<JSONObject>(), rechargeNums = new ArrayList<JSONObject>(),
			feedback = new ArrayList<JSONObject>(), asks = new ArrayList<JSONObject>(),
			sms = new ArrayList<JSONObject>();
	/** Uploaded pictures: image path to the Base64 text the app sent. */
	public final Map<String, String> images = new LinkedHashMap<String, String>();

	@SuppressWarnings("unchecked")
	static Store seed() throws Exception {
		JSONObject s = new JSONObject(new String(ReplacementServer.read(Store.class.getResourceAsStream("/seed.json")),
				StandardCharsets.UTF_8));
		Store st = new Store();
		st.configs = s.getJSONObject("configs");
		st.share = s.getJSONObject("share");
		st.pages = s.getJSONObject("pages");
		st.areas = s.getJSONObject("areas");
		st.finishs = s.getJSONArray("finishs");
		st.wills = s.getJSONArray("wills");
		for (Field f : Store.class.getFields()) {
			JSONArray a = s.optJSONArray(f.getName());
			if (f.getType() == List.class && a != null) {
				for (int i = 0; i < a.length(); i++) {
					((List<JSONObject>) f.get(st)).add(a.getJSONObject(i));
				}
			}
		}
		return st;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** Gives o the next id of the list and adds it. */
	public JSONObject add(List<JSONObject> list, JSONObject o) throws JSONException {
		long id = 0;
		for (JSONObject e : list) {
			id = Math.max(id, e.optLong("id"));
		}
		list.add(o.put("id", id + 1));
		return o;
	}

	public JSONObject byId(List<JSONObject> list, long id) {
		for (JSONObject o : list) {
			if (o.optLong("id") == id) {
				return o;
			}
		}
		return null;
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject u : users) {
			if (u.optString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The records of one user, oldest first or newest first. */
	public JSONArray mine(List<JSONObject> list, long userid, boolean newestFirst) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject o = list.get(newestFirst ? list.size() - 1 - i : i);
			if (o.optLong("userid") == userid) {
				a.put(o);
			}
		}
		return a;
	}

	/** The user object that login, register and commitUser answer with: the stored user with code, unread count, configs, products, cities, banners and usable coupons. */
	public JSONObject userJson(JSONObject u, int code) throws JSONException {
		long id = u.getLong("id");
		int noread = 0;
		for (JSONObject m : messages) {
			if (m.optLong("userid") == id && m.optInt("isread") == 0) {
				noread++;
			}
		}
		JSONArray cs = new JSONArray();
		for (JSONObject c : coupons) {
			if (c.optLong("userid") == id && c.optInt("used") == 0 && c.optLong("endtime") > now()) {
				cs.put(c);
			}
		}
		return copy(u).put("code", code).put("noread", noread).put("configs", configs).put("share", share)
				.put("products", new JSONArray(products))
				.put("citys", new JSONObject().put("finishs", finishs).put("wills", wills))
				.put("banners", new JSONArray(banners)).put("coupons", cs);
	}
}
