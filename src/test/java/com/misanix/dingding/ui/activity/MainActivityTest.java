/*
 * Tests the main screen: launch and the lesson timer, switching tabs, the city popup, and leaving
 * with Back. Static helpers that MapTest also imports start MainActivity and wait for its data,
 * click tabs, find tab fragments by tag, read list row names and the latest popup, and send Back.
 * Tab fragments are added through the FragmentManager and looked up by tag ("home", "field" and so
 * on), so pending transactions are run before each lookup. exitStatus swaps in a SecurityManager
 * so that the exit on a second Back press can be observed without stopping the JVM.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app shell: start, lesson timer, tabs, city popup and exit. */
public class MainActivityTest extends AppTestBase {

	/**
	 * After setup, this waits until Data.user() holds fields, which means the first Home load has
	 * come back from the test server.
	 */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> Data.user().getFields().size() > 0);
		return main;
	}

	static void tab(MainActivity main, int id) {
		// Clicks the radio button inside the main radio group; the activity's listener swaps the
		// fragment and the title bar.
		main.findViewById(R.id.main_radiogroup).findViewById(id).performClick();
	}

	static View tabView(MainActivity main, String tag) {
		// A tab click only commits a fragment transaction; running it here lets findFragmentByTag
		// find the fragment, which would otherwise be null and throw.
		main.getFragmentManager().executePendingTransactions();
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Whether the tab's fragment is the one shown. */
	static boolean shown(MainActivity main, String tag) {
		main.getFragmentManager().executePendingTransactions();
		Fragment f = main.getFragmentManager().findFragmentByTag(tag);
		// A tab counts as shown only when its fragment exists, is added and is not hidden, because
		// tabs that were left stay added but hidden.
		return f != null && f.isAdded() && !f.isHidden();
	}

	/** The names shown in a list's rows. */
	static List<String> names(ListView list) {
		Adapter a = list.getAdapter();
		// Header and footer views are left out: the wrapped adapter counts only the data rows.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Passing a null convertView makes the adapter inflate a fresh row for each position,
			// so the names come from the adapter's data rather than from rows on screen.
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	static PopupWindow popup() {
		// Robolectric records the latest PopupWindow the application showed, or null if none was
		// shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void back(Activity a) {
		// A full press needs both the down and the up event; code that reacts on either one sees
		// it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String city(MainActivity main) {
		return ((TextView) main.findViewById(R.id.city)).getText().toString();
	}

	private static void assertHome(MainActivity main) {
		// Home shows the app name, the home radio button, the city label visible and the
		// right-hand button invisible.
		assertEquals(main.getString(R.string.app_name), main.getMyTitle());
		assertEquals(R.id.home, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.city).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.button).getVisibility());
		assertTrue(shown(main, "home"));
	}

	/** Runs r with System.exit turned into an exception: the exit status, or -1 when r did not exit. */
	private static int exitStatus(Runnable r) {
		// Starts at -1 so that a run that never called exit can be told apart from exit(0).
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				// Records the status and throws, so System.exit returns to this method instead of
				// ending the test JVM.
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			r.run();
		} catch (SecurityException e) {
			// A SecurityException that arrived with no recorded status did not come from exit, so
			// it is rethrown.
			if (status[0] == -1) throw e;
		} finally {
			// Removing the manager in finally keeps later tests from running under it, even if r
			// throws.
			System.setSecurityManager(null);
		}
		return status[0];
	}

	@Test
	public void startLandsOnHomeWithTheCityAndTheRecommendedFields() {
		MainActivity main = startMain();
		assertHome(main);
		assertEquals("武汉", city(main));
		View home = tabView(main, "home");
		assertEquals(Arrays.asList("光谷训练场", "沙湖训练场", "藏龙岛训练场"), names((ListView) home.findViewById(R.id.list)));
		// The loading view being gone from listP means the list finished loading.
		assertNull(home.findViewById(R.id.listP).findViewById(R.id.loading));
		// before a login there are no open cities: the city popup stays shut
		main.findViewById(R.id.city).performClick();
		assertNull(popup());
	}

	// offline: the toast, the spinner stays and "更多" stays hidden; the 2 s retry loads Home once the network is back
	@Test
	public void startOfflineKeepsTheSpinnerUntilTheRetry() {
		setNetwork(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.error_network), lastToast());
		View home = tabView(main, "home");
		assertNotNull(home.findViewById(R.id.listP).findViewById(R.id.loading));
		// The "更多" view stays invisible while the list has not loaded, even after the radio
		// buttons switch to trainers.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.more).getVisibility());
		home.findViewById(R.id.radiogroup).findViewById(R.id.trainer).performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.more).getVisibility());

		setNetwork(true);
		// The retry is posted with a 2 s delay on the main looper; advancing the looper's clock by
		// 2 s runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> home.findViewById(R.id.listP).findViewById(R.id.loading) == null);
		assertEquals(Arrays.asList("张伟", "王建国", "李明"), names((ListView) home.findViewById(R.id.list)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.more).getVisibility());
	}

	// with no position: the city saved by the last run is used, rows show no distance, and the city popup stays shut
	@Test
	public void startWithoutAPositionUsesTheSavedCity() {
		Data.save().saveString("city", "长沙市");
		// HomeTest.noPosition returns the values it changed so that the finally block can put them
		// back for later tests.
		String[] kept = HomeTest.noPosition();
		try {
			login();
			MainActivity main = startMain();
			assertTrue(Data.location().isNoLocation());
			// The saved "长沙市" is shown as "长沙".
			assertEquals("长沙", city(main));
			ListView list = (ListView) tabView(main, "home").findViewById(R.id.list);
			assertEquals(Arrays.asList("雨花训练场"), names(list));
			// With no position the distance view in a row is left invisible.
			assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.distance).getVisibility());
			main.findViewById(R.id.city).performClick();
			assertNull(popup());
		} finally {
			HomeTest.restore(kept);
		}
	}

	// from the launcher: with no saved phone Home comes at once; with one and no network, after the toast
	@Test
	public void theLauncherGoesHomeWithoutALoginOrANetwork() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With no saved phone the launcher starts MainActivity and finishes right away.
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
		Data.save().saveString("phone", PHONE);
		setNetwork(false);
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With a saved phone and no network, the toast appears and MainActivity still starts.
		assertEquals(start.getString(R.string.error_network), lastToast());
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	// the app started from its launcher with a saved login
	@Test
	public void aLessonInProgressOpensItsTimer() throws Exception {
		Data.save().saveString("phone", PHONE);
		MainActivity main = launch();
		// The lesson check is asynchronous, so the test waits until some activity has been started
		// from main.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent web = nextStarted(main);
		long going = 0;
		String timer;
		synchronized (server.store()) {
			for (JSONObject b : server.store().bookings) {
				// Keeps the id of this user's booking whose status is 4; if there are several, the
				// last one wins, and if there are none, going stays 0, which the assert below
				// rejects.
				if (b.getLong("userid") == Data.user().getId() && b.getInt("status") == 4) going = b.getLong("id");
			}
			timer = server.store().configs.getString("TIMEKEEPER");
		}
		assertTrue(going > 0);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("学车计时", web.getStringExtra("title"));
		// Expected URL: the server's TIMEKEEPER value plus "/yuyueid/" and the booking id, e.g. a
		// booking of id 5 gives timer + "/yuyueid/5".
		assertEquals(timer + "/yuyueid/" + going, web.getStringExtra("url"));
	}

	@Test
	public void tabsSetTheTitleBarAndBackReturnsHome() {
		MainActivity main = startMain();
		tab(main, R.id.field);
		assertEquals(main.getString(R.string.txt_main_field), main.getMyTitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.button).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.city).getVisibility());
		assertEquals(main.getString(R.string.txt_jx_map), main.getRightTxt());
		assertTrue(shown(main, "field"));
		assertFalse(shown(main, "home"));
		tab(main, R.id.trainer);
		assertEquals(main.getString(R.string.txt_main_trainer), main.getMyTitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.map).getVisibility());
		tab(main, R.id.user);
		assertEquals(main.getString(R.string.txt_main_user), main.getMyTitle());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.map).getVisibility());
		// The title bar's button on a non-home tab returns to Home, just as Back does below.
		main.findViewById(R.id.button).performClick();
		assertHome(main);
		tab(main, R.id.trainer);
		back(main);
		assertHome(main);
		// Back on a non-home tab only switches to Home; the activity stays open.
		assertFalse(main.isFinishing());
	}

	// the "ui" extra of a new intent (the payment result's buttons) picks the tab
	@Test
	public void aNewIntentWithUiPicksTheTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// newIntent delivers the intent to the running activity, so the tab changes without a
		// second activity being created.
		c.newIntent(new Intent().putExtra("ui", "user"));
		assertEquals(main.getString(R.string.txt_main_user), main.getMyTitle());
		assertEquals(R.id.user, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		c.newIntent(new Intent().putExtra("ui", "home"));
		assertHome(main);
	}

	@Test
	public void pickingAnOpenCityReloadsHome() {
		// Open cities exist only after a login, so the popup shows only for a logged-in user.
		login();
		MainActivity main = startMain();
		View content = main.findViewById(android.R.id.content);
		main.findViewById(R.id.city).performClick();
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		// While the popup is open, a view tagged "backgroud" is added to the content; it is
		// removed when a city is picked.
		assertNotNull(content.findViewWithTag("backgroud"));
		assertEquals("武汉", ((TextView) pop.getContentView().findViewById(R.id.curcity)).getText().toString());
		// an upcoming city only closes the popup
		((GridView) pop.getContentView().findViewById(R.id.will)).performItemClick(null, 0, 0);
		assertFalse(pop.isShowing());
		assertEquals("武汉市", Data.user().getChooseCity());
		main.findViewById(R.id.city).performClick();
		assertTrue(pop.isShowing());
		GridView open = (GridView) pop.getContentView().findViewById(R.id.finish);
		assertEquals("长沙市", open.getAdapter().getItem(1));
		// Position 1 of the "finish" grid, "长沙市", is an open city, and picking it starts a reload
		// of Home.
		open.performItemClick(null, 1, 1);
		assertFalse(pop.isShowing());
		assertNull(content.findViewWithTag("backgroud"));
		// The city label changes only after the reload returns, so the test polls for it.
		waitFor(() -> city(main).equals("长沙"));
		assertEquals("长沙市", Data.user().getChooseCity());
		assertEquals(Arrays.asList("雨花训练场"), names((ListView) tabView(main, "home").findViewById(R.id.list)));
	}

	// a list tab opened before the change reloads for the new city when shown again
	@Test
	public void theFieldTabReloadsForTheNewCity() {
		login();
		MainActivity main = startMain();
		tab(main, R.id.field);
		ListView fields = (ListView) tabView(main, "field").findViewById(R.id.list);
		// The field list loads asynchronously; three rows means the load for 武汉 is done.
		waitFor(() -> names(fields).size() == 3);
		tab(main, R.id.home);
		main.findViewById(R.id.city).performClick();
		((GridView) popup().getContentView().findViewById(R.id.finish)).performItemClick(null, 1, 1);
		waitFor(() -> city(main).equals("长沙"));
		tab(main, R.id.field);
		// Showing the field tab again triggers its reload, which replaces the three 武汉 rows with
		// the one 长沙 row.
		waitFor(() -> names(fields).equals(Arrays.asList("雨花训练场")));
	}

	// offline: the toast, and the old city stays
	@Test
	public void pickingACityOfflineKeepsTheOldCity() {
		login();
		MainActivity main = startMain();
		main.findViewById(R.id.city).performClick();
		// The network goes down after the popup opens, so only the city load fails.
		setNetwork(false);
		((GridView) popup().getContentView().findViewById(R.id.finish)).performItemClick(null, 1, 1);
		assertEquals(main.getString(R.string.error_network), lastToast());
		assertEquals("武汉", city(main));
		// On failure, both the label and the chosen city keep their old values.
		assertEquals("武汉市", Data.user().getChooseCity());
	}

	@Test
	public void twoBackPressesOnHomeExit() {
		MainActivity main = startMain();
		back(main);
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		// The second press within the window calls System.exit(0), which exitStatus catches as
		// status 0.
		assertEquals(0, exitStatus(() -> back(main)));
		assertTrue(main.isFinishing());
	}

	// a second press more than 2 s later asks again
	@Test
	public void aLatePressAsksAgain() {
		MainActivity main = startMain();
		back(main);
		// Clears the recorded toasts, so the check below sees the second press's toast and not the
		// first one.
		ShadowToast.reset();
		long first = System.currentTimeMillis();
		// This waits on the real clock past 2.1 s, beyond the 2 s window, so the second press
		// counts as a first press again.
		waitFor(() -> System.currentTimeMillis() - first > 2100);
		// -1 means the late press did not call exit.
		assertEquals(-1, exitStatus(() -> back(main)));
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
	}
}
