/*
 * Sends feedback from the user tab and checks that the server stored it with the user's id and the
 * "Android" channel. Empty text is refused with a toast, sends nothing and leaves the screen open.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.misanix.dingding.R;

import org.json.JSONObject;
import org.junit.Test;

public class FeedbackTest extends UserTabBase {

	/**
	 * Counts stored feedback under the store's lock. The count taken before sending is the index
	 * the new entry takes.
	 */
	private static int stored() {
		synchronized (server.store()) {
			return server.store().feedback.size();
		}
	}

	@Test
	public void sendFeedback() {
		login();
		FeedbackActivity a = open(FeedbackActivity.class, tapUserEntry(R.id.fb));
		((EditText) a.findViewById(R.id.txtcontent)).setText("教练很耐心，场地也不错");
		int before = stored();
		a.findViewById(R.id.cmitbnt).performClick();
		// The screen finishes only after the send succeeds, so by then the entry is stored.
		waitFor(a::isFinishing);
		assertEquals("感谢你的反馈,我们很乐意收到你的意见并加以改善！", lastToast());
		synchronized (server.store()) {
			JSONObject f = server.store().feedback.get(before);
			assertEquals("教练很耐心，场地也不错", f.optString("content"));
			assertEquals(1, f.optLong("userid"));
			assertEquals("Android", f.optString("qudao"));
		}
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedbackActivity a = open(FeedbackActivity.class, tapUserEntry(R.id.fb));
		int before = stored();
		a.findViewById(R.id.cmitbnt).performClick();
		assertEquals("还没有反馈任何内容哦！", lastToast());
		assertFalse(a.isFinishing());
		assertEquals(before, stored());
	}
}
