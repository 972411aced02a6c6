/*
 * Tests the sign-up screen: filling it in, the product and payment drop-downs, coupons, the
 * server's answers, and entry from map cards that carry their source. open builds the screen from
 * an intent. fill sets name and sex if they are editable and picks the C1 licence, a product and a
 * payment. submit taps commit and waits for the answer. lastOrder reads what the server stored.
 * Tests that expect a new order cancel the user's unpaid orders first, since the server refuses a
 * new order while one is open.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.fragment.ListMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Sign-up with products, payment types and coupons (SignupActivity), also from the map cards. */
public class SignupTest extends AppTestBase {
	private static final String NO_WX = "本应用采用微信支付哦，您的手机还未安装微信客户端，请您下载微信继续完成支付！";
	/**
	 * The second user's phone. This user has no stored name or sex, so both fields are editable.
	 */
	private static final String USER2 = "13000000001";

	private static void loginAs(String phone) {
		Data.save().saveString("phone", phone);
		Data.user().relogin();
		// Waits until the user data shows the new phone, so later steps act as that user.
		waitFor(() -> phone.equals(Data.user().getPhone()));
	}

	/** Cancels the user's unpaid orders, so that the server takes a new one. */
	private static void cancelUnpaid(long userid) throws Exception {
		synchronized (server.store()) {
			for (JSONObject o : server.store().orders) {
				// Status 2 is an unpaid order, and only this user's orders are marked cancelled.
				if (o.optLong("userid") == userid && o.optInt("order_status") == 2) o.put("is_quxiao", 1);
			}
		}
	}

	private static int orderCount() {
		synchronized (server.store()) {
			return server.store().orders.size();
		}
	}

	private static JSONObject lastOrder() {
		synchronized (server.store()) {
			List<JSONObject> l = server.store().orders;
			return l.get(l.size() - 1);
		}
	}

