package com.misanix.dingding.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the keys the app reads give before anything was saved. */
@RunWith(RobolectricTestRunner.class)
public class SaveHelperTest {

	@Before
	public void nothingSaved() {
		RuntimeEnvironment.getApplication().getSharedPreferences("dingding", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void missingKeysReadAsNothingSaved() {
		SaveHelper s = Data.save();
		assertNull(s.getSaveString("phone"));
		assertNull(s.getSaveString("city"));
		assertNull(s.getSaveLatLng());
		// a coupon choice is looked up by order number; none saved reads null (sent as "0")
		assertNull(s.getSaveString("DD20231115001"));
		assertTrue(s.getIsAllNotify());
	}

	@Test
	public void notifySwitchIsOnUntilTurnedOff() {
		SaveHelper s = Data.save();
		s.saveAllNotify(false);
		assertFalse(s.getIsAllNotify());
		assertEquals(2, s.getSaveInt("notify"));
		s.saveAllNotify(true);
		assertTrue(s.getIsAllNotify());
	}
}
