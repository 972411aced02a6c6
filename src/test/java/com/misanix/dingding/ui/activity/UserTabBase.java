package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;

import org.robolectric.Robolectric;

/** Opens screens the way the user reaches them: from an entry of the User tab, or from a row of a list. */
abstract class UserTabBase extends AppTestBase {

	/** Shows the User tab of the main screen, taps the entry and returns the screen it starts. */
	static Intent tapUserEntry(int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("user") != null
				&& main.getFragmentManager().findFragmentByTag("user").getView() != null);
		main.getFragmentManager().findFragmentByTag("user").getView().findViewById(entry).performClick();
		return started(main, null);
	}

	/** The next screen the activity started, skipping the lesson timer that the main screen opens by itself. */
	static Intent started(Activity a, Class<?> cls) {
		Intent i;
		while ((i = nextStarted(a)) != null) {
			String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
			if (cls == null ? !(a instanceof MainActivity && c.equals(WebActivity.class.getName()))
					: c.equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Forgets the screens started so far, such as the lesson timer the main screen opens for a lesson in progress. */
	static void clearStarted(Activity a) {
		while (nextStarted(a) != null) {
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		assertNotNull("no screen started", i);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The row view the list shows at position, laid out as on screen. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row of the list as the user does. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}
}
