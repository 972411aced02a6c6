/*
 * Tests the personal-information screen against the user record the test server keeps for PHONE.
 * Each test logs in and opens the screen through open(). a.map is the title-bar button that
 * switches between the edit and save labels, and a.back leaves the screen. After a save, the tests
 * read the stored record back to prove what reached the server. For refused or discarded edits,
 * they compare against the value read before editing.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.ui.view.wheel.views.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal information (UserActivity): view, edit with the birthday picker, and the save-on-leave prompt. */
public class UserInfoTest extends AppTestBase {

	/**
	 * Logs in first so that the screen shows the test user's details.
	 */
	private static UserActivity open() {
		login();
		return Robolectric.buildActivity(UserActivity.class).setup().get();
	}

	private static String text(UserActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(UserActivity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the server's own record for the test phone under the store's lock, so assertions
	 * compare against stored values rather than fixed text.
	 */
	private static JSONObject stored() {
		synchronized (server.store()) {
			return server.store().userByPhone(PHONE);
		}
	}

	@Test
	public void showsInformation() throws Exception {
		UserActivity a = open();
		assertEquals("编辑", a.map.getText().toString());
		assertEquals(PHONE, text(a, R.id.phone));
		assertEquals("测试学员", text(a, R.id.name));
		// Address, email, QQ and birthday are compared with whatever the store holds; only name
		// and sex are checked as fixed values.
		assertEquals(stored().getString("juzhu_address"), text(a, R.id.address));
		assertEquals(stored().getString("email"), text(a, R.id.email));
		assertEquals(stored().getString("qq"), text(a, R.id.qq));
		assertEquals(stored().getString("birth"), text(a, R.id.birth));
		assertEquals("男", text(a, R.id.sex));
	}

	// edit, pick the birthday, save; the screen shows the saved values
	@Test
	public void editAndSave() throws Exception {
		UserActivity a = open();
		// The first tap enters edit mode: the button switches to the save label and the name field
		// stays disabled.
		a.map.performClick();
		assertEquals("保存", a.map.getText().toString());
		assertFalse(a.findViewById(R.id.name).isEnabled());
		type(a, R.id.address, "武昌区中山路8号");
		type(a, R.id.email, "new@example.com");
		type(a, R.id.qq, "123456");
		a.findViewById(R.id.birth).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wv_day)).setCurrentItem(4);
		// Index 4 on the day wheel gives day 05 in the asserted date, and the confirm button
		// writes the picked date into the birth field.
		d.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("1991-08-05", text(a, R.id.birth));
		// The second tap saves; the test waits for the label to return to edit before reading the
		// screen and the store.
		a.map.performClick();
		waitFor(() -> "编辑".equals(a.map.getText().toString()));
		assertEquals("武昌区中山路8号", text(a, R.id.address));
		assertEquals("1991-08-05", text(a, R.id.birth));
		// The stored record must match what was typed, which proves the save reached the server.
		JSONObject u = stored();
		assertEquals("武昌区中山路8号", u.getString("juzhu_address"));
		assertEquals("new@example.com", u.getString("email"));
		assertEquals("123456", u.getString("qq"));
		assertEquals("1991-08-05", u.getString("birth"));
	}

	// an invalid email, then letters as QQ, keep the form open and send nothing
	@Test
	public void invalidEmailAndQqAreRefused() throws Exception {
		UserActivity a = open();
		String qq = stored().getString("qq");
		a.map.performClick();
		type(a, R.id.email, "abc");
		type(a, R.id.qq, "abcde");
		// With both fields invalid, the email error is reported first. Clearing the email then
		// lets the QQ error show, so an empty email passes its check.
		a.map.performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.email, "");
		a.map.performClick();
		assertEquals("QQ号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("保存", a.map.getText().toString());
		// The QQ value read before editing is unchanged, so neither refused save was sent.
		assertEquals(qq, stored().getString("qq"));
	}

	// leaving while editing asks first; "保存" saves, then leaves
	@Test
	public void leavingAsksToSave() throws Exception {
		UserActivity a = open();
		a.map.performClick();
		type(a, R.id.address, "江夏区文化路1号");
		// Tapping back while in edit mode opens the save prompt instead of leaving.
		a.back.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("保存编辑", ((TextView) d.findViewById(R.id.tv_share_title)).getText().toString());
		assertEquals("保存", ((TextView) d.findViewById(R.id.btn_myinfo_sure)).getText().toString());
		d.findViewById(R.id.btn_myinfo_sure).performClick();
		// The test waits for the screen to finish before it reads the stored address.
		waitFor(a::isFinishing);
		assertEquals("江夏区文化路1号", stored().getString("juzhu_address"));
	}

	// "不保存" leaves without sending the edit
	@Test
	public void leavingWithoutSaving() throws Exception {
		UserActivity a = open();
		String address = stored().getString("juzhu_address");
		a.map.performClick();
		type(a, R.id.address, "不要保存的地址");
		a.back.performClick();
		TextView no = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_cancel);
		assertEquals("不保存", no.getText().toString());
		no.performClick();
		// No wait is needed here: the screen is finishing right after the tap, and the store keeps
		// the address read before editing.
		assertTrue(a.isFinishing());
		assertEquals(address, stored().getString("juzhu_address"));
	}
}
