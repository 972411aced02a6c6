/*
 * Covers the My trainer screen and the booking screens it leads to, driven from the user tab
 * against the seeded test server. The seed removes bookings and trainers with ids above 5 and
 * resets user 1 to trainer 1, package 5 and 480 seconds left, so each test starts from the same
 * store. openMyTrainer logs in, opens the screen and stores the activity and its list in fields,
 * which trainers() and the tests then read. list stays null when the screen shows the contact text
 * instead of a list.
 */
package com.misanix.dingding.ui.activity;

import static com.misanix.dingding.ui.activity.HomeTest.fix;
import static com.misanix.dingding.ui.activity.HomeTest.noPosition;
import static com.misanix.dingding.ui.activity.HomeTest.restore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.ui.view.widget.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MyTrainerTest extends UserTabBase {
	private MyTrainerActivity activity;
	private XListView list;

	/** The test user as seeded: trainer 1, the timed package (5), 480 s left; no bookings or trainers added. */
	@Before
	public void seed() throws Exception {
		synchronized (server.store()) {
			// Tests add booking 6 and trainers 6 to 13, and removing ids above 5 takes these out
			// again.
			server.store().bookings.removeIf(b -> b.optLong("id") > 5);
			server.store().trainers.removeIf(t -> t.optLong("id") > 5);
			server.store().byId(server.store().users, 1).put("jiaolianid", 1).put("banxing", 5).put("left_sec", 480);
		}
	}

	private static void setUser(String key, int value) throws Exception {
		synchronized (server.store()) {
			server.store().byId(server.store().users, 1).put(key, value);
		}
	}

	private static JSONObject booking(long id) {
		synchronized (server.store()) {
			return server.store().byId(server.store().bookings, id);
		}
	}

	private void openMyTrainer() {
		login();
		activity = open(MyTrainerActivity.class, tapUserEntry(R.id.mytrainer));
		// The wait ends on either outcome, the trainer list or the contact text. The screen shows
		// no list when the user has no trainer and the package is not 5.
		waitFor(() -> activity.findViewById(R.id.listView) != null || text(activity.getWindow().getDecorView()).contains("客服"));
		list = activity.findViewById(R.id.listView);
	}

	private int trainers() {
		// The list adapter also counts header and footer views. Subtracting them leaves only
		// trainer rows, for example 10 on the first page below.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String txt(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row of the chooser dialog that is showing. */
	private static void choose(int position) {
		// Asserts that the row tap itself closed the dialog, so the next chooser opened is the
		// latest one.
		Dialog d = ShadowDialog.getLatestDialog();
		tapRow(d.findViewById(R.id.lv_chooser), position);
		assertFalse(d.isShowing());
	}

	@Test
	public void myTrainerAndRecommendedTrainersWithLoadMore() throws Exception {
		synchronized (server.store()) {
			// Adds eight copies of trainer 4 with ids 6 to 13 and distinct names and mapweidu
			// values, from 29.94 for id 6 down to 29.87 for id 13. With the five seeded trainers
			// this makes 13.
			for (int i = 6; i <= 13; i++) {
				server.store().trainers.add(new JSONObject(server.store().byId(server.store().trainers, 4).toString())
						.put("id", i).put("name", "教练" + i).put("mapweidu", 30.0 - i * 0.01));
			}
		}
		openMyTrainer();
		View card = activity.findViewById(R.id.my_layout);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("王建国", txt(card, R.id.name));
		assertEquals("已有88人预约", txt(card, R.id.renqi));
		assertEquals("8年教龄", txt(card, R.id.banxing));
		assertEquals("光谷训练场", txt(card, R.id.place));
		assertTrue(txt(card, R.id.distance).matches("距离\\d+\\.\\dkm"));
		assertEquals("预约", txt(card, R.id.call));

		// The first page shows 10 of the 13 trainers, and loading more adds the remaining 3.
		assertEquals(10, trainers());
		assertTrue(text(row(list, 1)).contains("李明"));
		tapRow(list, 1);
		Intent his = started(activity, JlYuyueHistoryActivity.class);
		assertEquals("李明", ((TrainerInfoData) his.getBundleExtra("bt").getParcelable("data")).getName());

		View footer = activity.findViewById(R.id.xlistview_footer_content);
		// Tapping the footer starts a load. The hint switches to the loading text at once and goes
		// back to the pull-up text once the next page has arrived.
		footer.performClick();
		assertEquals("正在加载...", txt(footer, R.id.xlistview_footer_hint));
		waitFor(() -> "上拉加载更多".equals(txt(footer, R.id.xlistview_footer_hint)));
		assertEquals(13, trainers());
		// The list's own count matches the adapter's, so the list took in the appended rows.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(text(row(list, 13)).contains("陈强"));
		// A second load finds nothing beyond 13. The footer ends on the no-more-data text and the
		// count is unchanged.
		footer.performClick();
		waitFor(() -> "没有更多数据啦！".equals(txt(footer, R.id.xlistview_footer_hint)));
		assertEquals(13, trainers());
	}

	// with no position at first: once a fix comes, a recycled trainer row shows its distance
	@Test
	public void aRecycledRowShowsTheDistanceOnceAFixComes() {
		// The value from noPosition is handed to fix and then restore. The finally block restores
		// it even when an assertion fails, so later tests keep their position.
		String[] kept = noPosition();
		try {
			openMyTrainer();
			View row = list.getAdapter().getView(1, null, list);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.distance).getVisibility());
			fix(kept);
			// Passing the earlier row as convertView makes the adapter reuse that view, which is
			// the recycled case under test.
			row = list.getAdapter().getView(1, row, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.distance).getVisibility());
			assertTrue(txt(row, R.id.distance).matches("距离\\d+\\.\\dkm"));
		} finally {
			restore(kept);
		}
	}

	@Test
	public void trainerCardNeedsATrainerOrTheTimedPackage() throws Exception {
		// With no trainer, the card is gone and only the 5 seeded trainers are listed.
		setUser("jiaolianid", 0);
		openMyTrainer();
		assertEquals(View.GONE, activity.findViewById(R.id.my_layout).getVisibility());
		assertEquals(5, trainers());

		// A package other than 5 on top of that leaves no list at all. list is read as null and
		// the contact text shows instead.
		setUser("banxing", 1);
		openMyTrainer();
		assertNull(list);
		assertTrue(text(activity.getWindow().getDecorView()).contains("请联系我们的客服帮您安排教练~\n\n客服电话:027-88886666"));
	}

	@Test
	public void notSignedUpCannotOpenMyTrainer() {
		// Without login() the entry gives no intent, only the sign-up toast.
		assertNull(tapUserEntry(R.id.mytrainer));
		assertEquals("您还没有成功报名哦！", lastToast());
	}

	@Test
	public void bookingsWithMyTrainer() {
		openMyTrainer();
		// Tapping the card opens the booking history for the user's own trainer.
		activity.findViewById(R.id.item_bg).performClick();
		JlYuyueHistoryActivity a = open(JlYuyueHistoryActivity.class, started(activity, JlYuyueHistoryActivity.class));
		assertEquals("王建国", txt(a.getWindow().getDecorView(), R.id.name));
		assertEquals("地址：光谷训练场", txt(a.getWindow().getDecorView(), R.id.place));
		assertEquals("电话联系:13900000001", txt(a.getWindow().getDecorView(), R.id.call));
		ListView rows = a.findViewById(R.id.listView);
		// The three seeded bookings with this trainer are listed newest first. Each row's text
		// ends with the state shown for that booking.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("上课时间：2025-03-09  星期日\n下午(13:00-17:00)\n计时班(科目二)\n正在学习\n", text(row(rows, 0)));
		assertEquals("上课时间：2025-03-08  星期六\n上午(9:00-12:00)\n计时班(科目二)\n添加提醒\n开始学车\n", text(row(rows, 1)));
		assertEquals("上课时间：2025-03-01  星期六\n上午(9:00-12:00)\n计时班(科目二)\n学习完成\n消费120元\n", text(row(rows, 2)));
	}

	// a refresh request (push payload 3) reloads an open booking list, and no longer once the user has left it
	@Test
	public void bookingListsRefreshOnlyWhileOpen() {
		openMyTrainer();
		activity.findViewById(R.id.item_bg).performClick();
		// Both screens are built with setup() so the test holds their controllers and can destroy
		// them.
		refreshesOnlyWhileOpen(Robolectric.buildActivity(JlYuyueHistoryActivity.class, started(activity, JlYuyueHistoryActivity.class)).setup());
		refreshesOnlyWhileOpen(Robolectric.buildActivity(YuyueHistoryActivity.class, tapUserEntry(R.id.yyjl)).setup());
	}

	private static void refreshesOnlyWhileOpen(ActivityController<?> c) {
		// Payload 3 asks an open booking list to reload. Handling it resets the id to 0, which the
		// wait looks for.
		Data.user().setCurPayloadId(3);
		waitFor(() -> Data.user().getCurPayloadId() == 0);
		// After destroy, the same payload must stay unhandled. Three seconds of main-looper time
		// pass and the id is still 3.
		c.pause().stop().destroy();
		Data.user().setCurPayloadId(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, Data.user().getCurPayloadId());
	}

	// opened without a trainer, the bookings screen stays empty
	@Test
	public void bookingsScreenWithoutATrainerStaysEmpty() {
		// Built without an intent, the screen has no trainer to show, so the name stays empty.
		JlYuyueHistoryActivity a = Robolectric.buildActivity(JlYuyueHistoryActivity.class).setup().get();
		assertEquals("", txt(a.getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void bookALesson() {
		openMyTrainer();
		// The card's call button books the user's own trainer. The booking screen starts on the
		// timed class, which matches package 5.
		activity.findViewById(R.id.my_layout).findViewById(R.id.call).performClick();
		Intent i = started(activity, ReqYuyueActivity.class);
		ReqYuyueActivity req = open(ReqYuyueActivity.class, i);
		View screen = req.getWindow().getDecorView();
		assertEquals("王建国", txt(screen, R.id.name));
		assertEquals("计时班", txt(screen, R.id.select_type));

		req.findViewById(R.id.choose_date).performClick();
		ListView dates = ShadowDialog.getLatestDialog().findViewById(R.id.lv_chooser);
		// The date chooser offers 10 days starting tomorrow, aferNDayAndWk(1). Choosing row 2
		// below gives afterNDay(3), the date checked later.
		assertEquals(10, dates.getAdapter().getCount());
		assertEquals(ReqYuyueActivity.aferNDayAndWk(1), dates.getAdapter().getItem(0));
		choose(2);
		req.findViewById(R.id.choose_time).performClick();
		// Time row 1, subject row 1 and type row 0 become the second, third and fourth fields of
		// the expected booking string.
		choose(1);
		req.findViewById(R.id.choose_kemu).performClick();
		choose(1);
		req.findViewById(R.id.choose_type).performClick();
		choose(0);
		assertEquals("普通班", txt(screen, R.id.select_type));
		String date = ReqYuyueActivity.afterNDay(3);
		assertEquals(date, txt(screen, R.id.select_date));
		req.findViewById(R.id.submit).performClick();

		// Id 6 is the first id after the seed's bookings, and the booking appears there once the
		// server has stored it.
		waitFor(() -> booking(6) != null);
		JSONObject b = booking(6);
		assertEquals(1, b.optLong("userid"));
		assertEquals(1, b.optLong("jiaolianid"));
		assertEquals(date + "|下午|普通班|科目三|1", b.optString("xuexi_date") + "|" + b.optString("xuexi_time") + "|"
				+ b.optString("xuexi_type") + "|" + b.optString("xuexi_kemu") + "|" + b.optInt("status"));
		waitFor(req::isFinishing);
		assertEquals("已发送预约请求", lastToast());
		// The booking screen returns result code 100 and also starts the booking history.
		assertEquals(100, shadowOf(req).getResultCode());
		assertNotNull(started(req, YuyueHistoryActivity.class));

		// Handing result 100 back to My trainer makes it finish with the same code, passing the
		// result on.
		shadowOf(activity).receiveResult(i, 100, null);
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
	}

	@Test
	public void bookingNeedsADate() {
		openMyTrainer();
		activity.findViewById(R.id.my_layout).findViewById(R.id.call).performClick();
		ReqYuyueActivity req = open(ReqYuyueActivity.class, started(activity, ReqYuyueActivity.class));
		// With no date chosen, submit stops at the date check and the screen stays open.
		req.findViewById(R.id.submit).performClick();
		assertEquals("请选择预约日期", lastToast());
		assertFalse(req.isFinishing());
	}

	@Test
	public void refusedBookingShowsTheServersReason() throws Exception {
		// With no seconds left the server refuses the booking. Its reason shows as a toast, no
		// booking 6 is stored and the screen stays open.
		setUser("left_sec", 0);
		openMyTrainer();
		// Row 1 is a recommended trainer, and its call button books that trainer instead of the
		// user's own.
		row(list, 1).findViewById(R.id.call).performClick();
		ReqYuyueActivity req = open(ReqYuyueActivity.class, started(activity, ReqYuyueActivity.class));
		assertEquals("李明", txt(req.getWindow().getDecorView(), R.id.name));
		req.findViewById(R.id.choose_date).performClick();
		choose(0);
		req.findViewById(R.id.choose_time).performClick();
		choose(0);
		req.findViewById(R.id.choose_kemu).performClick();
		choose(0);
		req.findViewById(R.id.submit).performClick();
		assertEquals("学时不足，请先充值", lastToast());
		assertFalse(req.isFinishing());
		assertNull(booking(6));
	}
}
