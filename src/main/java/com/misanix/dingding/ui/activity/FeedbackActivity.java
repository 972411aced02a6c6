/*
 * Sends the user's free-text feedback with their user id and closes the screen once the server
 * reports code 1. Input is checked first: empty text and text under five characters each get their
 * own toast and send nothing. Touch dispatch is handed to Common.dispatchTouchEvent, as in
 * AskActivity.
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

public class FeedbackActivity extends NavBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_feedback);
		final EditText et=(EditText)this.findViewById(R.id.txtcontent);
		Button bt=(Button)this.findViewById(R.id.cmitbnt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String str=et.getText().toString();
				if(str==null||str.equals(""))
					ViewUtils.showToast(FeedbackActivity.this, "还没有反馈任何内容哦！");
				else {
					// Length counts Java chars, so four characters are rejected and five are sent.
					if(str.length()<5)ViewUtils.showToast(FeedbackActivity.this, "最少反馈五个字！");
					else{
						Data.http().feedback(FeedbackActivity.this,
						Data.user().getId(),str,true,
						new HttpHelper.UserResultListener() {
							@Override
							public void onResult(int code, UserData user) {
								// Any code other than 1 shows a failure toast and keeps the screen
								// open with the text still in place.
								if(code==1){
									ViewUtils.showToast(FeedbackActivity.this, "感谢你的反馈,我们很乐意收到你的意见并加以改善！");
									finish();
								}
								else ViewUtils.showToast(FeedbackActivity.this, "反馈失败了哦！");
							}
						});
					}
				}				
			}
		});
	}
	
	/*控制软键盘中某区域的效验*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(Common.dispatchTouchEvent(this, ev)){
			// 0 consumes the event, 2 goes to onTouchEvent, and 1 or any other value uses normal
			// dispatch.
			case 0:return true;
			case 1:return super.dispatchTouchEvent(ev);
			case 2:return onTouchEvent(ev);
			default:return super.dispatchTouchEvent(ev);
		}
	}
}
