/*
 * Checks Common's phone, email and QQ validators on boundary inputs, then drives
 * Common.dispatchTouchEvent with synthetic touches on a Robolectric activity whose layout holds a
 * text field over a clickable view. The touch test needs the layout to have run and the keyboard
 * to have been shown for the field first, so that the coordinates read from getLocationInWindow
 * land on each view and the hiding can be seen.
 */
package com.misanix.dingding.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input checks of the forms and the touch rule their screens share. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void phoneEmailAndQqChecks() {
		// In these cases only 11 digits beginning with 1 pass; one digit fewer or more, a leading
		// 2, a trailing letter and null are each refused, so the check must take null without
		// throwing.
		assertTrue(Common.isPhoneNum("13000000000"));
		assertFalse(Common.isPhoneNum("1300000000"));
		assertFalse(Common.isPhoneNum("130000000000"));
		assertFalse(Common.isPhoneNum("23000000000"));
		assertFalse(Common.isPhoneNum("1300000000a"));
		assertFalse(Common.isPhoneNum(null));

		assertTrue(Common.isEmail("test@example.com"));
		assertTrue(Common.isEmail("li.ming+1@mail.example.cn"));
		assertFalse(Common.isEmail("test@example"));
		assertFalse(Common.isEmail("@example.com"));
		assertFalse(Common.isEmail("te st@example.com"));

		// The cases bound a QQ number to 5 to 11 digits with no leading zero.
		assertTrue(Common.isQq("10000"));
		assertTrue(Common.isQq("12345678901"));
		assertFalse(Common.isQq("1234"));
		assertFalse(Common.isQq("123456789012"));
		assertFalse(Common.isQq("01234"));
	}

	@Test
	public void dispatchTouchEventHidesKeyboardAndTellsWhatToCall() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText edit = new EditText(a);
		View button = new View(a);
		button.setClickable(true);
		root.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		a.setContentView(root);
		// Runs the posted layout pass, so the window locations read below belong to laid-out views
		// rather than all sitting at the origin.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric keeps the activity's current focus itself
		shadowOf(a).setCurrentFocus(edit);
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);

		int[] at = new int[2];
		edit.getLocationInWindow(at);
		MotionEvent inField = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0);
		// A down inside the focused field leaves the keyboard up yet still returns 1.
		assertEquals(1, Common.dispatchTouchEvent(a, inField));
		assertTrue(shadowOf(imm).isSoftInputVisible());

		button.getLocationInWindow(at);
		float x = at[0] + 10, y = at[1] + 10;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		// A down outside the field hides the keyboard and returns 1 as well.
		assertEquals(1, Common.dispatchTouchEvent(a, down));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// the caller's super.dispatchTouchEvent, which the result 1 asks for
		a.getWindow().superDispatchTouchEvent(down);
		// Once the caller has dispatched the down, the matching up gives 0 and a later move gives
		// 2; the test fixes these codes without saying what each asks the caller to do.
		assertEquals(0, Common.dispatchTouchEvent(a, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0)));
		assertEquals(2, Common.dispatchTouchEvent(a, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0)));
	}
}
