/*
 * Drives the comment flow against the test server. A detail screen or CmetListActivity opens a
 * popup with a text box, its 发表 button sends the comment, and the test waits until the screen's
 * count or list matches the server's stored comments. Every read of the server store is made under
 * its lock because the store is shared with the running server. Tests that add comments straight
 * to the store remove them again in finally, so later tests see the starting data.
 */
package com.misanix.dingding.ui.activity;

import static com.misanix.dingding.ui.activity.DetailScreensTest.latestPopup;
import static com.misanix.dingding.ui.activity.DetailScreensTest.loaded;
import static com.misanix.dingding.ui.activity.DetailScreensTest.open;
import static com.misanix.dingding.ui.activity.DetailScreensTest.stored;
import static com.misanix.dingding.ui.activity.DetailScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.JsonParse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writing comments on the detail screens and reading them all on CmetListActivity. */
public class CommentsTest extends AppTestBase {

	/**
	 * Copies the stored comments for one target, matched by type ("jiaxiao", "jiaolian" or
	 * "changdi") and typeid, in store order. The copy is made under the lock, so callers can read
	 * it after the lock is released.
	 */
	private static List<JSONObject> comments(String type, long id) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (server.store()) {
			for (JSONObject c : server.store().comments)
				if (c.optString("type").equals(type) && c.optLong("typeid") == id) out.add(c);
		}
		return out;
	}

	/**
	 * Stores a comment directly as user 2 on a field (type "changdi"). The time is given in
	 * seconds so the test controls the list order.
	 */
	private static JSONObject addComment(long field, String content, long time) throws Exception {
		synchronized (server.store()) {
			return server.store().add(server.store().comments, new JSONObject().put("type", "changdi").put("typeid", field)
					.put("userid", 2).put("nickname", "13000000001").put("img_path", "").put("content", content)
					.put("time", time).put("dianzan_num", 0));
		}
	}

	/** Types into the comment box that 点评 opened and taps 发表. */
	private static PopupWindow write(View button, String content) {
		// The popup is taken as the latest one recorded, so it must be read right after the click
		// that shows it.
		button.performClick();
		PopupWindow pop = latestPopup();
		((EditText) pop.getContentView().findViewById(R.id.edit)).setText(content);
		pop.getContentView().findViewById(R.id.dianpin).performClick();
		return pop;
	}

	/**
	 * Reads the dp_content text of each data row, skipping header and footer views. For example,
	 * with one header, ten comments and one footer, the adapter counts 12 and indices 1 to 10 are
	 * read.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
			out.add(text(a.getView(i, null, list), R.id.dp_content));
		return out;
	}

	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A press, a 390-pixel drag down and a release, which the list takes as a pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void aCommentOnTheDetailPageIsStoredAndShown() {
		login();
		final JxInfoActivity a = loaded(JxInfoActivity.class, JsonParse.parseJxData(stored(server.store().schools, 1)));
		// The count is taken first because earlier tests can leave comments on school 1.
		final int before = comments("jiaxiao", 1).size();
		assertEquals("学员点评(" + before + ")", text(a, R.id.forline3));
		PopupWindow pop = write(a.findViewById(R.id.medp), "教练很专业，推荐！");
		// A successful send closes the popup.
		assertFalse(pop.isShowing());
		waitFor(() -> text(a, R.id.forline3).equals("学员点评(" + (before + 1) + ")"));
		List<JSONObject> now = comments("jiaxiao", 1);
		JSONObject c = now.get(now.size() - 1);
		// The logged-in test user is id 1 on the server.
		assertEquals(1, c.optLong("userid"));
		assertEquals("教练很专业，推荐！", c.optString("content"));
		List<String> shown = rows((ListView) a.findViewById(R.id.listView));
		// The detail page shows at most three comments, newest first, so the new comment is row 0.
		assertEquals(Math.min(3, before + 1), shown.size());
		assertEquals("教练很专业，推荐！", shown.get(0));
	}

	// a guest's comment is stored under a plain nickname and shown
	@Test
	public void aGuestsCommentIsStoredAndShown() {
		// There is no login here, so the comment goes out as a guest with userid 0 and nickname
		// 游客.
		final TrainerInfoActivity a = loaded(TrainerInfoActivity.class, JsonParse.parseTrainerData(stored(server.store().trainers, 2)));
		write(a.findViewById(R.id.medp), "李教练周末带教很方便");
		waitFor(() -> text(a, R.id.forline3).equals("学员点评(1)"));
		JSONObject c = comments("jiaolian", 2).get(0);
		assertEquals(0, c.optLong("userid"));
		assertEquals("游客", c.optString("nickname"));
		assertEquals(Arrays.asList("李教练周末带教很方便"), rows((ListView) a.findViewById(R.id.listView)));
	}

	// a comment written after the details failed to load (no network), once the network is back, is stored under the screen's id
	@Test
	public void aCommentWithoutTheDetailsIsStored() {
		login();
		// With the network off, each detail request fails and the screen holds only the row data
		// passed in. The comment must still be sent under that row's id.
		setNetwork(false);
		FieldInfoActivity f = open(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 2)));
		JxInfoActivity j = open(JxInfoActivity.class, JsonParse.parseJxData(stored(server.store().schools, 2)));
		TrainerInfoActivity t = open(TrainerInfoActivity.class, JsonParse.parseTrainerData(stored(server.store().trainers, 4)));
		setNetwork(true);
		write(f.findViewById(R.id.medp), "场地很干净");
		write(j.findViewById(R.id.medp), "报名流程简单");
		write(t.findViewById(R.id.medp), "刘教练很耐心");
		// The three sends are waited for together, so the check passes only once all three targets
		// have their comment.
		waitFor(() -> comments("changdi", 2).size() == 1 && comments("jiaxiao", 2).size() == 1 && comments("jiaolian", 4).size() == 1);
		assertEquals("场地很干净", comments("changdi", 2).get(0).optString("content"));
		assertEquals(1, comments("jiaolian", 4).get(0).optLong("userid"));
	}

	// a comment from the list of all comments; a one-character comment is refused
	@Test
	public void aCommentFromTheListNeedsThreeCharacters() {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CmetListActivity.class).putExtra("from", "jiaxiao").putExtra("id", 1L);
		final CmetListActivity a = Robolectric.buildActivity(CmetListActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		final int before = comments("jiaxiao", 1).size();
		// Waits for the first page. With fewer than ten comments, the load-more footer stays
		// hidden.
		waitFor(() -> rows(list).size() == before);
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		PopupWindow pop = write(a.findViewById(R.id.dp), "好");
		// A one-character comment is refused on the device with a toast. The popup stays open and
		// nothing reaches the server.
		assertEquals("请最少评论3个字哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		assertEquals(before, comments("jiaxiao", 1).size());

		((EditText) pop.getContentView().findViewById(R.id.edit)).setText("报名很顺利");
		pop.getContentView().findViewById(R.id.dianpin).performClick();
		waitFor(() -> rows(list).size() == before + 1);
		assertEquals("报名很顺利", rows(list).get(0));
	}

	@Test
	public void allCommentsPageLoadMoreAndRefresh() throws Exception {
		List<JSONObject> added = new ArrayList<JSONObject>();
		try {
			// Times start 1000 seconds back and rise by one per comment, so 评论12 is the newest and
			// the newest-first order is known.
			long t = System.currentTimeMillis() / 1000 - 1000;
			for (int n = 1; n <= 12; n++) added.add(addComment(3, "评论" + n, t + n));
			FieldInfoActivity d = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 3)));
			d.findViewById(R.id.moredp).performClick();
			new Instrumentation().setInTouchMode(true); // the user works the touch screen, so the list can be pulled
			// The intent started by the 更多点评 tap builds the list screen, carrying the field's type
			// and id.
			CmetListActivity a = Robolectric.buildActivity(CmetListActivity.class, nextStarted(d)).setup().get();
			assertEquals("学员点评", a.getMyTitle());
			final ListView list = (ListView) a.findViewById(R.id.list);
			// Pages hold ten comments. The first page runs from 评论12 down to 评论3, load more adds
			// 评论2 and 评论1, and a third load finds nothing and shows 没有更多数据啦！.
			waitFor(() -> rows(list).size() == 10);
			assertEquals("评论12", rows(list).get(0));
			assertEquals("评论3", rows(list).get(9));
			list.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor(() -> rows(list).size() == 12);
			assertEquals("评论1", rows(list).get(11));
			list.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor(() -> text(list, R.id.xlistview_footer_hint).equals("没有更多数据啦！"));
			assertEquals(12, rows(list).size());

			added.add(addComment(3, "评论13", t + 13));
			pullDown(list);
			waitFor(() -> rows(list).get(0).equals("评论13"));
			// A refresh reloads only the first page, so the list drops back to ten rows with 评论13
			// on top.
			assertEquals(10, rows(list).size());
		} finally {
			synchronized (server.store()) {
				// JSONObject does not override equals, so removeAll drops exactly the objects this
				// test added and leaves field 3's comment count as it started.
				server.store().comments.removeAll(added);
			}
		}
	}
}
