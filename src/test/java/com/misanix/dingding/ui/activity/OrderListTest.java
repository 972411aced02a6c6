/*
 * Tests the My orders list reached from the user tab: how each row labels its cancel and status
 * buttons by payment type and state, where taps on a row lead, and cancelling and paying. The seed
 * keeps orders 1 to 4 and marks order 4 not cancelled. openOrdersOfUser builds the activity step
 * by step so it can wait for the adapter set in onCreate and then for a new one after resume. The
 * checks therefore read the reloaded list.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderListTest extends UserTabBase {
	/**
	 * The toast shown when a WeChat payment starts without the WeChat client installed.
	 */
	private static final String NO_WECHAT = "本应用采用微信支付哦，您的手机还未安装微信客户端，请您下载微信继续完成支付！";

	private OrderListActivity activity;
	private ListView list;

	/** The seed's orders: 4 unpaid (full price), 3 cancelled, 2 paid, 1 a paid deposit. */
	@Before
	public void seedOrders() throws Exception {
		synchronized (server.store()) {
			// Tests add order 5 (the balance) and addOrder's rows. Dropping ids above 4 and
			// un-cancelling order 4 brings the seed back.
			server.store().orders.removeIf(o -> o.optLong("id") > 4);
			server.store().byId(server.store().orders, 4).put("is_quxiao", 0);
		}
	}

	private static JSONObject order(long id) {
		synchronized (server.store()) {
			return server.store().byId(server.store().orders, id);
		}
	}

	/** Opens My orders from the User tab; the screen loads its list in onCreate and again in onResume. */
	private void openOrders() {
		login();
		openOrdersOfUser();
	}

	private void openOrdersOfUser() {
		Intent i = tapUserEntry(R.id.order);
		// create() alone runs the first load. start and resume come later, so the two loads can be
		// told apart.
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class, i).create();
		activity = c.get();
		list = activity.findViewById(R.id.orderlist);
		waitFor(() -> list.getAdapter() != null);
		// The first adapter is kept so the wait below ends only once the onResume load has set a
		// different one.
		Adapter first = list.getAdapter();
		c.start().resume().visible();
		waitFor(() -> list.getAdapter() != first);
	}

	private Button button(int row, int id) {
		return row(list, row).findViewById(id);
	}

	private static String label(Button b) {
		// Renders a button for comparison. A visible enabled button gives its text, a visible
		// disabled one gives its text plus (off), and a hidden one gives a dash.
		return b.getVisibility() == View.VISIBLE ? b.getText() + (b.isEnabled() ? "" : "(off)") : "-";
	}

	@Test
	public void listOrdersAndOpenWhatTheyWereFor() {
		openOrders();
		// Rows run from order 4 to order 1: unpaid, cancelled, paid, and paid deposit.
		assertEquals(4, list.getAdapter().getCount());
		String r0 = text(row(list, 0));
		assertTrue(r0, r0.contains("张伟") && r0.contains("下单时间：") && r0.contains("C2VIP班")
				&& r0.contains("详情：VIP班(C2) ￥5500") && r0.contains("全款￥5300") && r0.contains("订单号：DD17395000004"));
		assertEquals("取消订单 立即支付", label(button(0, R.id.cancel)) + " " + label(button(0, R.id.status)));
		assertEquals("- 已取消(off)", label(button(1, R.id.cancel)) + " " + label(button(1, R.id.status)));
		assertEquals("- 已完成(off)", label(button(2, R.id.cancel)) + " " + label(button(2, R.id.status)));
		// The paid deposit shows a disabled finished label on the cancel button and offers the
		// balance payment on the status button.
		assertEquals("已完成(off) 支付尾款", label(button(3, R.id.cancel)) + " " + label(button(3, R.id.status)));
		assertTrue(text(row(list, 3)).contains("定金￥500"));

		// Tapping parts of a row opens what the order was for. Row 0's top opens trainer 3, row
		// 1's content opens field 1, and row 3's top opens school 1.
		row(list, 0).findViewById(R.id.top).performClick();
		Intent t = started(activity, TrainerInfoActivity.class);
		assertEquals(3, t.getLongExtra("id", 0));
		row(list, 1).findViewById(R.id.conten).performClick();
		assertEquals(1, started(activity, FieldInfoActivity.class).getLongExtra("id", 0));
		row(list, 3).findViewById(R.id.top).performClick();
		assertEquals(1, started(activity, JxInfoActivity.class).getLongExtra("id", 0));
	}

	@Test
	public void cancelAnUnpaidOrder() {
		openOrders();
		button(0, R.id.cancel).performClick();
		// The shadow is taken before confirming so that hasBeenDismissed can be checked after the
		// dialog has closed.
		ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确定要取消订单吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		// The server marks the order cancelled first. The row then shows a disabled cancelled
		// status and hides its cancel button.
		waitFor(() -> order(4).optInt("is_quxiao") == 1);
		waitFor(() -> "已取消".equals(button(0, R.id.status).getText().toString()));
		assertFalse(button(0, R.id.status).isEnabled());
		assertEquals(View.INVISIBLE, button(0, R.id.cancel).getVisibility());
		assertTrue(dialog.hasBeenDismissed());
	}

	@Test
	public void cancelDialogBackedOutKeepsTheOrder() {
		openOrders();
		button(0, R.id.cancel).performClick();
		// Backing out sends no request: the order stays uncancelled and the row still offers
		// payment.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, order(4).optInt("is_quxiao"));
		assertEquals("立即支付", button(0, R.id.status).getText().toString());
	}

	@Test
	public void payAnUnpaidOrderNeedsWeChat() {
		openOrders();
		button(0, R.id.status).performClick();
		assertEquals(NO_WECHAT, lastToast());
		// Without WeChat, order 4 keeps status 2, the unpaid state.
		assertEquals(2, order(4).optInt("order_status"));
	}

	@Test
	public void payTheBalanceOfADeposit() throws Exception {
		synchronized (server.store()) {
			// Order 4 is cancelled first so that no unpaid order stands in the way of the new
			// balance order.
			order(4).put("is_quxiao", 1);
		}
		openOrders();
		button(3, R.id.status).performClick();
		// The balance becomes new order 5. It has pay type 4 and rmb 3300, which is the 3800 total
		// less the 500 deposit, and status 2 because it is not yet paid.
		waitFor(() -> order(5) != null);
		JSONObject balance = order(5);
		assertEquals(4, balance.getInt("pay_type"));
		assertEquals(3300, balance.getDouble("rmb"), 0);
		assertEquals(3800, balance.getDouble("order_total"), 0);
		assertEquals(1, balance.getLong("jiaxiao_id"));
		assertEquals("测试学员", balance.getString("name"));
		assertEquals(2, balance.getInt("order_status"));
		assertEquals(NO_WECHAT, lastToast());
	}

	private static void addOrder(int payType, int status, int cancelled, float rmb) throws Exception {
		synchronized (server.store()) {
			// Each added order is a copy of order 1 for user 2, with the given payment type,
			// status, cancelled flag and amount.
			server.store().add(server.store().orders, new JSONObject(order(1).toString()).put("userid", 2)
					.put("pay_type", payType).put("order_status", status).put("is_quxiao", cancelled).put("rmb", rmb));
		}
	}

	@Test
	public void orderButtonsFollowPaymentAndState() throws Exception {
		addOrder(1, 1, 0, 500);
		addOrder(4, 1, 0, 3300);
		addOrder(3, 2, 0, 3800);
		addOrder(3, 2, 1, 3800);
		addOrder(1, 2, 0, 500);
		// Switches to user 2, who owns only the five orders added above, and waits until the
		// relogin has taken effect.
		Data.save().saveString("phone", "13000000001");
		Data.user().relogin();
		waitFor(() -> Data.user().getId() == 2);
		openOrdersOfUser();
		assertEquals(5, list.getAdapter().getCount());
		// Rows come newest first, so shown[0] is the last addOrder call (an unpaid deposit) and
		// shown[4] is the first (a paid deposit). Type 3 is offline payment, type 4 the balance,
		// and status 1 a completed order.
		String[] shown = {"取消订单 立即支付 定金￥500", "线下支付(off) 已取消(off) 全款￥3800", "取消订单 线下支付(off) ￥3800",
				"- 已完成(off) 尾款￥3300", "- 已完成(off) 定金￥500"};
		for (int i = 0; i < 5; i++) {
			assertEquals(shown[i], label(button(i, R.id.cancel)) + " " + label(button(i, R.id.status)) + " "
					+ ((TextView) row(list, i).findViewById(R.id.money)).getText());
		}
	}
}
