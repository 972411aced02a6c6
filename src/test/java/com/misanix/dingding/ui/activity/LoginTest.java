/*
 * Tests the login screen against the test server held by AppTestBase. They type into the phone and
 * code fields, click the buttons, and then check the toasts, the next started activity, the saved
 * phone in Data.save(), the logged-in user in Data.user() and the server store's records. The
 * helpers open the activity and read SMS messages the server recorded; login results arrive
 * asynchronously, so each test waits on a condition before it asserts.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screen: SMS code, login or register, the agreement. */
public class LoginTest extends AppTestBase {

	private LoginActivity open() {
		// setup() runs the activity through create, start and resume, so its views and click
		// listeners exist before a test touches them.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the first SMS the test server recorded for the given mobile, or null when none was
	 * sent.
	 */
	private JSONObject smsTo(String phone) {
		// The scan holds the store's lock, the same lock the other store reads in these tests
		// take.
		synchronized (server.store()) {
			for (JSONObject m : server.store().sms) {
				if (phone.equals(m.optString("mobile"))) return m;
			}
		}
		return null;
	}

	// a new phone gets an SMS code, and logging in with the code the SMS carried registers it
	@Test
	public void smsCodeRegistersNewPhone() throws Exception {
		LoginActivity a = open();
		type(a, R.id.phone, "13700000007");
		Button get = (Button) a.findViewById(R.id.getyzm);
		get.performClick();
		// Sending happens off the main thread, so the test polls the store until the SMS appears.
		waitFor(() -> smsTo("13700000007") != null);
		// Advancing the main looper by 10 ms lets the countdown's first update reach the button
		// before its text and enabled state are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("60s后重发", get.getText().toString());
		assertFalse(get.isEnabled());
		// Pulls the four-digit code out of the SMS text, so the login below uses whatever code the
		// server actually sent.
		Matcher m = Pattern.compile("验证码是：(\\d{4})。").matcher(smsTo("13700000007").getString("content"));
		assertTrue(m.find());

		type(a, R.id.yzm, m.group(1));
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.login).performClick();
		// Login completes asynchronously and ends by finishing the activity, so isFinishing marks
		// the point where the result is in.
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("13700000007", Data.save().getSaveString("phone"));
		synchronized (server.store()) {
			JSONObject u = server.store().userByPhone("13700000007");
			assertNotNull(u);
			// The local user id must match the id of the record the server created for this phone.
			assertEquals(u.getLong("id"), Data.user().getId());
		}
	}

	// an 8-digit number gets no code
	@Test
	public void shortPhoneGetsNoCode() {
		LoginActivity a = open();
		type(a, R.id.phone, "13700000");
		a.findViewById(R.id.getyzm).performClick();
		assertEquals("请输入正确的手机号码", lastToast());
		assertTrue(a.findViewById(R.id.getyzm).isEnabled());
		// Null means the short number never produced an SMS on the server.
		assertNull(smsTo("13700000"));
	}

	// the test account logs in with 1111
	@Test
	public void testAccountLogsIn() {
		LoginActivity a = open();
		// PHONE comes from AppTestBase; with code 1111 no SMS is requested first.
		type(a, R.id.phone, PHONE);
		type(a, R.id.yzm, "1111");
		a.findViewById(R.id.login).performClick();
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(Data.user().isLogin());
		assertEquals(1, Data.user().getId());
		assertEquals("测试学员", Data.user().getName());
		// The test user's data from the server includes four products.
		assertEquals(4, Data.user().getProducts().size());
	}

	// code 0 before any code was sent, and a wrong code, are refused
	@Test
	public void wrongCodeIsRefused() {
		LoginActivity a = open();
		type(a, R.id.phone, "13700000008");
		type(a, R.id.yzm, "0");
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.login).performClick();
		assertEquals("您的验证码输入有误！", lastToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.getyzm).performClick();
		// Picks a code that differs from the one just issued: 1001 if curCode is 1000, otherwise
		// 1000.
		type(a, R.id.yzm, a.curCode == 1000 ? "1001" : "1000");
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.login).performClick();
		assertEquals("您的验证码输入有误！", lastToast());
		assertFalse(a.isFinishing());
		assertFalse(Data.user().isLogin());
	}

	// a register that fails offline leaves the screen as it was, and an answer
	// other than 1 or 2 (code 0 for an empty phone) still reaches the caller
	@Test
	public void failedRegisterReachesTheCaller() {
		LoginActivity a = open();
		setNetwork(false);
		type(a, R.id.phone, PHONE);
		type(a, R.id.yzm, "1111");
		a.findViewById(R.id.login).performClick();
		assertEquals(a.getString(R.string.error_network), lastToast());
		assertFalse(a.isFinishing());
		// A failed register must not leave a saved phone behind.
		assertNull(Data.save().getSaveString("phone"));

		setNetwork(true);
		// A one-element array lets the callback lambda write the result; -1 means no answer yet.
		int[] code = {-1};
		// Calls register directly with an empty phone, bypassing the screen's own checks, to see
		// the raw answer code.
		Data.http().register(a, "", false, (c, user) -> code[0] = c);
		waitFor(() -> code[0] != -1);
		assertEquals(0, code[0]);
	}

	@Test
	public void agreementOpens() {
		LoginActivity a = open();
		a.findViewById(R.id.yhxy).performClick();
		Intent i = nextStarted(a);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		// Building WebActivity from the recorded intent hands it the extras the login screen put
		// in, such as the title and URL.
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		assertEquals("用户协议", w.title.getText().toString());
		assertEquals("http://api.example/index.php?s=/addon/Api/Dingxueyuan/xy",
				shadowOf((android.webkit.WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
