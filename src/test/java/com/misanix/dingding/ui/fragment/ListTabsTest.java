/*
 * Drives the Field, School and Trainer tabs of the main screen and checks their rows against the
 * fields, schools and trainers stored on the test server. openTab builds the main screen, waits
 * for the areas to load and taps the tab. It returns the fragment's view once the fragment is
 * visible and its loading cover is gone. pick opens a filter's popup, taps an item and waits again
 * for the cover to drop. Rows are read through the adapter between the header and the footer, so
 * they count loaded items rather than views on screen. Tests that add records remove them in a
 * finally block, so later tests see only the seeded ones.
 */
package com.misanix.dingding.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.activity.FieldInfoActivity;
import com.misanix.dingding.ui.activity.JxInfoActivity;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.activity.TrainerInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Field, School and Trainer tabs: filters, paging and rows, checked against the server's data. */
public class ListTabsTest extends AppTestBase {
	private MainActivity main;

	private View openTab(int tab, String tag) {
		new Instrumentation().setInTouchMode(true); // the user works the touch screen, so the list can be pulled
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The area filter depends on the loaded areas, so the tab is opened only after they
		// arrive.
		waitFor(() -> Data.user().getAreas().size() > 0);
		main.findViewById(R.id.main_radiogroup).findViewById(tab).performClick();
		return shown(tag);
	}

