/*
 * Tests the recharge screen from the user tab. It covers the rate and time totals shown, how the
 * chosen or typed amount turns into minutes, and how a valid amount asks the server for an order
 * number before the WeChat step. It also covers the recharge history. orderNumbers counts the
 * order numbers the test server has handed out, so a test can see whether a request reached it.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.misanix.dingding.R;

import org.junit.Test;

public class RechargeTest extends UserTabBase {

	private static int orderNumbers() {
		synchronized (server.store()) {
			return server.store().rechargeNums.size();
		}
	}

	private static String txt(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private RechargeActivity openRecharge() {
		login();
		return open(RechargeActivity.class, tapUserEntry(R.id.czzx));
	}

	@Test
	public void rechargeAsksAnOrderNumberThenNeedsWeChat() {
		RechargeActivity a = openRecharge();
		// The rate is 2 per minute, so the preselected 50 gives 25 minutes and option 3, 200,
		// gives 100.
		assertEquals("(2元=1分钟)", txt(a, R.id.duihuan));
		assertEquals("600", txt(a, R.id.alltime_num));
		assertEquals("480", txt(a, R.id.lefttime_num));
		RadioButton first = a.findViewById(R.id.recharge1);
		assertEquals("50元", first.getText().toString());
		assertTrue(first.isChecked());
		assertEquals("50", txt(a, R.id.fill_money));
		assertEquals("25分钟", txt(a, R.id.can_get_time));

		a.findViewById(R.id.recharge3).performClick();
		assertFalse(first.isChecked());
		assertEquals("200", txt(a, R.id.fill_money));
		assertEquals("100分钟", txt(a, R.id.can_get_time));
		((TextView) a.findViewById(R.id.fill_money)).setText("101");
		assertEquals("50分钟", txt(a, R.id.can_get_time));

		int before = orderNumbers();
		a.findViewById(R.id.recharge).performClick();
		// The order number is requested before WeChat is checked. The count therefore rises by one
		// even though the payment cannot go on.
		waitFor(() -> orderNumbers() == before + 1);
		assertEquals("本应用采用微信支付哦，您的手机还未安装微信客户端，请您下载微信继续完成支付！", lastToast());
	}

	@Test
	public void emptyAmountIsInvalid() {
		RechargeActivity a = openRecharge();
		((TextView) a.findViewById(R.id.fill_money)).setText("");
		assertEquals("0分钟", txt(a, R.id.can_get_time));
		int before = orderNumbers();
		a.findViewById(R.id.recharge).performClick();
		assertEquals("您输入了无效金额！", lastToast());
		assertEquals(before, orderNumbers());
	}

	@Test
	public void rechargeHistory() {
		RechargeActivity a = openRecharge();
		a.findViewById(R.id.history).performClick();
		RechargeHisActivity h = open(RechargeHisActivity.class, started(a, RechargeHisActivity.class));
		assertEquals("充值记录", h.getMyTitle());
		ListView list = h.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		// The two seeded recharges appear newest first: row 0 ends in 2 and row 1 in 1.
		assertEquals(2, list.getAdapter().getCount());
		View r = row(list, 0);
		assertEquals("订单号:CZ17400000002", ((TextView) r.findViewById(R.id.recharge_order)).getText().toString());
		assertTrue(((TextView) r.findViewById(R.id.recharge_date)).getText().toString().matches("时间:2025-02-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("充值:50元", ((TextView) r.findViewById(R.id.recharge_rmb)).getText().toString());
		assertEquals("订单号:CZ17365000001", ((TextView) row(list, 1).findViewById(R.id.recharge_order)).getText().toString());
	}
}
