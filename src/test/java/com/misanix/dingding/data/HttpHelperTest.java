/*
 * Checks the result codes that Data.http() passes to its listeners, and that the loading view
 * comes and goes, against the replacement server started by AppTestBase.
 */
package com.misanix.dingding.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The result codes every listener shares: 100 with no network, 101 when the request fails. */
public class HttpHelperTest extends AppTestBase {

	@Test
	public void noNetworkGives100AndTheToast() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// Both a disconnected network and no active network at all must count as offline.
		for (NetworkInfo info : new NetworkInfo[]{down, null}) {
			shadowOf(cm).setActiveNetworkInfo(info);
			ShadowToast.reset();
			List<Object> got = new ArrayList<Object>();
			Data.http().jiaxiao(a, "武汉市", "", 0, 0, 10, true, (code, list) -> {
				got.add(code);
				got.add(list);
			});
			// Asserted straight after the call, so with no network the listener runs before
			// jiaxiao returns, and no loading view is ever added.
			assertEquals(100, got.get(0));
			assertNull(got.get(1));
			assertEquals(a.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
			assertNull(a.findViewById(R.id.loading));
		}
	}

	@Test
	public void failedRequestGives101AndEndsTheLoading() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		int[] code = {0};
		// A non-null starting value, so the null check proves the listener really set it.
		Object[] data = {"unset"};
		// the server answers an unknown school with HTTP 400
		Data.http().jxInfo(a, 99999, true, (c, d) -> {
			code[0] = c;
			data[0] = d;
		});
		// The loading view is up while the request is in flight; waitFor runs the looper until the
		// answer arrives from another thread.
		assertNotNull(a.findViewById(R.id.loading));
		waitFor(() -> code[0] != 0);
		assertEquals(101, code[0]);
		assertNull(data[0]);
		// The failure removes the loading view again.
		assertNull(a.findViewById(R.id.loading));
	}
}
