/*
 * Tests the settings screen from the user tab. It covers the push switch, whose state must read
 * back from the push SDK and the saved setting after the screen is reopened. It also covers
 * clearing the image loader's disk cache, the update check when nothing is newer, and the about
 * screen.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.utils.DataCleanManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingTest extends UserTabBase {

	private static SettingActivity openSettings() {
		return open(SettingActivity.class, tapUserEntry(R.id.setting));
	}

	private static String txt(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean pushOn() {
		return PushManager.getInstance().isPushTurnedOn(RuntimeEnvironment.getApplication());
	}

	/** Opens the push screen, sets the switch and leaves the screen; returns what the switch showed on opening. */
	private static boolean setPush(Intent i, boolean on) {
		// Each call builds a fresh NotifyActivity from the same intent and destroys it afterwards.
		// The switch state read on opening therefore comes from what was stored, not from a kept
		// view.
		ActivityController<NotifyActivity> c = Robolectric.buildActivity(NotifyActivity.class, i).setup();
		CheckBox all = c.get().findViewById(R.id.all);
		boolean shown = all.isChecked();
		if (all.isChecked() != on) {
			all.performClick();
		}
		c.pause().stop().destroy();
		return shown;
	}

	@Test
	public void pushOnOffReadsBackAfterReopening() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.notify).performClick();
		Intent i = started(s, NotifyActivity.class);
		assertEquals("消息通知", i.getStringExtra("title"));
		// Push starts on, so the first open shows the switch checked. Turning it off turns off the
		// SDK and clears the saved flag.
		assertTrue(setPush(i, false));
		assertFalse(pushOn());
		assertFalse(Data.save().getIsAllNotify());
		// The second open shows the switch off, and turning it on turns the SDK back on.
		assertFalse(setPush(i, true));
		assertTrue(pushOn());
		// The third open shows it on, and the call changes nothing.
		assertTrue(setPush(i, true));
	}

	@Test
	public void clearTheImageCache() throws Exception {
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		// A 100-byte file in the cache directory makes the shown size nonzero before clearing.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cached.png"))) {
			out.write(new byte[100]);
		}
		SettingActivity s = openSettings();
		String before = txt(s, R.id.cache);
		// The label shows a size in parentheses, and any size other than 0B passes.
		assertTrue(before, before.matches("清除缓存 \\(\\d.*B\\)") && !before.equals("清除缓存 (0B)"));
		s.findViewById(R.id.cache).performClick();
		assertEquals("缓存已清除", lastToast());
		assertFalse(new File(dir, "cached.png").exists());
		// After clearing, the label shows whatever DataCleanManager now computes for the
		// directory, which differs from the label before.
		assertEquals("清除缓存 (" + DataCleanManager.getCacheSize(dir) + ")", txt(s, R.id.cache));
		assertFalse(before.equals(txt(s, R.id.cache)));
	}

	@Test
	public void checkForUpdateDoesNothingWhenUpToDate() {
		SettingActivity s = openSettings();
		assertEquals("检查更新(已是最新版本)", txt(s, R.id.update));
		s.findViewById(R.id.update).performClick();
		// Neither a started activity nor a toast shows that the tap did nothing.
		assertNull(started(s, null));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.about).performClick();
		AboutUsActivity a = open(AboutUsActivity.class, started(s, AboutUsActivity.class));
		assertEquals("关于我们", a.getMyTitle());
		assertEquals("v1.0", txt(a, R.id.version));
	}
}
