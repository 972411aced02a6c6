package com.misanix.dingding.ui.activity;

import static com.misanix.dingding.ui.activity.MainActivityTest.back;
import static com.misanix.dingding.ui.activity.MainActivityTest.names;
import static com.misanix.dingding.ui.activity.MainActivityTest.popup;
import static com.misanix.dingding.ui.activity.MainActivityTest.shown;
import static com.misanix.dingding.ui.activity.MainActivityTest.startMain;
import static com.misanix.dingding.ui.activity.MainActivityTest.tab;
import static com.misanix.dingding.ui.activity.MainActivityTest.tabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.view.MapInfoPopWinow;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The nearby map (MapActivity) and the lists shown on a map (the map view of the Field and Trainer tabs). */
public class MapTest extends AppTestBase {

	private static BaiduMap map(View parent, int markers) {
		BaiduMap map = ((MapView) parent.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.getMarkers().size() == markers);
		return map;
	}

	/** Taps marker i and waits for the info card. */
	private static View card(BaiduMap map, int i) {
		map.performMarkerClick(map.getMarkers().get(i));
		waitFor(() -> popup() instanceof MapInfoPopWinow && popup().isShowing());
		return popup().getContentView();
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Activity from, Class<?> screen, long id) {
		Intent i = nextStarted(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(id, ((JxData) i.getBundleExtra("bt").getParcelable("data")).getId());
	}

	private static MapActivity nearbyMap() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map(map.getWindow().getDecorView(), 3);
		return map;
	}

	@Test
	public void aNearbyFieldMarkerOpensItsCardAndTheCardItsDetails() {
		MainActivity main = startMain();
		tabView(main, "home").findViewById(R.id.map).performClick();
		Intent i = nextStarted(main);
		assertEquals(MapActivity.class.getName(), i.getComponent().getClassName());
		MapActivity nearby = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		assertEquals(nearby.getString(R.string.main_sel_map), nearby.getMyTitle());
		BaiduMap map = map(nearby.getWindow().getDecorView(), 3);
		LatLng centre = map.getMapStatus().target;
		assertEquals(30.58, centre.latitude, 1e-6);
		assertEquals(114.30, centre.longitude, 1e-6);
		// nearest first: 沙湖训练场 (id 2)
		View card = card(map, 0);
		assertEquals("沙湖训练场", text(card, R.id.name));
		assertEquals("武昌区沙湖路5号", text(card, R.id.address));
		assertEquals(View.INVISIBLE, card.findViewById(R.id.banxing).getVisibility());
		card.findViewById(R.id.contens).performClick();
		assertOpens(nearby, FieldInfoActivity.class, 2);
	}

	// a guest's 报名 on a trainer card opens the sign-up for that trainer and its class
	@Test
	public void aTrainerCardSignsUpAGuest() {
		MapActivity nearby = nearbyMap();
		nearby.findViewById(R.id.trainer).performClick();
		BaiduMap map = map(nearby.getWindow().getDecorView(), 4);
		View card = card(map, 0);
		assertEquals("李明", text(card, R.id.name));
		assertEquals("周末班", text(card, R.id.banxing));
		card.findViewById(R.id.call).performClick();
		Intent signup = nextStarted(nearby);
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		assertEquals(2, signup.getIntExtra("from", -1));
		assertEquals(2, signup.getLongExtra("fromId", 0));
		assertEquals("周末班", signup.getStringExtra("banxing"));
	}

	// someone already signed up gets the toast instead
	@Test
	public void aSignedUpUserCannotSignUpAgainFromACard() {
		login();
		MapActivity nearby = nearbyMap();
		View card = card(((MapView) nearby.findViewById(R.id.bmapView)).getMap(), 0);
		card.findViewById(R.id.call).performClick();
		assertEquals("已经报过名了!", lastToast());
		assertNull(nextStarted(nearby));
	}

