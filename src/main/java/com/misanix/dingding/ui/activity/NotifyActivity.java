/*
 * Settings screen with one checkbox for all notifications, titled from the intent extra "title".
 * The box starts from the value stored in Data.save(). Each onPause saves the box's state and
 * turns the PushManager push service on or off to match it.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.igexin.sdk.PushManager;

public class NotifyActivity extends NavBarActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox allnotify;
	private CheckBox xcnotify;
	private CheckBox ksnotify;
	private CheckBox nonightnotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		setBackVisible(true);

		String title = this.getIntent().getStringExtra("title");
		setMyTitle(title);
		
		allnotify = (CheckBox) findViewById(R.id.all);

		// Loads the stored all-notify flag so the box reflects the last saved choice.
		boolean isAll = Data.save().getIsAllNotify();
		setAllChecked(isAll);
	}

	public void setAllChecked(boolean isChecked) {

		allnotify.setChecked(isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.all:
			setAllChecked(isChecked);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Saving on every pause means the choice is stored whenever the user leaves the screen.
		Data.save().saveAllNotify(allnotify.isChecked());
		
		if (allnotify.isChecked()) {
			// Push is switched only when its current state differs from the box.
			if(!PushManager.getInstance().isPushTurnedOn(getApplicationContext())){
				PushManager.getInstance().turnOnPush(getApplicationContext());
			}
		} else {
			if(PushManager.getInstance().isPushTurnedOn(getApplicationContext())){
				PushManager.getInstance().turnOffPush(getApplicationContext());
			}
		}
	}
}
