// Stands in for the server's web pages: plain HTML built from the store; the study timer moves a booking 3 -> 4 -> 5.
package replacement;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pages {
	private static final String[] STATUS = {"", "等待确认", "预约失败", "预约成功", "正在学车", "学习完成"};

	private final Store st;

	Pages(Store st) {
		this.st = st;
	}

	String html(String name, Map<String, String> p) throws JSONException {
		JSONObject page = st.pages.optJSONObject(name);
		if (page == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(page.optString("title"))).append("</title></head><body><h3>")
				.append(esc(page.optString("title"))).append("</h3>");
		JSONArray body = page.optJSONArray("body");
		for (int i = 0; body != null && i < body.length(); i++) {
			para(b, body.optString(i));
		}
		if (name.equals("taocan")) {
			for (JSONObject pr : st.products) {
				para(b, pr.optString("title") + "（" + pr.optString("banxing") + "）￥" + pr.optString("price")
						+ "，原价￥" + pr.optString("yuanjia") + "：" + pr.optString("mark"));
			}
		} else if (name.equals("help")) {
			para(b, "客服电话：" + st.configs.optString("TEL"));
		} else if (name.equals("timekeeper")) {
			timer(b, p);
		}
		return b.append("</body></html>").toString();
	}

	private void timer(StringBuilder b, Map<String, String> p) throws JSONException {
		JSONObject bk = st.byId(st.bookings, (long) Api.num(p, "yuyueid"));
		if (bk == null) {
			para(b, "没有找到这次预约");
			return;
		}
		JSONObject u = st.byId(st.users, bk.optLong("userid"));
		JSONObject t = st.byId(st.trainers, bk.optLong("jiaolianid"));
		long now = Store.now();
		if ("start".equals(p.get("act")) && bk.optInt("status") == 3) {
			bk.put("status", 4).put("start_time", now);
		} else if ("stop".equals(p.get("act")) && bk.optInt("status") == 4) {
			long slot = "上午".equals(bk.optString("xuexi_time")) ? 180 : 240;
			long min = Math.min(slot, Math.max(1, (now - bk.optLong("start_time") + 59) / 60));
			double rmb = min * st.configs.optDouble("RMB_TIME", 0);
			bk.put("status", 5).put("end_time", now).put("rmb", rmb == Math.rint(rmb) ? String.valueOf((long) rmb) : String.valueOf(rmb));
			if (u != null) {
				u.put("left_sec", Math.max(0, u.optLong("left_sec") - min));
			}
		}
		int status = bk.optInt("status");
		para(b, "教练：" + (t == null ? "" : t.optString("name")));
		para(b, "上课时间：" + bk.optString("xuexi_date") + " " + bk.optString("xuexi_time"));
		para(b, bk.optString("xuexi_type") + "（" + bk.optString("xuexi_kemu") + "）");
		para(b, "状态：" + (status > 0 && status < STATUS.length ? STATUS[status] : ""));
		if (u != null) {
			para(b, "剩余学时：" + u.optLong("left_sec") + "分钟");
		}
		String link = st.configs.optString("TIMEKEEPER") + "/yuyueid/" + bk.getLong("id") + "/act/";
		if (status == 3) {
			b.append("<p><a href=\"").append(esc(link)).append("start\">开始学车</a></p>");
		} else if (status == 4) {
			b.append("<p><a href=\"").append(esc(link)).append("stop\">结束学车</a></p>");
		} else if (status == 5) {
			para(b, "消费" + bk.optString("rmb") + "元");
		}
	}

	private static void para(StringBuilder b, String text) {
		b.append("<p>").append(esc(text)).append("</p>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
