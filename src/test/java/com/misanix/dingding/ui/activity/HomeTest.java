/*
 * Drives the Home tab of MainActivity. The recommended list switches between fields and trainers
 * through its radio group, rows open detail or sign-up screens, and the more link jumps to the
 * full tab. The banners and shortcuts open WebActivity with URLs taken from the server's stored
 * banners and configs. The device position comes from device.* system properties: noPosition
 * clears them so a test starts with no fix, fix gives them back and waits for one, and restore
 * runs in finally.
 */
package com.misanix.dingding.ui.activity;

import static com.misanix.dingding.ui.activity.MainActivityTest.names;
import static com.misanix.dingding.ui.activity.MainActivityTest.shown;
import static com.misanix.dingding.ui.activity.MainActivityTest.startMain;
import static com.misanix.dingding.ui.activity.MainActivityTest.tabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.view.bannerview.ViewFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** The Home tab: recommended lists, banner and shortcut pages. */
public class HomeTest extends AppTestBase {

	/**
	 * A detail screen receives the tapped row as a parcelable JxData under "data" in the "bt"
	 * bundle.
	 */
	private static long id(Intent i) {
		return ((JxData) i.getBundleExtra("bt").getParcelable("data")).getId();
	}

	/**
	 * Builds a fresh view for row i and reads one TextView from it.
	 */
	private static String row(ListView list, int i, int viewId) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString();
	}

	@Test
	public void recommendedRowsOpenTheirDetailsAndMoreOpensTheFullList() {
		MainActivity main = startMain();
		View home = tabView(main, "home");
		ListView list = (ListView) home.findViewById(R.id.list);
		assertEquals("距离12.8km", row(list, 0, R.id.distance));
		assertEquals("距离3.6km", row(list, 1, R.id.distance));
		list.performItemClick(null, 0, 0);
		Intent field = nextStarted(main);
		assertEquals(FieldInfoActivity.class.getName(), field.getComponent().getClassName());
		assertEquals(1, id(field));

		home.findViewById(R.id.radiogroup).findViewById(R.id.trainer).performClick();
		assertEquals(Arrays.asList("张伟", "王建国", "李明"), names(list));
		list.performItemClick(null, 0, 0);
		Intent trainer = nextStarted(main);
		assertEquals(TrainerInfoActivity.class.getName(), trainer.getComponent().getClassName());
		assertEquals(3, id(trainer));

		home.findViewById(R.id.more).performClick();
		// The more link switches MainActivity to the trainer tab, the one checked in the home
		// list.
		assertEquals(main.getString(R.string.txt_main_trainer), main.getMyTitle());
		assertEquals(R.id.trainer, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		assertTrue(shown(main, "trainer"));
	}

	// a trainer row's 报名 opens the sign-up for that trainer and its class
	@Test
	public void aTrainerRowSignsUpForThatTrainer() {
		MainActivity main = startMain();
		View home = tabView(main, "home");
		ListView list = (ListView) home.findViewById(R.id.list);
		home.findViewById(R.id.radiogroup).findViewById(R.id.trainer).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.call).performClick();
		Intent signup = nextStarted(main);
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		// from 2 and fromId 3 open SignupActivity for trainer 3, with that trainer's class VIP班
		// already set.
		assertEquals(2, signup.getIntExtra("from", -1));
		assertEquals(3, signup.getLongExtra("fromId", 0));
		assertEquals("VIP班", signup.getStringExtra("banxing"));
	}

	/**
	 * Property keys for the device position, in the order latitude, longitude, city.
	 */
	private static final String[] POSITION = {"device.latitude", "device.longitude", "device.city"};

	/** Takes the device's position away before the app starts, so no fix comes; returns it for {@link #restore}. */
	static String[] noPosition() {
		String[] kept = new String[3];
		// clearProperty returns the old value, which is kept for restore. Data.init runs again
		// after the clear so it sees no position.
		for (int i = 0; i < 3; i++) kept[i] = System.clearProperty(POSITION[i]);
		Data.init(RuntimeEnvironment.getApplication());
		return kept;
	}

	static void restore(String[] kept) {
		// System.setProperty throws NullPointerException on a null value, so each property must
		// have been set before noPosition cleared it.
		for (int i = 0; i < 3; i++) System.setProperty(POSITION[i], kept[i]);
	}

	/** Gives the position back and lets the location device deliver its fix. */
	static void fix(String[] kept) {
		restore(kept);
		Data.location().start();
		// Waits until the location reports a fix.
		waitFor(() -> !Data.location().isNoLocation());
	}

	// with no position at first: once a fix comes, recycled field and trainer rows show their distance
	@Test
	public void recycledRowsShowTheDistanceOnceAFixComes() {
		String[] kept = noPosition();
		try {
			MainActivity main = startMain();
			View home = tabView(main, "home");
			ListView list = (ListView) home.findViewById(R.id.list);
			// Row 1 is built before any fix, so its distance is hidden. The same view is passed
			// back later as convertView to check that a recycled row updates.
			View field = list.getAdapter().getView(1, null, list);
			assertEquals(View.INVISIBLE, field.findViewById(R.id.distance).getVisibility());
			home.findViewById(R.id.radiogroup).findViewById(R.id.trainer).performClick();
			View trainer = list.getAdapter().getView(0, null, list);
			assertEquals(View.INVISIBLE, trainer.findViewById(R.id.distance).getVisibility());

			fix(kept);
			// Passing the old view as convertView makes the adapter reuse it, as a scrolling list
			// would.
			trainer = list.getAdapter().getView(0, trainer, list);
			assertEquals(View.VISIBLE, trainer.findViewById(R.id.distance).getVisibility());
			home.findViewById(R.id.radiogroup).findViewById(R.id.field).performClick();
			field = list.getAdapter().getView(1, field, list);
			assertEquals(View.VISIBLE, field.findViewById(R.id.distance).getVisibility());
			assertEquals("距离3.6km", ((TextView) field.findViewById(R.id.distance)).getText().toString());
		} finally {
			restore(kept);
		}
	}

	// the app started from its launcher with a saved login
	@Test
	public void aBannerOpensItsPageAndOneWithoutALinkNothing() throws Exception {
		// Saving the phone before launch makes the app start logged in.
		Data.save().saveString("phone", PHONE);
		MainActivity main = launch();
		// the test user's lesson in progress opens its timer first
		waitFor(() -> nextStarted(main) != null);
		ViewFlow flow = (ViewFlow) tabView(main, "home").findViewById(R.id.viewflow);
		JSONObject first, last;
		synchronized (server.store()) {
			first = server.store().banners.get(0);
			last = server.store().banners.get(2);
		}
		flow.getSelectedView().performClick();
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(first.getString("url"), web.getStringExtra("url"));
		assertEquals(first.getString("title"), web.getStringExtra("title"));

		// the banner before the first is the last one, which has no link
		assertEquals("", last.getString("url"));
		// Child 0 of the flow shows the banner before the first one, which is the last; that
		// banner has an empty url.
		View noLink = flow.getChildAt(0);
		noLink.performClick();
		assertNull(nextStarted(main));
		// A tap on a banner without a link starts nothing and disables its view.
		assertFalse(noLink.isEnabled());
	}

	/** Lets the banner's own timer flow on to the next banner. */
	private static View flowOn(ViewFlow flow) {
		View shown = flow.getSelectedView();
		// Idles the main looper in 100 ms steps, at most 100 times (10 seconds), until the
		// selected view changes. The assertion fails if it never changes.
		for (int i = 0; i < 100 && flow.getSelectedView() == shown; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotSame(shown, flow.getSelectedView());
		return flow.getSelectedView();
	}

	// with four banners: the view a tap on the one without a link disabled opens the linked banner it shows later
	@Test
	public void aBannerViewShowingALinkAgainOpensIt() throws Exception {
		JSONObject added;
		synchronized (server.store()) {
			// Adds a copy of the first banner so there are four. With four banners, a view comes
			// round again showing a different banner.
			added = server.store().add(server.store().banners, new JSONObject(server.store().banners.get(0).toString()));
		}
		try {
			login();
			MainActivity main = startMain();
			// the test user's lesson in progress opens its timer first
			waitFor(() -> nextStarted(main) != null);
			ViewFlow flow = (ViewFlow) tabView(main, "home").findViewById(R.id.viewflow);
			View noLink = flow.getSelectedView();
			// Taps each shown banner until one starts nothing, which is the banner without a link.
			// Each linked banner starts a page, which nextStarted consumes.
			while (true) {
				noLink.performClick();
				if (nextStarted(main) == null) break;
				noLink = flowOn(flow);
			}
			assertFalse(noLink.isEnabled());
			// three flows on, the same view comes back showing the second banner, which has a link
			flowOn(flow);
			flowOn(flow);
			assertSame(noLink, flowOn(flow));
			// Showing a linked banner again enables the view.
			assertTrue(noLink.isEnabled());
			noLink.performClick();
			Intent web = nextStarted(main);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			synchronized (server.store()) {
				assertEquals(server.store().banners.get(1).getString("url"), web.getStringExtra("url"));
			}
		} finally {
			synchronized (server.store()) {
				// JSONObject compares by identity, so only the added copy is removed and other
				// tests see three banners again.
				server.store().banners.remove(added);
			}
		}
	}

	@Test
	public void theShortcutsOpenTheirPages() throws Exception {
		MainActivity main = startMain();
		View home = tabView(main, "home");
		JSONObject configs;
		synchronized (server.store()) {
			// A copy of the configs is taken under the lock so it can be read freely afterwards.
			configs = new JSONObject(server.store().configs.toString());
		}
		// Each entry holds a shortcut's view id, the config key that holds its URL, and the page
		// title it should open with.
		Object[][] shortcuts = {{R.id.xctc, "TAOCAN", "学车套餐"}, {R.id.xclc, "URL_FLOW", "学车流程"}, {R.id.ddcn, "URL_PROMISE", "学车承诺"}};
		Intent web = null;
		for (Object[] s : shortcuts) {
			home.findViewById((Integer) s[0]).performClick();
			web = nextStarted(main);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(configs.getString((String) s[1]), web.getStringExtra("url"));
			assertEquals(s[2], web.getStringExtra("title"));
		}
		// The last intent started, 学车承诺, is built into a WebActivity to check its title and the
		// URL it loads.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("学车承诺", page.getMyTitle());
		assertEquals(configs.getString("URL_PROMISE"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
