/*
 * Collects a name and phone number and submits them as an inquiry; the displayed contact number
 * can also be tapped to place a call. The number label and the commit button both route clicks to
 * one onClick that switches on view id, and only a phone number accepted by Common.isPhoneNum
 * reaches the request. Touch dispatch is handed to Common.dispatchTouchEvent, whose numeric answer
 * picks how each event is handled.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;

public class AskActivity extends NavBarActivity implements View.OnClickListener {
	private TextView tel;
	private EditText name,phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ask);

		this.setBackVisible(true);
		this.setMyTitle(R.string.main_sel_ask);

		tel=(TextView)this.findViewById(R.id.tel);
		tel.setOnClickListener(this);
		tel.setText(Constant.ddTel);
		//提交
		Button commit=(Button)this.findViewById(R.id.commit);
		commit.setOnClickListener(this);
		//名字和手机号码
		name=(EditText)this.findViewById(R.id.name);
		phone=(EditText)this.findViewById(R.id.phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tel:
				// Dials whatever text the label shows, which onCreate set from Constant.ddTel.
				Common.callPhone(this,tel.getText().toString());
				break;
			case R.id.commit:
				if(!Common.isPhoneNum(phone.getText().toString())){
					ViewUtils.showToast(this,R.string.error_phone);
					return;
				}
				// The name is sent without any check and may be empty. The callback ignores code,
				// so any reported result clears both fields, stops them taking focus and closes
				// the screen.
				Data.http().askCommit(this, name.getText().toString(), phone.getText().toString(), true,
				new HttpHelper.UserResultListener() {
					@Override
					public void onResult(int code, UserData user) {
						name.getText().clear();
						name.setFocusable(false);
						phone.getText().clear();
						phone.setFocusable(false);
						finish();
					}
				});
				break;
		}
	}

	/* 控制软键盘中某区域的效验 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 0 consumes the event here, 2 hands it to this activity's onTouchEvent, and 1 or any
		// other value falls back to normal dispatch.
		switch (Common.dispatchTouchEvent(this,ev)) {
			case 0:
				return true;
			case 1:
				return super.dispatchTouchEvent(ev);
			case 2:
				return onTouchEvent(ev);
			default:
				return super.dispatchTouchEvent(ev);
		}
	}
}
