/*
 * Collects a friend's name and phone number, checks them and sends them with
 * Data.http().askCommit. A code of 1 shows a confirmation toast and closes the screen; any other
 * code leaves the form open. Touch dispatch goes through Common.dispatchTouchEvent first.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;

public class FriendActivity extends NavBarActivity implements View.OnClickListener {
	private Button commit;
	private EditText name;
	private EditText phone;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        setBackVisible(true);
        setMyTitle(R.string.help_friend);
        
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        
        commit = (Button)findViewById(R.id.commit);
        commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: empty name, empty phone, then phone format. The first failure shows
		// a toast and returns, so no request is sent.
		String friendName = name.getText().toString();
		if (friendName == null || friendName.equals("")) {
			ViewUtils.showToast(this, "请输入好友的姓名");
			return;
		}
		
		String friendPhone = phone.getText().toString();
		if (friendPhone == null || friendPhone.equals("")) {
			ViewUtils.showToast(this, "请输入好友的手机号码");
			return;
		}
		
		if(!Common.isPhoneNum(friendPhone)) {
			ViewUtils.showToast(this, R.string.error_phone);
			return;
		}
		
		Data.http().askCommit(this,friendName,friendPhone, true, new HttpHelper.UserResultListener(){
		@Override
		public void onResult(int code, UserData data) {
			if (code == 1) {
				ViewUtils.showToast(FriendActivity.this, R.string.ok_askfriend);
				finish();
			}
		}});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Result 0 consumes the event, 2 sends it to onTouchEvent, and 1 or any other value takes
		// normal dispatch.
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
