package com.misanix.dingding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;

/** Starts the replacement server for each test class and points the app's proxy and position settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13000000000";
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("device.latitude", "30.58");
		System.setProperty("device.longitude", "114.30");
		System.setProperty("device.city", "武汉市");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Gives Constant's fields their starting values, as in a new process: an earlier test's login replaced them. */
	@Before
	public void freshConstants() throws Exception {
		try (URLClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null)) {
			for (Field f : fresh.loadClass(Constant.class.getName()).getFields()) {
				if (!Modifier.isFinal(f.getModifiers())) Constant.class.getField(f.getName()).set(null, f.get(null));
			}
		}
	}

	/** Starts the app as a device does: the process, then the launcher's screen, followed to the MainActivity it brings up. */
	public static MainActivity launch() throws Exception {
		RuntimeEnvironment.getApplication().onCreate();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (true) {
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			if (a instanceof MainActivity) return (MainActivity) a;
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			next = nextStarted(a);
		}
	}

	/** Runs the main looper until the condition holds, as the server's answers arrive on other threads. */
	public static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting");
				Thread.sleep(20);
				// The device's clock runs on while the app waits, so its own delayed retries come due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Saves the test account's login and refreshes it, as UserData.relogin does. */
	public static void login() {
		Data.save().saveString("phone", PHONE);
		Data.user().relogin();
		waitFor(() -> Data.user().getId() > 0);
	}

	public static String lastToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Turns the device's network on (connected by wifi) or off. */
	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The texts of the visible TextViews under a view, in tree order. */
	public static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
