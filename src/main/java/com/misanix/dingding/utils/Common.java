package com.misanix.dingding.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.dingding.ui.activity.LoginActivity;

import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Common {

	/**
	 * Starts the login screen and closes the caller; login opens the main screen again.
	 */
	public static void toLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	public static void callPhone(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isPhoneNum(String str) {
		return str != null && Pattern.matches("1\\d{10}", str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/**
	 * 5 to 11 digits, no leading 0.
	 */
	public static boolean isQq(String str) {
		return str != null && Pattern.matches("[1-9]\\d{4,10}", str);
	}

	/**
	 * Shows txt with the part between the markers start and end in color, e.g. the N of "有N人".
	 */
	public static void setSpecTxt(TextView tv, String txt, String start, String end, int color) {
		SpannableString ss = new SpannableString(txt);
		int s = txt.indexOf(start);
		if (s != -1) {
			s += start.length();
			int e = txt.indexOf(end, s);
			if (e != -1) {
				ss.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(ss);
	}

	/**
	 * Shows txt with the first occurrence of spec in color.
	 */
	public static void setSpecTxt(TextView tv, String txt, String spec, int color) {
		SpannableString ss = new SpannableString(txt);
		int s = txt.indexOf(spec);
		if (s != -1) {
			ss.setSpan(new ForegroundColorSpan(color), s, s + spec.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}

	public static int Dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * For Activity.dispatchTouchEvent: a touch going down outside the focused text field hides
	 * the keyboard. Returns 1 for a down event (call super), else 0 when the window consumed the
	 * event (return true) or 2 when it did not (call onTouchEvent).
	 */
	public static int dispatchTouchEvent(Activity activity, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = activity.getCurrentFocus();
			if (v instanceof EditText && !isInView(v, ev)) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return 1;
		}
		if (activity.getWindow().superDispatchTouchEvent(ev)) {
			return 0;
		}
		return 2;
	}

	private static boolean isInView(View v, MotionEvent ev) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		return ev.getX() >= l[0] && ev.getX() < l[0] + v.getWidth()
				&& ev.getY() >= l[1] && ev.getY() < l[1] + v.getHeight();
	}

	/**
	 * The "openid" request value, the same as UserApi.askCommit sends.
	 */
	public static String getOpenId() {
		return StringUtil.getMd5("android");
	}
}
