/*
 * Checks the rules on UserData that screens branch on, and how the list entities turn a star
 * rating string into a row of star glyphs. The login test uses the shared Data.user(), whose login
 * state follows the saved "phone" key, so it assumes nothing is saved when it starts. The other
 * tests build a fresh UserData and fill its product and coupon lists with the two helpers below.
 */
package com.misanix.dingding.data.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misanix.dingding.data.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's rules the screens branch on, and the star row of the list entities. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

	private static ProductData product(int id, String banxing) {
		ProductData p = new ProductData();
		p.setId(id);
		p.setTitle("C1" + banxing);
		p.setBanxing(banxing);
		return p;
	}

	/**
	 * use_product holds a comma-separated list of product ids: "1,2" makes the coupon fit products
	 * 1 and 2.
	 */
	private static CouponData coupon(long id, String products) {
		CouponData c = new CouponData();
		c.setId(id);
		c.setUse_product(products);
		return c;
	}

	@Test
	public void loginFollowsTheSavedPhone() {
		// isLogin reads the saved phone, so an empty string counts as logged out, the same as a
		// missing key.
		UserData u = Data.user();
		assertFalse(u.isLogin());
		Data.save().saveString("phone", "");
		assertFalse(u.isLogin());
		Data.save().saveString("phone", "13000000000");
		assertTrue(u.isLogin());

		u.setName("测试学员");
		// loginout removes the saved phone but leaves the name on the user object.
		u.loginout();
		assertFalse(u.isLogin());
		assertNull(Data.save().getSaveString("phone"));
		assertEquals("测试学员", u.getName());
	}

	@Test
	public void couponsByProductIdIsNullWhenNoneFits() {
		UserData u = new UserData();
		assertNull(u.couponsByProductId(1));
		u.getCoupons().add(coupon(1, "1,2"));
		u.getCoupons().add(coupon(2, "2"));
		// Product 2 is in both coupons' lists, so both match. Product 5 is in neither, which gives
		// null rather than an empty list.
		assertEquals(2, u.couponsByProductId(2).size());
		assertEquals(1, u.couponsByProductId(1).get(0).getId());
		assertNull(u.couponsByProductId(5));
	}

	@Test
	public void productLookups() {
		UserData u = new UserData();
		u.getProducts().add(product(1, "普通班"));
		u.getProducts().add(product(5, "计时班"));
		assertEquals(5, u.productByBanxing("计时班").getId());
		assertEquals("普通班", u.productById(1).getBanxing());
		assertEquals(1, u.productByTitle("C1普通班").getId());
		assertNull(u.productByBanxing("VIP班"));
		assertNull(u.productById(3));
	}

	@Test
	public void readMsgStopsAtZeroAndZxzkIsProductFive() {
		UserData u = new UserData();
		u.setNoReadMsgCount(1);
		u.readMsg();
		u.readMsg();
		assertEquals(0, u.getNoReadMsgCount());
		// One readMsg also brings a negative count up to zero.
		u.setNoReadMsgCount(-2);
		u.readMsg();
		assertEquals(0, u.getNoReadMsgCount());

		assertFalse(u.isZxzk());
		u.setProductId(5);
		assertTrue(u.isZxzk());
	}

	@Test
	public void starsFollowTheRate() {
		JxData jx = new JxData();
		jx.setStar("4.5");
		// JxData pads its row to five entries with hollow stars, while TrainerInfoData gives only
		// the filled ones. A rating of 9 is capped at five, and an empty rating gives no stars.
		assertArrayEquals(new String[]{"★", "★", "★", "★", "☆"}, jx.getStars());
		TrainerInfoData t = new TrainerInfoData();
		t.setStar("3.2");
		assertArrayEquals(new String[]{"★", "★", "★"}, t.getStars());
		t.setStar("9");
		assertEquals(5, t.getStars().length);
		FieldInfoData f = new FieldInfoData();
		f.setStar("");
		assertEquals(0, f.getStars().length);
	}
}
