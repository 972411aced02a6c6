package com.misanix.dingding;

import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.activity.MainActivity;

import org.junit.Test;

/** The README's start command: launches the app from its launcher on the replacement server and prints the Home screen. */
public class StartHome extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		waitFor(() -> Data.user().getFields().size() > 0);
		StringBuilder out = new StringBuilder();
		texts(main.getWindow().getDecorView(), out);
		System.out.println("---- Home ----\n" + out + "--------------");
	}
}
