/*
 * Tests the field, school and trainer detail screens. Each screen opens with a list row's data in
 * the "bt" bundle, shows that header at once, and fills the body and comments when its detail
 * request returns, which turns R.id.layout visible. The static helpers here (stored, open, loaded,
 * text, latestPopup) are also used by CommentsTest. Several tests follow the screen's taps on to
 * the map, introduction, comment list, dialer and image viewer, and check what those screens show.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.JsonParse;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.view.ImagesPopWinow;
import com.misanix.dingding.ui.view.MapInfoPopWinow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The field, school and trainer detail screens and the screens they open. */
public class DetailScreensTest extends AppTestBase {

	/**
	 * Looks up a server record by id under the store's lock, so the read does not overlap the
	 * server changing the list.
	 */
	static JSONObject stored(List<JSONObject> list, long id) {
		synchronized (server.store()) {
			return server.store().byId(list, id);
		}
	}

	/** Opens a detail screen as a list row does: the row's data in the "bt" bundle. */
	static <T extends Activity> T open(Class<T> screen, JxData row) {
		Bundle bt = new Bundle();
		bt.putParcelable("data", row);
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bt", bt))
				.setup().get();
	}

	/**
	 * The detail layout becomes visible only when the details arrive, so once this returns the
	 * body and comments are filled.
	 */
	static <T extends Activity> T loaded(Class<T> screen, JxData row) {
		final T a = open(screen, row);
		waitFor(() -> a.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	/**
	 * Joins the text of the visible children of the rate row only, so hidden star slots do not
	 * count. A 4.5 rating reads "★★★★☆".
	 */
	static String stars(Activity a) {
		ViewGroup rate = (ViewGroup) a.findViewById(R.id.rate);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rate.getChildCount(); i++)
			if (rate.getChildAt(i).getVisibility() == View.VISIBLE) sb.append(((TextView) rate.getChildAt(i)).getText());
		return sb.toString();
	}

	/**
	 * The most recently shown popup as recorded by Robolectric's shadow application. Callers read
	 * it right after the tap that opens it.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void fieldDetailsShowHeaderBodyAndComments() {
		FieldInfoActivity a = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 1)));
		assertEquals("详情", a.getMyTitle());
		assertEquals("光谷训练场", text(a, R.id.name));
		assertEquals("洪山区高新二路20号", text(a, R.id.place));
		assertEquals("★★★★☆", stars(a));
		assertEquals("已有260人报名", text(a, R.id.renqi));
		assertEquals("洪山区高新二路20号", text(a, R.id.address1));
		assertEquals("科目二、科目三全真考场。", text(a, R.id.about).trim());
		// The short introduction fits, so the 更多 link stays hidden. moreOpensTheFullIntroduction
		// lengthens it to make the link show.
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		assertEquals("学员点评(1)", text(a, R.id.forline3));
		ListView l = (ListView) a.findViewById(R.id.listView);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("场地大，排队时间短。", text(l.getAdapter().getView(0, null, l), R.id.dp_content));
		a.findViewById(R.id.moredp).performClick();
		Intent i = nextStarted(a);
		assertEquals(CmetListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("changdi", i.getStringExtra("from"));
		// The comment list gets the target type "changdi" and the field's id as extras.
		assertEquals(1, i.getLongExtra("id", 0));
	}

	@Test
	public void trainerDetailsShowThePackageAndNoComments() {
		TrainerInfoActivity a = loaded(TrainerInfoActivity.class, JsonParse.parseTrainerData(stored(server.store().trainers, 2)));
		assertEquals("李明", text(a, R.id.name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.banxing).getVisibility());
		assertEquals("周末班", text(a, R.id.banxing));
		assertEquals("学员点评(0)", text(a, R.id.forline3));
		// With no comments, the 更多点评 button shows a notice and is disabled.
		assertEquals("暂时没有点评哦！", text(a, R.id.moredp));
		assertFalse(a.findViewById(R.id.moredp).isEnabled());
	}

	@Test
	public void withTheNetworkOffOnlyTheHeaderShows() {
		// With the network off, the detail request fails with a toast. The header still shows the
		// row's data while the body stays INVISIBLE.
		setNetwork(false);
		FieldInfoActivity a = open(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 1)));
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top).getVisibility());
		assertEquals("光谷训练场", text(a, R.id.name));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layout).getVisibility());
	}

	// asked by a guest, before any login has sent the number
	@Test
	public void askCallsCustomerService() throws Exception {
		FieldInfoActivity a = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 2)));
		a.findViewById(R.id.ask).performClick();
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		String tel;
		// The number dialled is the server's TEL config, read here rather than written into the
		// test.
		synchronized (server.store()) {
			tel = server.store().configs.getString("TEL");
		}
		assertEquals("tel:" + tel, i.getDataString());
	}

	@Test
	public void theAddressOpensTheMap() {
		FieldInfoActivity a = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 1)));
		a.findViewById(R.id.address1).performClick();
		Intent i = nextStarted(a);
		assertEquals(LocationActivity.class.getName(), i.getComponent().getClassName());
		// The "latlng" array holds latitude first, then longitude.
		assertArrayEquals(new double[] {30.502, 114.398}, i.getDoubleArrayExtra("latlng"), 1e-9);

		LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, i).setup().get();
		assertEquals("光谷训练场", loc.getMyTitle());
		BaiduMap map = ((MapView) loc.findViewById(R.id.bmapView)).getMap();
		assertEquals(13f, map.getMapStatus().zoom, 0);
		assertEquals(30.502, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(1, map.getMarkers().size());
		assertEquals(114.398, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		// The info card appears after a short delay on the main looper, so the looper is advanced
		// 100 ms before the card is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PopupWindow card = latestPopup();
		assertTrue(card instanceof MapInfoPopWinow && card.isShowing());
		assertEquals("光谷训练场", text(card.getContentView(), R.id.name));
		assertEquals("洪山区高新二路20号", text(card.getContentView(), R.id.address));
		assertEquals(View.INVISIBLE, card.getContentView().findViewById(R.id.call).getVisibility());
	}

	@Test
	public void moreOpensTheFullIntroduction() throws Exception {
		String about = "光谷片区老牌驾校。\n场地宽敞。\n考试通过率高。\n周末可练车。\n提供接送。";
		synchronized (server.store()) {
			// A five-line introduction makes the screen show the more link. The change is made on
			// the stored record before the screen loads.
			server.store().byId(server.store().schools, 1).put("jx_jianjie", about);
		}
		JxInfoActivity a = loaded(JxInfoActivity.class, JsonParse.parseJxData(stored(server.store().schools, 1)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
		a.findViewById(R.id.more).performClick();
		Intent i = nextStarted(a);
		assertEquals(IntroduceAcitivy.class.getName(), i.getComponent().getClassName());

		IntroduceAcitivy intro = Robolectric.buildActivity(IntroduceAcitivy.class, i).setup().get();
		assertEquals("光谷驾校", intro.getMyTitle());
		StringBuilder sb = new StringBuilder();
		texts(intro.findViewById(android.R.id.content), sb);
		// The collected text is the full introduction followed by one trailing newline.
		assertEquals(about + "\n", sb.toString());
	}

	@Test
	public void aPhotoOpensTheImageViewer() {
		FieldInfoActivity a = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 1)));
		ViewGroup thumbs = (ViewGroup) a.findViewById(R.id.imgvector);
		assertEquals(2, thumbs.getChildCount());
		// Tapping the second of the two thumbnails opens the viewer at index 1.
		thumbs.getChildAt(1).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop instanceof ImagesPopWinow && pop.isShowing());
		final ViewPager vp = (ViewPager) pop.getContentView().findViewById(R.id.vp);
		// Pages are tagged with their position as a string, so page 1 is found by tag "1" once the
		// pager has built it.
		waitFor(() -> vp.findViewWithTag("1") != null);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		// While the viewer is open the window is dimmed to half alpha. A tap on the page closes
		// the viewer and restores full alpha.
		assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0);
		vp.findViewWithTag("1").performClick();
		assertFalse(pop.isShowing());
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0);

		// Field 2 has no photos, so its photo section is hidden.
		FieldInfoActivity noPhotos = loaded(FieldInfoActivity.class, JsonParse.parseFieldData(stored(server.store().fields, 2)));
		assertEquals(View.GONE, noPhotos.findViewById(R.id.layout_pic).getVisibility());
	}
}
