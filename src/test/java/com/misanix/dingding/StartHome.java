package com.misanix.dingding;

import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: launches the app on the replacement server and prints the Home screen. */
public class StartHome extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> Data.user().getFields().size() > 0);
		StringBuilder out = new StringBuilder();
		texts(main.getWindow().getDecorView(), out);
		System.out.println("---- Home ----\n" + out + "--------------");
	}
}
