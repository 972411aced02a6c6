/*
 * Opens the progress timeline from the user tab and checks how each event row is drawn: its type,
 * title, detail lines and year label. A guest gets an empty list and the no-data view instead.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.ui.view.EventView;

import org.junit.Test;

public class EventsTest extends UserTabBase {

	@Test
	public void progressTimeline() {
		login();
		EventsActivity a = open(EventsActivity.class, tapUserEntry(R.id.progress));
		ListView list = a.findViewById(R.id.listview);
		// The timeline loads asynchronously, so the test waits for all five events before reading
		// rows.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.centerlines).getVisibility());
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			types.append(((EventView) row(list, i)).getType());
		}
		// Each digit is one row's EventView type, in list order.
		assertEquals("02102", types.toString());
		assertEquals("报名", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		assertEquals("驾校：光谷驾校\n班型：C1普通班", ((TextView) row(list, 0).findViewById(R.id.detail)).getText().toString());
		// Rows 1 and 4 carry the year labels checked here.
		assertEquals("2024", ((TextView) row(list, 1).findViewById(R.id.year)).getText().toString());
		assertEquals("科目一", ((TextView) row(list, 2).findViewById(R.id.title)).getText().toString());
		assertEquals("教练：王建国\n时长：60分钟", ((TextView) row(list, 3).findViewById(R.id.detail)).getText().toString());
		assertEquals("2025", ((TextView) row(list, 4).findViewById(R.id.year)).getText().toString());
	}

	@Test
	public void guestHasNoProgress() {
		EventsActivity a = open(EventsActivity.class, tapUserEntry(R.id.progress));
		// Waits for the nodata view, which appears after the empty load ends.
		waitFor(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