	/** Whether the full-screen loading cover of a request is up. */
	private boolean busy() {
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// The loading cover is a direct child of the content view with id loading, so scanning
		// those children is enough to find it.
		for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i).getId() == R.id.loading) return true;
		return false;
	}

	/** The fragment's view once it shows and its first page has loaded. */
	private View shown(String tag) {
		waitFor(() -> {
			Fragment f = main.getFragmentManager().findFragmentByTag(tag);
			// Being visible and not busy together mean the fragment is shown and its first request
			// has finished.
			return f != null && f.isVisible() && !busy();
		});
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	private static PopupWindow latestPopup() {
		// Robolectric's shadow of the application records the latest popup window shown; the
		// result is null if none was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static List<String> options(View filter) {
		filter.performClick();
		// spiner_list is the list inside the filter's popup. options leaves that popup open, so
		// pick can tap in it afterwards.
		ListView l = (ListView) latestPopup().getContentView().findViewById(R.id.spiner_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(String.valueOf(l.getAdapter().getItem(i)));
		return out;
	}

	/** Opens a filter's drop-down and taps an item, then waits for the list to reload. */
	private void pick(View page, int filter, String item) {
		// options opens the popup and finds the item's position; the same popup is then fetched
		// again to tap that position.
		int pos = options(page.findViewById(filter)).indexOf(item);
		ListView l = (ListView) latestPopup().getContentView().findViewById(R.id.spiner_list);
		// The position is also passed as the item id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		waitFor(() -> !busy());
	}

	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Skips headers and footers. For example, with one header, one footer and 10 items the
		// count is 12 and i runs from 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
			out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	static void pullDown(ListView list) {
		// Down at y 10, a move to y 400 and up there make a 390-pixel pull from the top. The tests
		// wait on the refreshed rows after it.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static long startedId(Intent i, Class<?> screen) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The started screen receives the row as a JxData parcelable named data inside the bundle
		// extra bt; its id identifies the row.
		return ((JxData) i.getBundleExtra("bt").getParcelable("data")).getId();
	}

	/**
	 * City, longitude and rate are fixed, so only lat places a record in the distance order and
	 * renqi in the popularity order.
	 */
	private static JSONObject add(List<JSONObject> list, String name, String area, String banxing, double lat, int renqi) {
		synchronized (server.store()) {
			try {
				return server.store().add(list, new JSONObject().put("city", "武汉市").put("area", area).put("name", name)
						.put("banxing", banxing).put("mapweidu", lat).put("mapjindu", 114.30).put("baoming_num", renqi)
						.put("rate", "3.0").put("address", ""));
			} catch (Exception e) {
				// Exceptions become AssertionError, which fails the test without each caller
				// declaring throws.
				throw new AssertionError(e);
			}
		}
	}

	private static void remove(List<JSONObject> list, List<JSONObject> added) {
		synchronized (server.store()) {
			// org.json's JSONObject does not override equals, so removeAll removes only the very
			// objects that add returned.
			list.removeAll(added);
		}
	}

	@Test
	public void fieldListSortsFiltersAndOpensARow() {
		View page = openTab(R.id.field, "field");
		assertEquals("场地", main.getMyTitle());
		ListView list = (ListView) page.findViewById(R.id.list);
		// The default order is nearest first, as the distances below increase.
		assertEquals(Arrays.asList("沙湖训练场", "光谷训练场", "藏龙岛训练场"), rows(list, R.id.name));
		assertEquals(Arrays.asList("距离3.6km", "距离12.8km", "距离22.9km"), rows(list, R.id.distance));
		// The three seeded fields fit on one page, so the load-more footer stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		pick(page, R.id.radioButton2, "人气最高");
		assertEquals(Arrays.asList("光谷训练场", "沙湖训练场", "藏龙岛训练场"), rows(list, R.id.name));
		pick(page, R.id.radioButton1, "江夏区");
		assertEquals("江夏区", ((TextView) page.findViewById(R.id.radioButton1)).getText().toString());
		assertEquals(Arrays.asList("藏龙岛训练场"), rows(list, R.id.name));
		// Position 1 is the first row after the list's header, and its tap starts the field screen
		// for id 3.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(3, startedId(nextStarted(main), FieldInfoActivity.class));
	}

	@Test
	public void fieldListLoadsMoreAndRefreshes() {
		List<JSONObject> added = new ArrayList<JSONObject>();
		try {
			// Nine new fields plus the three seeded ones make 12. Latitudes just under 30.0 put
			// them after the seeded ones, in order 1 to 9.
			for (int i = 1; i <= 9; i++) added.add(add(server.store().fields, "新场地" + i, "洪山区", "", 30.0 - i * 0.01, 10));
			View page = openTab(R.id.field, "field");
			final ListView list = (ListView) page.findViewById(R.id.list);
			final TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint);
			// A page holds 10 rows: the 3 seeded fields and the first 7 new ones.
			assertEquals(10, rows(list, R.id.name).size());
			assertEquals(Arrays.asList("沙湖训练场", "光谷训练场", "藏龙岛训练场", "新场地1"), rows(list, R.id.name).subList(0, 4));
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// Loading more fetches the remaining 2 fields, for 12 in all.
			waitFor(() -> rows(list, R.id.name).size() == 12);
			assertEquals(Arrays.asList("新场地8", "新场地9"), rows(list, R.id.name).subList(10, 12));
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// A further load finds nothing, the footer shows the no-more hint and the list stays
			// at 12 rows.
			waitFor(() -> "没有更多数据啦！".equals(hint.getText().toString()));
			assertEquals(12, rows(list, R.id.name).size());

			// A field at latitude 30.58 becomes the nearest, so after a refresh it is row 0 and
			// the list is back to one page of 10.
			added.add(add(server.store().fields, "楼下训练场", "武昌区", "", 30.58, 5));
			pullDown(list);
			waitFor(() -> rows(list, R.id.name).get(0).equals("楼下训练场"));
			assertEquals(10, rows(list, R.id.name).size());
		} finally {
			remove(server.store().fields, added);
		}
	}

	@Test
	public void schoolListFromTheFieldTab() {
		View fieldPage = openTab(R.id.field, "field");
		// Picking the school item in the field tab's third filter switches to the school fragment,
		// tagged jiaxiao.
		pick(fieldPage, R.id.radioButton3, "驾校");
		View page = shown("jiaxiao");
		assertEquals("驾校", main.getMyTitle());
		assertEquals("驾校", ((TextView) page.findViewById(R.id.radioButton3)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(Arrays.asList("东湖驾校", "光谷驾校", "江南驾校"), rows(list, R.id.name));
		pick(page, R.id.radioButton2, "人气最高");
		assertEquals(Arrays.asList("光谷驾校", "东湖驾校", "江南驾校"), rows(list, R.id.name));
		pick(page, R.id.radioButton1, "武昌区");
		assertEquals(Arrays.asList("东湖驾校"), rows(list, R.id.name));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(2, startedId(nextStarted(main), JxInfoActivity.class));

		// The same filter on the school fragment leads back to the field tab.
		pick(page, R.id.radioButton3, "场地");
		shown("field");
		assertEquals("场地", main.getMyTitle());
	}

	@Test
	public void trainerListSortsFiltersByPackageAndOpensARow() {
		login();
		View page = openTab(R.id.trainer, "trainer");
		assertEquals("教练", main.getMyTitle());
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(Arrays.asList("李明", "张伟", "王建国", "刘芳"), rows(list, R.id.name));
		pick(page, R.id.radioButton2, "人气最高");
		assertEquals(Arrays.asList("张伟", "王建国", "李明", "刘芳"), rows(list, R.id.name));
		// These options are seen while logged in; the guest test sees only the first one.
		assertEquals(Arrays.asList("不限套餐", "普通班", "周末班", "VIP班"), options(page.findViewById(R.id.radioButton3)));
		// options leaves its popup open, so it is dismissed before pick opens a new one.
		latestPopup().dismiss();
		pick(page, R.id.radioButton3, "普通班");
		assertEquals(Arrays.asList("王建国", "刘芳"), rows(list, R.id.name));
		pick(page, R.id.radioButton1, "江夏区");
		assertEquals(Arrays.asList("刘芳"), rows(list, R.id.name));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(4, startedId(nextStarted(main), TrainerInfoActivity.class));
	}

	// load-more and refresh keep the package filter
	@Test
	public void trainerPagesKeepThePackageFilter() {
		login();
		List<JSONObject> added = new ArrayList<JSONObject>();
		try {
			// Eleven new normal-package trainers plus the two seeded ones make 13, while the
			// weekend-package trainer must stay out.
			for (int i = 1; i <= 11; i++) added.add(add(server.store().trainers, "新教练" + i, "洪山区", "普通班", 30.0 - i * 0.01, 1));
			added.add(add(server.store().trainers, "周末教练", "洪山区", "周末班", 29.0, 1));
			View page = openTab(R.id.trainer, "trainer");
			pick(page, R.id.radioButton3, "普通班");
			final ListView list = (ListView) page.findViewById(R.id.list);
			assertEquals(10, rows(list, R.id.name).size());
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// Page two brings the last 3, which shows that load-more sent the package filter.
			waitFor(() -> rows(list, R.id.name).size() == 13);
			assertEquals(Arrays.asList("新教练9", "新教练10", "新教练11"), rows(list, R.id.name).subList(10, 13));

			// After the refresh this new normal-package trainer leads a page of 10, so the refresh
			// kept the filter too.
			added.add(add(server.store().trainers, "楼下教练", "武昌区", "普通班", 30.58, 1));
			pullDown(list);
			waitFor(() -> rows(list, R.id.name).get(0).equals("楼下教练"));
			assertEquals(10, rows(list, R.id.name).size());
		} finally {
			remove(server.store().trainers, added);
		}
	}

	@Test
	public void anEmptyPageShowsTheNoDataText() {
		login();
		View page = openTab(R.id.trainer, "trainer");
		pick(page, R.id.radioButton1, "武昌区");
		// This area combined with the VIP package leaves no trainer, so the page shows its no-data
		// text.
		pick(page, R.id.radioButton3, "VIP班");
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(0, rows(list, R.id.name).size());
		StringBuilder sb = new StringBuilder();
		texts(page, sb);
		assertTrue(sb.toString().contains("暂无教练信息"));
		// Widening the package brings back the one trainer in that area, and the no-data text goes
		// away.
		pick(page, R.id.radioButton3, "不限套餐");
		assertEquals(Arrays.asList("李明"), rows(list, R.id.name));
		sb.setLength(0);
		texts(page, sb);
		assertTrue(!sb.toString().contains("暂无教练信息"));
	}

	@Test
	public void pickingTheShownValueDoesNotReload() {
		View page = openTab(R.id.field, "field");
		options(page.findViewById(R.id.radioButton2));
		ListView l = (ListView) latestPopup().getContentView().findViewById(R.id.spiner_list);
		// Item 0 is the value already shown, so no request starts and no loading cover appears.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		assertFalse(busy());
		assertEquals("距离最近", ((TextView) page.findViewById(R.id.radioButton2)).getText().toString());
	}

	@Test
	public void theAreaFilterNeedsTheAreas() {
		// With the network off, the areas never load.
		setNetwork(false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_radiogroup).findViewById(R.id.field).performClick();
		View page = shown("field");
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.radioButton1).performClick();
		// latestPopup() is null, which shows that tapping the area filter opened no popup.
		assertNull(latestPopup());
		assertEquals(0, rows((ListView) page.findViewById(R.id.list), R.id.name).size());
	}

	@Test
	public void aGuestIsOfferedOnlyTheAnyPackageItem() {
		View page = openTab(R.id.trainer, "trainer");
		// As a guest, with no login, the package filter offers only the any-package item.
		assertEquals(Arrays.asList("不限套餐"), options(page.findViewById(R.id.radioButton3)));
	}
}
