/*
 * Opens CouponActivity from the user tab's coupon entry and checks a logged-in user's coupon rows,
 * the help link that opens WebActivity, and the empty notice a guest sees.
 */
package com.misanix.dingding.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;

import org.junit.Test;

public class CouponTest extends UserTabBase {

	@Test
	public void myCoupons() {
		login();
		CouponActivity a = open(CouponActivity.class, tapUserEntry(R.id.yhq));
		ListView list = a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View r = row(list, 0);
		// The validity dates are matched as any non-space text, so the test does not depend on the
		// stored dates. The condition line lists the classes the coupon fits, followed by its
		// payment rule in brackets.
		assertTrue(text(r), text(r).matches("￥200\n新学员立减券\n全款报名可用\n"
				+ "使用条件：普通班、周末班、VIP班、计时班\\(线上支付全款\\)\n使用期限：\\S+至\\S+\n"));
		r = row(list, 1);
		// The second coupon has no description, so its jianjie view is hidden.
		assertEquals(View.GONE, r.findViewById(R.id.jianjie).getVisibility());
		assertTrue(((TextView) r.findViewById(R.id.condi)).getText().toString().startsWith("使用条件：周末班(线上支付全款)\n使用期限："));
		assertEquals("￥100", ((TextView) r.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void couponHelp() {
		login();
		CouponActivity a = open(CouponActivity.class, tapUserEntry(R.id.yhq));
		a.findViewById(R.id.usehelp).performClick();
		Intent help = started(a, WebActivity.class);
		assertEquals("使用说明", help.getStringExtra("title"));
		assertEquals("http://api.example/index.php?s=/addon/Api/Dingxueyuan/couponhelp", help.getStringExtra("url"));
	}

	@Test
	public void guestHasNoCoupons() {
		CouponActivity a = open(CouponActivity.class, tapUserEntry(R.id.yhq));
		assertTrue(text(a.getWindow().getDecorView()).contains("您还没有任何优惠券~"));
	}
}
