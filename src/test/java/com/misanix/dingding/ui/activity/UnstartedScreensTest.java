/*
 * Drives the enquiry, friend-enquiry and static information screens under Robolectric, and checks
 * what they show and what reaches the test server's store. Each form test counts the stored
 * enquiries before it submits. It then fills the name and phone fields, taps commit and waits for
 * the screen to finish. Finally it reads the enquiry at the old count, which is the one just
 * added. The static pages are checked only for their titles and one line of their text.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app starts: each opens with its layout, and the two forms send to the server. */
public class UnstartedScreensTest extends UserTabBase {

	/**
	 * Counts enquiries under the store's lock. Taken before a submit, the count is the index the
	 * tests read the new enquiry from.
	 */
	private static int asks() {
		synchronized (server.store()) {
			return server.store().asks.size();
		}
	}

	private static JSONObject ask(int i) {
		synchronized (server.store()) {
			return server.store().asks.get(i);
		}
	}

	private static void fill(Activity a, String name, String phone) {
		((EditText) a.findViewById(R.id.name)).setText(name);
		((EditText) a.findViewById(R.id.phone)).setText(phone);
	}

	@Test
	public void askSendsTheEnquiry() {
		login();
		AskActivity a = Robolectric.buildActivity(AskActivity.class).setup().get();
		assertEquals("报名咨询", a.getMyTitle());
		assertEquals("027-88886666", ((TextView) a.findViewById(R.id.tel)).getText().toString());
		// For example, with two enquiries already stored, before is 2 and the new enquiry is read
		// with ask(2).
		int before = asks();
		fill(a, "王小明", "13912345678");
		a.findViewById(R.id.commit).performClick();
		// Waiting for the screen to finish lets the toast and the store be checked after the reply
		// is handled.
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.ok_ask), lastToast());
		JSONObject q = ask(before);
		// The stored enquiry must carry, as openid, the MD5 of the string "android".
		assertEquals("王小明|13912345678|" + StringUtil.getMd5("android"),
				q.optString("name") + "|" + q.optString("phone") + "|" + q.optString("openid"));

		// an enquiry the server refuses (it takes none without a phone) gets 101 and no thanks
		ShadowToast.reset();
		// A one-element array lets the callback lambda set the code, since a captured local must
		// be effectively final. Zero means no reply has come yet.
		int[] code = {0};
		Data.http().askCommit(a, "王小明", "", false, (c, u) -> code[0] = c);
		waitFor(() -> code[0] != 0);
		assertEquals(101, code[0]);
		// Toasts were reset before the call, so this checks only what the refused request showed.
		assertFalse(ShadowToast.showedToast(a.getString(R.string.ok_ask)));
	}

	@Test
	public void friendSendsTheFriend() {
		// Unlike the enquiry test, this one submits without logging in.
		FriendActivity a = Robolectric.buildActivity(FriendActivity.class).setup().get();
		assertEquals("帮好友报名", a.getMyTitle());
		int before = asks();
		fill(a, "李小红", "13811112222");
		a.findViewById(R.id.commit).performClick();
		waitFor(a::isFinishing);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.ok_askfriend)));
		assertEquals("李小红|13811112222", ask(before).optString("name") + "|" + ask(before).optString("phone"));
	}

	@Test
	public void staticPagesOpenWithTheirLayouts() {
		PromiseActivity p = Robolectric.buildActivity(PromiseActivity.class).setup().get();
		assertEquals("学车承诺", p.getMyTitle());
		// The text of the decor view covers the whole window, so the check holds wherever the
		// layout puts this line.
		assertTrue(text(p.getWindow().getDecorView()).contains("吃拿卡要、三倍返还\n\n粗暴教学、严惩不贷"));
		FlowActivity f = Robolectric.buildActivity(FlowActivity.class).setup().get();
		assertEquals("学车流程", f.getMyTitle());
		assertTrue(text(f.getWindow().getDecorView()).contains("4. 科目一：理论考试"));
		ProductsActivity s = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		assertEquals("学车套餐", s.getMyTitle());
		assertTrue(text(s.getWindow().getDecorView()).contains("学车套餐按班型区分"));
	}
}
