/*
 * Feeds JsonParse hand-built JSON in the shapes the server sends and checks the entities it
 * returns. It also checks the shared user and Constant fields that parseUser fills. Each test runs
 * with the default time zone set to Asia/Shanghai and restored afterwards, so times formatted from
 * seconds come out the same on any machine. The user answer reuses the seed.json resource. Because
 * parseUser writes into shared state, a test resets the values it checks.
 */
package com.misanix.dingding.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.data.entity.CouponData;
import com.misanix.dingding.data.entity.FieldInfoData;
import com.misanix.dingding.data.entity.MessageData;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.data.entity.ProgressEventData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

/** The parsers, fed the shapes of the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {
	/** 2023-11-14 22:13:20 UTC, 2023-11-15 06:13 in China. */
	private static final long T = 1700000000L;
	/**
	 * The host's zone, saved so restoreTime can put it back for later test classes.
	 */
	private TimeZone zone;

	@Before
	public void chinaTime() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(zone);
	}

	/** The server's configs, share and products, so the Constant values left behind are the ones a login sets. */
	private static JSONObject seed() throws Exception {
		// Read from the test resources on the classpath.
		byte[] b = JsonParseTest.class.getResourceAsStream("/seed.json").readAllBytes();
		return new JSONObject(new String(b, StandardCharsets.UTF_8));
	}

	private static JSONObject user() throws Exception {
		JSONObject s = seed();
		// One user answer with JSON null for name and email, a relative image path, reg_time T,
		// and the seed's configs, share, products and city lists.
		return new JSONObject().put("code", 1).put("phone", "13000000000").put("id", 7).put("name", JSONObject.NULL)
				.put("img_path", "Uploads/avatar/7.png").put("sex", "女").put("email", JSONObject.NULL).put("qq", "10000")
				.put("type", "C2").put("jiaolianid", 3).put("noread", 2).put("status", 1).put("banxing", 5)
				.put("rmb", 120.5).put("all_sec", 600).put("left_sec", 480).put("reg_time", T)
				.put("configs", s.getJSONObject("configs")).put("share", s.getJSONObject("share"))
				.put("products", s.getJSONArray("products"))
				.put("citys", new JSONObject().put("finishs", s.getJSONArray("finishs")).put("wills", s.getJSONArray("wills")))
				.put("banners", new JSONArray().put(new JSONObject().put("id", 1).put("title", "报名有礼")
						.put("img_url", "/Uploads/banner/1.png").put("url", "")))
				.put("coupons", new JSONArray().put(new JSONObject().put("id", 9).put("youhuiquan_id", 1)
						.put("title", "立减券").put("remark", "").put("jin_e", 200).put("banxing", "1,5")
						.put("starttime", T).put("endtime", 1735689600L)));
	}

	@Test
	public void parseUserFillsSharedUserAndConstants() throws Exception {
		// Cleared first, so the checks below show that this parseUser set them, not an earlier
		// test.
		Constant.url_checkXuexi = null;
		Constant.url_timeKeeper = null;
		Constant.dPrice = 0;
		Constant.share_url = null;
		UserData u = JsonParse.parseUser(user());

		// The same instance: the parse fills the shared user rather than making a new one.
		assertTrue(u == Data.user());
		assertEquals(7, u.getId());
		// JSON null becomes Java null, not the text "null".
		assertNull(u.getName());
		assertNull(u.getNikeName());
		assertNull(u.getEmail());
		// A relative path gains the host prefix, as StringUtil.imgUrl builds it.
		assertEquals("http://api.example/Uploads/avatar/7.png", u.getImgUrl());
		assertEquals("C2", u.getCarType());
		assertEquals(2, u.getNoReadMsgCount());
		assertEquals(5, u.getProductId());
		assertTrue(u.isZxzk());
		assertEquals(120.5f, u.getLeftMoney(), 0);
		// study time is shown as sent (minutes), not converted
		assertEquals(600, u.getAll_sec());
		assertEquals(480, u.getLeft_sec());
		// T formatted in the zone set by chinaTime.
		assertEquals("2023-11-15 06:13", u.getrTime());

		JSONObject s = seed();
		JSONObject c = s.getJSONObject("configs");
		assertEquals((float) c.getDouble("DINGJIN"), Constant.dPrice, 0);
		assertEquals(c.getString("TEL"), Constant.ddTel);
		assertTrue(Constant.isOpenJiaolian);
		assertEquals((float) c.getDouble("RMB_TIME"), Constant.rmb_time, 0);
		assertEquals(c.getString("CHECK_XUEXI"), Constant.url_checkXuexi);
		assertEquals(c.getString("TIMEKEEPER"), Constant.url_timeKeeper);
		assertEquals(s.getJSONObject("share").getString("url"), Constant.share_url);

		assertEquals(4, u.getProducts().size());
		assertEquals("计时班", u.productById(5).getBanxing());
		assertTrue(u.productById(2).isWelc());
		assertFalse(u.productById(1).isWelc());
		// The seed's two city lists, kept in answer order.
		assertEquals("[武汉市, 长沙市]", u.getFinishs().toString());
		assertEquals("[南京市, 成都市]", u.getWills().toString());
		assertEquals("http://api.example/Uploads/banner/1.png", u.getBanners().get(0).getImgUrl());
		CouponData cp = u.getCoupons().get(0);
		assertEquals(200f, cp.getPrice(), 0);
		assertEquals("2023-11-15", cp.getStartTime());
		// The end time 1735689600 is midnight of that day in China time, so only the date shows.
		assertEquals("2025-01-01", cp.getEnd_time());
	}

	@Test
	public void configsAndProductsParseAsObjectOrAsTextAndReplaceTheLists() throws Exception {
		UserData u = JsonParse.parseUser(user());
		assertEquals(4, u.getProducts().size());

		JSONObject again = user();
		JSONArray one = new JSONArray().put(again.getJSONArray("products").getJSONObject(0));
		// configs and products sent as JSON text instead of objects must parse the same way.
		again.put("configs", again.getJSONObject("configs").toString()).put("products", one.toString());
		Constant.dPrice = 0;
		JsonParse.parseUser(again);
		// 500 can only come from the configs text, since dPrice was zeroed just before.
		assertEquals(500f, Constant.dPrice, 0);
		// The same user object now holds one product, not five, so a parse replaces lists rather
		// than appending; coupons and finishs keep their single counts too.
		assertEquals(1, u.getProducts().size());
		assertEquals(1, u.getCoupons().size());
		assertEquals(2, u.getFinishs().size());

		// with no upcoming city the server may leave "wills" out
		again.put("citys", new JSONObject().put("finishs", new JSONArray().put("武汉市")));
		// An answer without wills empties the list left by the earlier parse.
		JsonParse.parseUser(again);
		assertEquals("[武汉市]", u.getFinishs().toString());
		assertTrue(u.getWills().isEmpty());
	}

	@Test
	public void emptyCommentListParsesToNull() throws Exception {
		// An empty array gives null, not an empty list, both directly and inside a school answer.
		assertNull(JsonParse.parseCommentList(new JSONArray()));
		assertNull(JsonParse.parseJxInfoData(new JSONObject().put("coms", new JSONArray())).getDianpins());

		JSONArray coms = new JSONArray().put(new JSONObject().put("id", 1).put("nickname", "小王")
				.put("dianzan_num", 3).put("img_path", "Uploads/a.png").put("time", T).put("content", "教练很耐心"));
		TrainerInfoData t = JsonParse.parseTrainerInfoData(new JSONObject().put("coms", coms).put("coms_cnt", 8));
		ArrayList<CommentData> list = t.getDianpins();
		assertEquals(1, list.size());
		// The count comes from coms_cnt, not from the list length.
		assertEquals(8, t.getDianpinCnt());
		assertEquals("2023-11-15 06:13", list.get(0).getDate());
		assertEquals("http://api.example/Uploads/a.png", list.get(0).getImgUrl());
	}

	@Test
	public void timesAreSecondsShownInLocalTime() throws Exception {
		JSONObject o = new JSONObject().put("id", 4).put("title", "科目二").put("time", T);
		OrderData order = JsonParse.parseOrderData(o);
		// Each parser formats the same seconds its own way: the order adds a label and two spaces,
		// and the recharge history uses another label and colon.
		assertEquals("下单时间：2023-11-15  06:13", order.getTime());
		assertEquals("2023-11-15 06:13", JsonParse.parseMsgsList(new JSONArray().put(o)).get(0).getTime());
		assertEquals("时间:2023-11-15 06:13", JsonParse.parseRechargeHisList(new JSONArray().put(o)).get(0).getDate());

		// The content is JSON text holding k/v pairs.
		o.put("content", "[{\"k\":\"考试\",\"v\":\"科目二\"},{\"k\":\"成绩\",\"v\":\"90\"}]");
		ProgressEventData e = JsonParse.parseEventsList(new JSONArray().put(o)).get(0);
		assertEquals("11月15日", e.getTime());
		assertEquals(2023, e.getYear());
		// Each pair becomes a "k：v" line joined by newlines; the time drops the year, which
		// getYear gives separately.
		assertEquals("考试：科目二\n成绩：90", e.getContent());
	}

	@Test
	public void nestedShapesAndKeyRules() throws Exception {
		FieldInfoData f = JsonParse.parseFieldInfoData(new JSONObject()
				.put("images", "Uploads/f/1.png,http://img.example/2.png").put("mapweidu", 30.5).put("mapjindu", 114.3));
		// images is a comma list; each relative part gains the host prefix, while a full http URL
		// stays as it is.
		assertArrayEquals(new String[]{"http://api.example/Uploads/f/1.png", "http://img.example/2.png"}, f.getImgUrls());
		// mapweidu and mapjindu come back as a pair, in that order; the school keys below work the
		// same way.
		assertArrayEquals(new double[]{30.5, 114.3}, f.getLatlng(), 0);
		assertNull(JsonParse.parseFieldInfoData(new JSONObject().put("images", JSONObject.NULL)).getImgUrls());

		JSONArray jx = new JSONArray().put(new JSONObject().put("jx_weidu", 30.6).put("jx_jindu", 114.2));
		assertArrayEquals(new double[]{30.6, 114.2}, JsonParse.parseJxArr(jx).get(0).getLatlng(), 0);
		// Missing keys give 0, 0.
		assertArrayEquals(new double[]{0, 0}, JsonParse.parseTrainerArr(new JSONArray().put(new JSONObject())).get(0).getLatlng(), 0);

		JSONArray msgs = new JSONArray().put(new JSONObject().put("url", "")).put(new JSONObject().put("url", JSONObject.NULL))
				.put(new JSONObject().put("url", "http://api.example/index.php?s=/addon/Api/Dingxueyuan/help"));
		ArrayList<MessageData> m = JsonParse.parseMsgsList(msgs);
		// An empty url and a JSON null url both count as no link.
		assertFalse(m.get(0).isUrl());
		assertFalse(m.get(1).isUrl());
		assertTrue(m.get(2).isUrl());

		// Fills the shared user and constants before the order is parsed.
		JsonParse.parseUser(user());
		OrderData o = JsonParse.parseOrderData(new JSONObject().put("jiaxiao_id", 3).put("jiaolian_id", 4)
				.put("xuexi_type", "C1周末班").put("is_quxiao", 1));
		// With both ids given, from is 2 and fromId is the jiaolian_id 4; xuexi_type "C1周末班" comes
		// back as detail "周末班".
		assertEquals(2, o.getFrom());
		assertEquals(4, o.getFromId());
		assertEquals("周末班", o.getDetail());
		assertTrue(o.isQuxiao());
	}
}