	// offline: a tapped marker shows the toast and no card; switching to trainers drops the field markers, so none of the old list is left to tap
	@Test
	public void offlineMarkersAndSwitch() {
		MapActivity nearby = nearbyMap();
		BaiduMap map = ((MapView) nearby.findViewById(R.id.bmapView)).getMap();
		setNetwork(false);
		map.performMarkerClick(map.getMarkers().get(0));
		assertEquals(nearby.getString(R.string.error_network), lastToast());
		assertNull(popup());
		nearby.findViewById(R.id.trainer).performClick();
		assertEquals(nearby.getString(R.string.error_network), lastToast());
		for (Marker m : map.getMarkers()) map.performMarkerClick(m);
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void theFieldListOnAMapOpensAnEntryAndGoesBackToTheList() {
		MainActivity main = startMain();
		tab(main, R.id.field);
		ListView fields = (ListView) tabView(main, "field").findViewById(R.id.list);
		waitFor(() -> names(fields).size() == 3);
		main.findViewById(R.id.map).performClick();
		assertEquals(main.getString(R.string.txt_jx_list), main.getRightTxt());
		assertEquals(main.getString(R.string.txt_main_field), main.getMyTitle());
		BaiduMap map = map(tabView(main, "map"), 3);
		// the map centres on the middle item of the list: 光谷训练场
		assertEquals(30.502, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(114.398, map.getMapStatus().target.longitude, 1e-6);
		assertEquals("已有190人报名", text(card(map, 0), R.id.renqi));
		popup().dismiss();
		// the card is reused for the next marker: its count is the new entry's
		View card = card(map, 2);
		assertEquals("藏龙岛训练场", text(card, R.id.name));
		assertEquals("已有120人报名", text(card, R.id.renqi));
		card.findViewById(R.id.contens).performClick();
		assertOpens(main, FieldInfoActivity.class, 3);
		popup().dismiss();
		main.findViewById(R.id.map).performClick();
		assertEquals(main.getString(R.string.txt_jx_map), main.getRightTxt());
		assertTrue(shown(main, "field"));
	}

	/** Picks item i of a list tab's filter popup. */
	private static void filter(View list, int filterId, int i) {
		list.findViewById(filterId).performClick();
		((ListView) popup().getContentView().findViewById(R.id.spiner_list)).performItemClick(null, i, i);
	}

	// a list filtered down to nothing shows no markers, not those of the list before
	@Test
	public void anEmptyListShowsNoMarkers() {
		login();
		MainActivity main = startMain();
		tab(main, R.id.trainer);
		View list = tabView(main, "trainer");
		ListView trainers = (ListView) list.findViewById(R.id.list);
		waitFor(() -> names(trainers).size() == 4);
		main.findViewById(R.id.map).performClick();
		BaiduMap map = map(tabView(main, "map"), 4);
		main.findViewById(R.id.map).performClick();
		filter(list, R.id.radioButton1, 2); // 武昌区
		waitFor(() -> names(trainers).equals(Arrays.asList("李明")));
		filter(list, R.id.radioButton3, 3); // VIP班
		waitFor(() -> names(trainers).isEmpty());
		main.findViewById(R.id.map).performClick();
		tabView(main, "map");
		assertEquals(0, map.getMarkers().size());
	}

	// from the school list: the map fetches the schools, the card opens the school, and Back goes Home
	@Test
	public void theSchoolListOnAMapOpensASchool() {
		MainActivity main = startMain();
		tab(main, R.id.field);
		filter(tabView(main, "field"), R.id.radioButton3, 1);
		assertEquals(main.getString(R.string.txt_main_jx), main.getMyTitle());
		main.findViewById(R.id.map).performClick();
		BaiduMap map = map(tabView(main, "map"), 3);
		// nearest first: 东湖驾校 (id 2)
		View card = card(map, 0);
		assertEquals("东湖驾校", text(card, R.id.name));
		card.findViewById(R.id.contens).performClick();
		assertOpens(main, JxInfoActivity.class, 2);
		popup().dismiss();
		main.findViewById(R.id.map).performClick();
		assertEquals(main.getString(R.string.txt_main_jx), main.getMyTitle());
		assertTrue(shown(main, "jiaxiao"));
		main.findViewById(R.id.map).performClick();
		back(main);
		assertEquals(main.getString(R.string.app_name), main.getMyTitle());
		assertTrue(shown(main, "home"));
	}
}