	private static SignupActivity open(Intent i) {
		return Robolectric.buildActivity(SignupActivity.class, i).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the drop-down of the view and taps its row pos. */
	private static void pick(android.app.Activity a, View v, int pos) {
		v.performClick();
		// The drop-down is a PopupWindow, and the application shadow returns the latest one shown.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ListView l = (ListView) p.getContentView().findViewById(R.id.spiner_list);
		// performItemClick with a null view still runs the list's item click listener for row pos.
		l.performItemClick(null, pos, pos);
		// 50 ms of main-looper time let the screen finish handling the selection before the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Fills what a user with no stored name and sex must fill, and picks the car, the product and the payment. */
	private static void fill(SignupActivity a, String name, int product, int pay) {
		// Name and sex are disabled for a user whose profile already holds them, so they are set
		// only when enabled.
		if (a.findViewById(R.id.name).isEnabled()) ((TextView) a.findViewById(R.id.name)).setText(name);
		if (a.findViewById(R.id.man).isEnabled()) a.findViewById(R.id.man).performClick();
		a.findViewById(R.id.type_c1).performClick();
		// Product -1 skips the product pick, for a screen whose product is preset and locked.
		if (product >= 0) pick(a, a.findViewById(R.id.products), product);
		pick(a, a.findViewById(R.id.pays), pay);
	}

	/** Taps the commit button and waits until the server's answer was handled. */
	private static void submit(SignupActivity a) {
		a.findViewById(R.id.commit).performClick();
		waitFor(() -> a.findViewById(R.id.loading) == null);
	}

	private static CheckBox coupon(SignupActivity a, int row) {
		// getChildAt indexes the list's current child views. These match coupon rows only while
		// the list starts at its first row.
		return (CheckBox) ((ListView) a.findViewById(R.id.layout_yhq_child)).getChildAt(row).findViewById(R.id.ck);
	}

	// offline payment, ending on the result screen
	@Test
	public void offlineSignupOpensResult() throws Exception {
		login();
		cancelUnpaid(1);
		SignupActivity a = open(new Intent());
		// The logged-in test user has a stored name and sex, so both are shown and locked.
		assertEquals("测试学员", text(a, R.id.name));
		assertFalse(a.findViewById(R.id.name).isEnabled());
		assertEquals(PHONE, text(a, R.id.phone));
		assertTrue(((RadioButton) a.findViewById(R.id.man)).isChecked());
		assertFalse(a.findViewById(R.id.women).isEnabled());
		// Product row 0 is the C1 class at 3800, and payment row 2 is the offline one. With
		// offline payment, the commit button shows a submit label instead of an amount.
		fill(a, null, 0, 2);
		assertEquals("C1普通班(￥3800)", text(a, R.id.products));
		assertEquals("提交资料", text(a, R.id.commit));
		int before = orderCount();
		submit(a);
		assertEquals(PayResultActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(before + 1, orderCount());
		JSONObject o = lastOrder();
		assertEquals(1, o.getLong("userid"));
		assertEquals("C1普通班", o.getString("xuexi_type"));
		// The offline choice is stored as pay type 3.
		assertEquals(3, o.getInt("pay_type"));
		assertEquals("C1", o.getString("jiazhao_type"));
		assertEquals("男", o.getString("sex"));
		assertEquals(3800, o.getDouble("order_total"), 0);
	}

	// full payment with a fitting coupon uses the checked coupon's id, and WeChat is missing
	@Test
	public void fullPaymentUsesCheckedCoupon() throws Exception {
		login();
		cancelUnpaid(1);
		SignupActivity a = open(new Intent());
		fill(a, null, 0, 1);
		assertEquals("微信支付全款", text(a, R.id.pays));
		// Coupon 0 fits the product and is checked by default. Coupon 1 does not fit and is
		// unchecked and disabled. 3800 minus the 200 coupon gives 3600.
		assertTrue(coupon(a, 0).isChecked() && coupon(a, 0).isEnabled());
		assertFalse(coupon(a, 1).isChecked() || coupon(a, 1).isEnabled());
		assertEquals("已优惠￥200元", text(a, R.id.haveyh));
		assertEquals("微信支付(￥3600)", text(a, R.id.commit));
		// dealUseCoupons collects the checked coupons' ids, which here is only id 1.
		assertEquals("1", a.dealUseCoupons().useCoupons);
		submit(a);
		assertEquals(NO_WX, lastToast());
		JSONObject o = lastOrder();
		// Full payment is stored as pay type 2 with the reduced amount.
		assertEquals(2, o.getInt("pay_type"));
		assertEquals(3600, o.getDouble("rmb"), 0);
	}

	// full payment for a product no coupon fits neither crashes nor uses a coupon
	@Test
	public void fullPaymentWithoutFittingCoupon() throws Exception {
		JSONObject c;
		synchronized (server.store()) {
			c = server.store().byId(server.store().coupons, 1);
			// Marking coupon 1 used leaves no fitting coupon. The finally block puts the flag back
			// even when an assertion fails.
			c.put("used", 1);
		}
		try {
			login();
			cancelUnpaid(1);
			SignupActivity a = open(new Intent());
			fill(a, null, 0, 1);
			assertFalse(coupon(a, 0).isChecked() || coupon(a, 0).isEnabled());
			// With no checked coupon, dealUseCoupons returns null and the full 3800 is charged.
			assertNull(a.dealUseCoupons());
			assertEquals("微信支付(￥3800)", text(a, R.id.commit));
			submit(a);
			assertEquals(NO_WX, lastToast());
			assertEquals(3800, lastOrder().getDouble("rmb"), 0);
		} finally {
			synchronized (server.store()) {
				c.put("used", 0);
			}
		}
	}

	// coupons apply only to full payment; the deposit drops them and pays the configured deposit
	@Test
	public void depositDropsCoupons() throws Exception {
		login();
		cancelUnpaid(1);
		SignupActivity a = open(new Intent());
		fill(a, null, 0, 1);
		assertTrue(coupon(a, 0).isChecked());
		// Switching to payment row 0, the deposit, unchecks and disables the coupons. The charge
		// becomes the configured 500, and the order gets pay type 1.
		pick(a, a.findViewById(R.id.pays), 0);
		assertEquals("微信支付定金(500元)", text(a, R.id.pays));
		assertFalse(coupon(a, 0).isChecked() || coupon(a, 0).isEnabled());
		assertNull(a.dealUseCoupons());
		assertEquals("微信支付(￥500)", text(a, R.id.commit));
		submit(a);
		assertEquals(NO_WX, lastToast());
		assertEquals(1, lastOrder().getInt("pay_type"));
		assertEquals(500, lastOrder().getDouble("rmb"), 0);
	}

	// the per-minute product 5 locks the payment to full payment; another product frees it
	@Test
	public void product5LocksPayment() {
		login();
		SignupActivity a = open(new Intent());
		// Product row 3 is product 5, the per-minute one at 150. It forces full payment and
		// disables the payment drop-down until another product is picked.
		pick(a, a.findViewById(R.id.products), 3);
		assertEquals("计时学车(￥150)", text(a, R.id.products));
		assertEquals("微信支付全款", text(a, R.id.pays));
		assertFalse(a.findViewById(R.id.pays).isEnabled());
		pick(a, a.findViewById(R.id.products), 0);
		assertTrue(a.findViewById(R.id.pays).isEnabled());
	}

	// with an unpaid order the server refuses a new one
	@Test
	public void unpaidOrderRefusesNewOne() throws Exception {
		synchronized (server.store()) {
			// Order 4 is the test user's and is left open and unpaid. The server therefore
			// refuses, stores nothing, and no result screen starts.
			server.store().byId(server.store().orders, 4).put("is_quxiao", 0);
		}
		login();
		SignupActivity a = open(new Intent());
		fill(a, null, 0, 2);
		int before = orderCount();
		submit(a);
		assertEquals("您还有未处理的订单哦！", lastToast());
		assertEquals(before, orderCount());
		assertNull(nextStarted(a));
	}

	// checkContent's checks in order (a user with no stored name or sex)
	@Test
	public void checksInOrder() {
		loginAs(USER2);
		SignupActivity a = open(new Intent());
		View commit = a.findViewById(R.id.commit);
		// Each step sets the name (null leaves it empty), taps commit and expects the next check's
		// toast. The order is: empty name, a one-character name, then missing sex.
		String[][] steps = {{"请输入您的姓名", null}, {"请输入您的真实姓名！", "张"}, {"请选择性别", "张三"}};
		for (String[] s : steps) {
			if (s[1] != null) ((TextView) a.findViewById(R.id.name)).setText(s[1]);
			commit.performClick();
			assertEquals(s[0], ShadowToast.getTextOfLatestToast());
		}
		a.findViewById(R.id.women).performClick();
		commit.performClick();
		assertEquals("请选择驾照类型", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.type_c1).performClick();
		commit.performClick();
		assertEquals("请选择报名套餐", ShadowToast.getTextOfLatestToast());
		pick(a, a.findViewById(R.id.products), 1);
		commit.performClick();
		assertEquals("请选择适合您的支付方式！", ShadowToast.getTextOfLatestToast());
		// No loading view is shown, because the checks stopped the commit before any request.
		assertNull(a.findViewById(R.id.loading));
	}

	// a guest is sent to the login screen
	@Test
	public void guestGoesToLogin() {
		// create() alone is enough, since a guest is sent to login and the screen finishes while
		// being created.
		SignupActivity a = Robolectric.buildActivity(SignupActivity.class).create().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Taps the first marker of the map fragment and the sign-up button of the card that opens; checks the card showed the entry the sign-up is for. */
	private static Intent signupFromCard(android.app.Activity host, ListMapFragment f, List<JSONObject> src, String nameKey) {
		BaiduMap map = ((MapView) f.getView().findViewById(R.id.bmapView)).getMap();
		// Waits for markers to be placed. Tapping the first marker opens its card as a popup
		// window.
		waitFor(() -> map.getMarkers().size() > 0);
		map.performMarkerClick(map.getMarkers().get(0));
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		card.findViewById(R.id.call).performClick();
		Intent i = nextStarted(host);
		assertEquals(SignupActivity.class.getName(), i.getComponent().getClassName());
		// The card's name must equal the name of the entry whose id arrived as fromId, which ties
		// the shown card to the sign-up.
		assertEquals(nameOf(src, i, nameKey), ((TextView) card.findViewById(R.id.name)).getText().toString());
		return i;
	}

	private static String nameOf(List<JSONObject> l, Intent i, String key) {
		synchronized (server.store()) {
			// fromId falls back to 0 when the intent lacks it.
			return server.store().byId(l, i.getLongExtra("fromId", 0)).optString(key);
		}
	}

	// a field's card on the map sends source 1, and the order records that field
	@Test
	public void fieldCardSendsSource1() throws Exception {
		loginAs(USER2);
		cancelUnpaid(2);
		MapActivity m = Robolectric.buildActivity(MapActivity.class).setup().get();
		Intent i = signupFromCard(m, (ListMapFragment) m.getFragmentManager().findFragmentByTag("map"), server.store().fields, "name");
		// Source 1 is a field. The order then carries the field in changdi_id and leaves school
		// and trainer ids at 0, checked through their sum.
		assertEquals(1, i.getIntExtra("from", -1));
		SignupActivity a = open(i);
		fill(a, "李四", 0, 2);
		submit(a);
		JSONObject o = lastOrder();
		assertEquals(2, o.getLong("userid"));
		assertEquals(i.getLongExtra("fromId", 0), o.getLong("changdi_id"));
		assertEquals(0, o.getLong("jiaxiao_id") + o.getLong("jiaolian_id"));
	}

	// a trainer's card on the map sends source 2 and the trainer's class, which is preset and locked
	@Test
	public void trainerCardLocksProduct() throws Exception {
		loginAs(USER2);
		cancelUnpaid(2);
		MapActivity m = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Switches the map to trainers and waits for their load before a marker is tapped.
		m.findViewById(R.id.trainer).performClick();
		waitFor(() -> m.findViewById(R.id.loading) == null);
		Intent i = signupFromCard(m, (ListMapFragment) m.getFragmentManager().findFragmentByTag("map"), server.store().trainers, "name");
		assertEquals(2, i.getIntExtra("from", -1));
		String banxing = nameOf(server.store().trainers, i, "banxing");
		// The card also passes the trainer's banxing, and the screen presets the product matching
		// it.
		assertEquals(banxing, i.getStringExtra("banxing"));
		SignupActivity a = open(i);
		assertEquals(Data.user().productByBanxing(banxing).toSimpleStr(), text(a, R.id.products));
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.products).performClick();
		// With the product locked, the tap only shows a toast. The latest popup is still the one
		// from before.
		assertEquals("您选择的教练无法更换套餐哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Product -1 keeps the preset product.
		fill(a, "李四", -1, 2);
		submit(a);
		JSONObject o = lastOrder();
		assertEquals(i.getLongExtra("fromId", 0), o.getLong("jiaolian_id"));
		assertEquals(Data.user().productByBanxing(banxing).getTitle(), o.getString("xuexi_type"));
	}

	// a school's card on a list's map sends source 0, and the order records that school
	@Test
	public void schoolCardSendsSource0() throws Exception {
		loginAs(USER2);
		cancelUnpaid(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// From the field tab, row 1 of the radioButton3 drop-down switches to the jiaxiao list,
		// and the map button then shows it on a map.
		main.findViewById(R.id.main_radiogroup).findViewById(R.id.field).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("field") != null);
		pick(main, main.getFragmentManager().findFragmentByTag("field").getView().findViewById(R.id.radioButton3), 1);
		waitFor(() -> main.getFragmentManager().findFragmentByTag("jiaxiao") != null);
		main.map.performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("map") != null);
		Intent i = signupFromCard(main, (ListMapFragment) main.getFragmentManager().findFragmentByTag("map"), server.store().schools, "jx_name");
		assertEquals(0, i.getIntExtra("from", -1));
		SignupActivity a = open(i);
		fill(a, "李四", 0, 2);
		submit(a);
		JSONObject o = lastOrder();
		assertEquals(i.getLongExtra("fromId", 0), o.getLong("jiaxiao_id"));
		synchronized (server.store()) {
			// The order's title is the jx_name of the school it records.
			assertEquals(server.store().byId(server.store().schools, o.getLong("jiaxiao_id")).getString("jx_name"),
					o.getString("title"));
		}
	}
}
