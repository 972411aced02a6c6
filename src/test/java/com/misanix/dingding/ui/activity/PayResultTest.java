/*
 * Checks the WeChat payment answer and the result screen it leads to. answer() sets the pending
 * payment type, passes a PayResp with the given error code to a fresh WXPayEntryActivity and
 * returns the intent it started, if there is one. Tests then build PayResultActivity from that
 * intent and follow its buttons. The types used here are 1 for a sign-up deposit, 2 for full
 * payment and 100 for a recharge.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The WeChat payment answer (WXPayEntryActivity) and the payment result screen (PayResultActivity). */
public class PayResultTest extends AppTestBase {

	private static Intent answer(int wxPayType, int errCode) {
		// The type must be set before the answer arrives, since onResp decides from it what the
		// payment was for.
		Data.user().setWxPayType(wxPayType);
		WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp r = new PayResp();
		r.errCode = errCode;
		// The entry activity finishes after handling the answer, whether or not it starts a next
		// screen.
		w.onResp(r);
		assertTrue(w.isFinishing());
		return nextStarted(w);
	}

	private static String text(PayResultActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// from the result of a sign-up payment to the User tab
	@Test
	public void paidDepositLeadsToUserTab() {
		login();
		Intent i = answer(1, 0);
		// A paid deposit sets the user's status to 1.
		assertEquals(1, Data.user().getStatus());
		assertEquals(PayResultActivity.class.getName(), i.getComponent().getClassName());
		PayResultActivity a = Robolectric.buildActivity(PayResultActivity.class, i).setup().get();
		a.findViewById(R.id.backUser).performClick();
		Intent back = nextStarted(a);
		assertEquals("user", back.getStringExtra("ui"));
		assertTrue(a.isFinishing());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// newIntent delivers ui=user to an already running main screen. It switches to the user
		// fragment, checks the user radio button and hides home.
		main.newIntent(back);
		waitFor(() -> main.get().getFragmentManager().findFragmentByTag("user") != null);
		assertEquals(R.id.user, ((RadioGroup) main.get().findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		assertTrue(main.get().getFragmentManager().findFragmentByTag("user").isVisible());
		assertTrue(main.get().getFragmentManager().findFragmentByTag("home").isHidden());
	}

	// the home button goes back to Home
	@Test
	public void homeButtonGoesHome() {
		PayResultActivity a = Robolectric.buildActivity(PayResultActivity.class).setup().get();
		a.findViewById(R.id.backHome).performClick();
		Intent i = nextStarted(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("home", i.getStringExtra("ui"));
		assertTrue(a.isFinishing());
	}

	// after a recharge, the screen says so and its first button books a trainer
	@Test
	public void afterRechargeBooksTrainer() {
		login();
		// Type 100 marks a recharge. The intent then carries from=chongzhi, which changes the
		// result screen's texts and its first button.
		Intent i = answer(100, 0);
		assertEquals("chongzhi", i.getStringExtra("from"));
		PayResultActivity a = Robolectric.buildActivity(PayResultActivity.class, i).setup().get();
		assertEquals("您已缴费成功", text(a, R.id.titless));
		assertEquals("您可以在个人中心看到您的剩余学车时间，并且您可以预约教练开始学车！", text(a, R.id.content1));
		assertEquals("预约教练", text(a, R.id.backHome));
		a.findViewById(R.id.backHome).performClick();
		assertEquals(MyTrainerActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	// a full payment makes the user a student
	@Test
	public void paidFullMakesStudent() {
		login();
		// The status is reset to 0 so the change to 2 can only come from the full payment.
		Data.user().setStatus(0);
		assertEquals(PayResultActivity.class.getName(), answer(2, 0).getComponent().getClassName());
		assertEquals(2, Data.user().getStatus());
	}

	// a payment that failed or was cancelled shows the toast and no result screen
	@Test
	public void unpaidAnswerShowsToast() {
		login();
		int status = Data.user().getStatus();
		// A nonzero error code starts no screen, shows the failure toast and leaves the status
		// unchanged.
		assertNull(answer(1, -2));
		assertEquals("支付失败!", lastToast());
		assertEquals(status, Data.user().getStatus());
	}
}
