/*
 * Tests the booking history screen, reached from the User tab, against the bookings the test
 * server holds for user 1. Before each test, the seed clears booking 3's reminder flag, empties
 * the stored reminders and puts user 1 on banxing 5, the timed package. One test switches user 1
 * to banxing 1 and checks that the confirmed lesson then offers no start. openHistory opens the
 * screen, waits for the five rows and drains the screens started so far, so later started() calls
 * see only what a tap launches.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.misanix.dingding.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class YuyueHistoryTest extends UserTabBase {
	/**
	 * Prefix of the lesson-timer address; tests append the booking id, so booking 4 gives TIMER +
	 * 4.
	 */
	private static final String TIMER = "http://api.example/index.php?s=/addon/Api/Dingxueyuan/timekeeper/yuyueid/";

	private YuyueHistoryActivity activity;
	private ListView list;

	/** Booking 3 (confirmed) without a reminder; the test user on the timed package. */
	@Before
	public void seed() throws Exception {
		synchronized (server.store()) {
			// Clearing the flag and the notices undoes what the reminder test stores, so every
			// test starts with booking 3 offering a reminder.
			server.store().byId(server.store().bookings, 3).put("is_notice", 0);
			server.store().notices.clear();
			server.store().byId(server.store().users, 1).put("banxing", 5);
		}
	}

	private static JSONObject booking(long id) {
		synchronized (server.store()) {
			return server.store().byId(server.store().bookings, id);
		}
	}

	/** My bookings from the User tab, newest first: 5 waiting, 4 learning, 3 confirmed, 2 failed, 1 done. */
	private void openHistory() {
		login();
		activity = open(YuyueHistoryActivity.class, tapUserEntry(R.id.yyjl));
		list = activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Drains the screens started while opening, so started() later returns only what the
		// button taps launch.
		clearStarted(activity);
	}

	/**
	 * Looks the button up in a freshly laid-out row on each call, so label changes made after a
	 * reply are seen.
	 */
	private Button button(int row, int id) {
		return row(list, row).findViewById(id);
	}

	@Test
	public void bookingHistoryShowsEachStatus() {
		openHistory();
		// Row 0 is booking 5, the newest, and its whole text is checked. The other rows are
		// checked only by their tails: package, status and buttons.
		assertEquals("张伟\n地址：光谷训练场\n电话联系:13900000003\n上课时间：2025-03-12  星期三\n上午(9:00-12:00)\n计时班(科目三)\n等待确认\n",
				text(row(list, 0)));
		assertTrue(text(row(list, 1)).endsWith("下午(13:00-17:00)\n计时班(科目二)\n正在学习\n"));
		assertTrue(text(row(list, 2)).endsWith("计时班(科目二)\n添加提醒\n开始学车\n"));
		assertTrue(text(row(list, 3)).endsWith("计时班(科目三)\n预约失败\n"));
		assertTrue(text(row(list, 4)).endsWith("计时班(科目二)\n学习完成\n消费120元\n"));
	}

	@Test
	public void guestHasNoBookings() {
		// Without a login, the guest gets the empty-list text.
		YuyueHistoryActivity a = open(YuyueHistoryActivity.class, tapUserEntry(R.id.yyjl));
		waitFor(() -> text(a.getWindow().getDecorView()).contains("还没有任何预约~"));
	}

	@Test
	public void callTheTrainerOfABooking() {
		openHistory();
		button(0, R.id.call).performClick();
		// ACTION_DIAL opens the dialer with the number filled in, rather than placing the call.
		Intent call = started(activity, null);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000003", call.getDataString());
	}

	@Test
	public void addAReminderForAConfirmedLesson() {
		openHistory();
		button(2, R.id.add_notice).performClick();
		waitFor(() -> "已添加提醒".equals(button(2, R.id.add_notice).getText().toString()));
		// Once the reminder is added, the button has no click listener left, so a second reminder
		// cannot be sent from it.
		assertFalse(button(2, R.id.add_notice).hasOnClickListeners());
		assertEquals(1, booking(3).optInt("is_notice"));
		synchronized (server.store()) {
			// The stored reminder names user 1 and booking 3, with the lesson's date as shown and
			// the Android channel.
			JSONObject n = server.store().notices.get(0);
			assertEquals(1, n.optLong("userid"));
			assertEquals(3, n.optLong("data_id"));
			assertEquals("2025-03-08  星期六", n.optString("xuexi_date"));
			assertEquals("Android", n.optString("qudao"));
		}
	}

	@Test
	public void reminderWithTheNetworkOff() {
		openHistory();
		// With the network off, the tap only shows the network error; the button keeps its label
		// and the store flag stays 0.
		setNetwork(false);
		button(2, R.id.add_notice).performClick();
		assertEquals(activity.getString(R.string.error_network), lastToast());
		assertEquals("添加提醒", button(2, R.id.add_notice).getText().toString());
		assertEquals(0, booking(3).optInt("is_notice"));
	}

	@Test
	public void openTheLessonTimer() {
		openHistory();
		button(1, R.id.start_xuexi).performClick();
		// Passing WebActivity makes started() skip any other started screen and return the first
		// timer launch.
		Intent learning = started(activity, WebActivity.class);
		assertEquals("学车计时", learning.getStringExtra("title"));
		assertEquals(TIMER + 4, learning.getStringExtra("url"));
		button(2, R.id.start_xuexi).performClick();
		assertEquals(TIMER + 3, started(activity, WebActivity.class).getStringExtra("url"));
	}

	@Test
	public void onlyTheTimedPackageStartsAConfirmedLesson() throws Exception {
		synchronized (server.store()) {
			server.store().byId(server.store().users, 1).put("banxing", 1);
		}
		openHistory();
		// On banxing 1, the confirmed booking's button shows the booking-success label instead,
		// and tapping it starts nothing.
		assertEquals("预约成功", button(2, R.id.start_xuexi).getText().toString());
		button(2, R.id.start_xuexi).performClick();
		assertNull(started(activity, WebActivity.class));
	}
}
