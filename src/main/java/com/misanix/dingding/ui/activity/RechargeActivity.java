/*
 * Shows a recharge screen with six preset amounts from Constant.MONEY_CHARGE, a free amount field,
 * a live estimate of the minutes bought at Constant.rmb_time yuan per minute, and the user's total
 * and remaining time from Data.user(). The preset buttons are kept exclusive by onCheckedChanged,
 * which copies the chosen amount into the field. The field's TextWatcher then recomputes the
 * minute estimate. Pressing recharge fetches an order number over HTTP and passes it to
 * WxPayHelper to start payment, and the history button opens RechargeHisActivity.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;
import com.misanix.dingding.utils.WxPayHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeActivity extends NavBarActivity implements
		CompoundButton.OnCheckedChangeListener {
	private EditText moneyFill;
	private TextView canGetTime, allTime, leftTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_recharge);
		this.setContentView(R.layout.activity_charge);
		this.allTime = (TextView) this.findViewById(R.id.alltime_num);
		this.leftTime = (TextView) this.findViewById(R.id.lefttime_num);
		this.moneyFill = (EditText) this.findViewById(R.id.fill_money);
		this.canGetTime = (TextView) this.findViewById(R.id.can_get_time);
		TextView duihuan = (TextView) this.findViewById(R.id.duihuan);
		duihuan.setText("("
				+ StringUtil.floatStr(Constant.rmb_time)
				+ "元=1分钟)");
		RadioButton rb1 = (RadioButton) this.findViewById(R.id.recharge1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.recharge2);
		RadioButton rb3 = (RadioButton) this.findViewById(R.id.recharge3);
		RadioButton rb4 = (RadioButton) this.findViewById(R.id.recharge4);
		RadioButton rb5 = (RadioButton) this.findViewById(R.id.recharge5);
		RadioButton rb6 = (RadioButton) this.findViewById(R.id.recharge6);

		// Each preset's formatted amount is both its label (with 元 appended) and its tag, so
		// onCheckedChanged can copy the tag straight into moneyFill.
		final String tag1 = StringUtil.floatStr(Constant.MONEY_CHARGE[0]);
		final String tag2 = StringUtil.floatStr(Constant.MONEY_CHARGE[1]);
		final String tag3 = StringUtil.floatStr(Constant.MONEY_CHARGE[2]);
		final String tag4 = StringUtil.floatStr(Constant.MONEY_CHARGE[3]);
		final String tag5 = StringUtil.floatStr(Constant.MONEY_CHARGE[4]);
		final String tag6 = StringUtil.floatStr(Constant.MONEY_CHARGE[5]);

		rb1.setText(String.format("%s元", tag1));
		rb2.setText(String.format("%s元", tag2));
		rb3.setText(String.format("%s元", tag3));
		rb4.setText(String.format("%s元", tag4));
		rb5.setText(String.format("%s元", tag5));
		rb6.setText(String.format("%s元", tag6));

		rb1.setTag(tag1);
		rb2.setTag(tag2);
		rb3.setTag(tag3);
		rb4.setTag(tag4);
		rb5.setTag(tag5);
		rb6.setTag(tag6);

		rb1.setOnCheckedChangeListener(this);
		rb2.setOnCheckedChangeListener(this);
		rb3.setOnCheckedChangeListener(this);
		rb4.setOnCheckedChangeListener(this);
		rb5.setOnCheckedChangeListener(this);
		rb6.setOnCheckedChangeListener(this);

		this.allTime.setText(StringUtil.floatStr(Data.user().getAll_sec()));
		this.leftTime.setText(StringUtil.floatStr(Data.user().getLeft_sec()));

		this.moneyFill.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s; empty text or any parse failure shows 0
				// minutes. Minutes are amount divided by the rate, truncated toward zero by the
				// int cast: at a rate of 2 yuan per minute, an entry of 5 gives 2.5 and shows 2分钟.
				String tmp = moneyFill.getText().toString();
				if (tmp == null || tmp.equals("")) {
					canGetTime.setText("0分钟");
				} else {
					try {
						float chargeMoney = Float.parseFloat(tmp);
						int sec = (int) (chargeMoney / Constant.rmb_time);
						canGetTime.setText(sec + "分钟");
					} catch (Exception e) {
						canGetTime.setText("0分钟");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Checked only after the TextWatcher is attached, so the setText this triggers in
		// onCheckedChanged fills moneyFill with the first preset and also sets the initial minute
		// estimate.
		rb1.setChecked(true);

		Button rcharge = (Button) this.findViewById(R.id.recharge);
		rcharge.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String tmp = moneyFill.getText().toString();
				// Starting at 0 means an unparseable entry gets the same invalid-amount toast as a
				// typed zero.
				float chargeMoney = 0;
				try {
					chargeMoney = Float.parseFloat(tmp);
				} catch (Exception e) {
				}
				if (chargeMoney == 0) {
					ViewUtils.showToast(RechargeActivity.this, "您输入了无效金额！");
				} else {
					Data.http()
							.get("http://api.example/index.php?s=/addon/Api/Api/get_chongzhi_ordernum",
									null, new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											if (response != null) {
												// Payment starts only when the response carries a
												// non-empty order_num; otherwise nothing is shown to
												// the user.
												String orderNum = response
														.optString("order_num");
												if (orderNum != null
														&& orderNum.length() > 0) {
													// 调用支付
													WxPayHelper wh = WxPayHelper
															.create(RechargeActivity.this);
													wh.startPay(100, "充值",
															orderNum, 1f, null);
												}
											}
										}
									});
				}
			}
		});

		Button history = (Button) this.findViewById(R.id.history);
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeActivity.this,
						RechargeHisActivity.class);
				RechargeActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * The preset currently checked, so that the previous one can be cleared; this listener is what
	 * keeps the six buttons mutually exclusive.
	 */
	private RadioButton lastChecked;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking lastChecked calls back here with isChecked false, which this test ignores, so
		// the handler does not recurse. Setting the text fires the TextWatcher, and the cursor
		// moves to the end so further typing appends.
		if (isChecked) {
			if (lastChecked != null) {
				lastChecked.setChecked(false);
			}
			lastChecked = (RadioButton) buttonView;
			String txt = (String) lastChecked.getTag();
			this.moneyFill.setText(txt);
			this.moneyFill.setSelection(txt.length());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Common.dispatchTouchEvent decides the routing: 0 consumes the event here, 2 sends it to
		// this activity's onTouchEvent, and 1 or any other value falls back to normal dispatch.
		int result = Common.dispatchTouchEvent(this, ev);
		if (result == 0) {
			return true;
		} else if (result == 1) {
			return super.dispatchTouchEvent(ev);
		} else if (result == 2) {
			return onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
