/*
 * Drives the messages screen, reached from the user tab, against the seeded test server. Before
 * each test the seed marks messages 2 and 3 unread. openMessages then waits until the list holds
 * all three messages and clears the started-activity record, so later checks see only the intents
 * that taps launched. The tests check the in-memory unread count and the server's isread flag
 * after a message is read, what a guest sees, and an open with the network off.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;

import org.junit.Before;
import org.junit.Test;

public class MessagesTest extends UserTabBase {

	/** Messages as seeded: 1 read, 2 (text) and 3 (web page) unread. */
	@Before
	public void seed() throws Exception {
		synchronized (server.store()) {
			server.store().byId(server.store().messages, 2).put("isread", 0);
			server.store().byId(server.store().messages, 3).put("isread", 0);
		}
	}

	private MessagesActivity openMessages() {
		MessagesActivity a = open(MessagesActivity.class, tapUserEntry(R.id.notify));
		ListView list = a.findViewById(R.id.msg_list);
		// The list fills only after the load answers, so row checks wait until the adapter exists
		// and holds all three seeded messages.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Whatever was started while opening is cleared, so started() in a test returns the intent
		// that a row tap launched.
		clearStarted(a);
		return a;
	}

	private static int isRead(long id) {
		synchronized (server.store()) {
			return server.store().byId(server.store().messages, id).optInt("isread");
		}
	}

	@Test
	public void readTextAndWebMessages() {
		login();
		MessagesActivity a = openMessages();
		ListView list = a.findViewById(R.id.msg_list);
		// Messages 2 and 3 are unread, which gives the count 2; reading message 2 below lowers it
		// to 1.
		assertEquals(2, Data.user().getNoReadMsgCount());
		View r = row(list, 1);
		assertEquals("预约已确认", ((TextView) r.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.newmsg).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.newmsg).getVisibility());

		// Row 1 is message 2, the text one. Tapping it opens the intro screen with its title and
		// body, hides its unread marker and lowers the count at once. The server's isread flag is
		// polled, because it changes only when the update reaches the store.
		tapRow(list, 1);
		Intent text = started(a, IntroduceAcitivy.class);
		assertEquals("预约已确认", text.getStringExtra("name"));
		assertTrue(text.getStringExtra("about").startsWith("      您预约的王建国教练已确认 3 月 8 日上午的课程。\n\n"));
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.newmsg).getVisibility());
		assertEquals(1, Data.user().getNoReadMsgCount());
		waitFor(() -> isRead(2) == 1);

		// Row 0 is message 3, the web page, which opens WebActivity with its title and address
		// instead of the intro screen.
		tapRow(list, 0);
		Intent web = started(a, WebActivity.class);
		assertEquals("学车承诺", web.getStringExtra("title"));
		assertEquals("http://api.example/index.php?s=/addon/Api/Dingxueyuan/promise", web.getStringExtra("url"));
		waitFor(() -> isRead(3) == 1);
	}

	@Test
	public void guestSeesNoMessages() {
		MessagesActivity a = open(MessagesActivity.class, tapUserEntry(R.id.notify));
		// A guest gets the empty-state text, and the layout has no msg_list view at all.
		waitFor(() -> text(a.getWindow().getDecorView()).contains("消息空空如也~"));
		assertNull(a.findViewById(R.id.msg_list));
	}

	@Test
	public void networkOffShowsErrorAndBlankScreen() {
		login();
		Intent i = tapUserEntry(R.id.notify);
		// The network goes off only after the entry tap, so the tap still yields an intent and
		// only the screen's own load fails.
		setNetwork(false);
		MessagesActivity a = open(MessagesActivity.class, i);
		assertEquals(a.getString(R.string.error_network), lastToast());
		// A failed load sets no adapter, so the list stays blank.
		assertEquals(null, ((ListView) a.findViewById(R.id.msg_list)).getAdapter());
	}
}
