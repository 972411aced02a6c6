/*
 * Shows the current user's profile and lets it be edited by swapping the whole content view
 * between two layouts inflated once in onCreate: a read-only info view and an edit form. The
 * isEdit flag records which one is shown and decides what the right nav button and the back button
 * do. Entering view mode reloads both layouts from the stored user through initData. Saving builds
 * a Userinfo with createInfo, which returns null when the email or QQ fails its check, and commits
 * it before returning to view mode. Each touch goes first to Common.dispatchTouchEvent, whose
 * result code picks how the event is handled.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.data.http.UserApi;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTDateDialog;
import com.misanix.dingding.ui.view.dialog.CSTTextDialog;
import com.misanix.dingding.utils.Common;

public class UserActivity extends NavBarActivity implements View.OnClickListener {
	private UserData user;
	/**
	 * Both views live as long as the activity, so typed text in the edit form survives a swap
	 * until initData overwrites it.
	 */
	private View info, infoEdit;
	private TextView phone, nick, address, email, qq, sex, rtime, birth;
	private EditText phone1, nick1, address1, email1, qq1;
	private TextView brith1, rtime1;
	private RadioButton man1, women1;
	private RadioGroup sex1;
	/**
	 * True while the edit form is the content view; set only by showInfo.
	 */
	boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackVisible(true);
		setRightVisible(true);
		setMyTitle(R.string.title_userinfo);

		info = getLayoutInflater().inflate(R.layout.activity_userinfo, null);
		infoEdit = getLayoutInflater().inflate(R.layout.activity_userinfoedit,
				null);

		phone = (TextView) info.findViewById(R.id.phone);
		nick = (TextView) info.findViewById(R.id.name);
		address = (TextView) info.findViewById(R.id.address);
		email = (TextView) info.findViewById(R.id.email);
		qq = (TextView) info.findViewById(R.id.qq);
		sex = (TextView) info.findViewById(R.id.sex);
		rtime = (TextView) info.findViewById(R.id.time);
		birth = (TextView) info.findViewById(R.id.birth);

		phone1 = (EditText) infoEdit.findViewById(R.id.phone);
		nick1 = (EditText) infoEdit.findViewById(R.id.name);
		address1 = (EditText) infoEdit.findViewById(R.id.address);
		email1 = (EditText) infoEdit.findViewById(R.id.email);
		qq1 = (EditText) infoEdit.findViewById(R.id.qq);
		rtime1 = (TextView) infoEdit.findViewById(R.id.time);
		brith1 = (TextView) infoEdit.findViewById(R.id.birth);
		sex1 = (RadioGroup) infoEdit.findViewById(R.id.sex_rad);
		man1 = (RadioButton) infoEdit.findViewById(R.id.man);
		women1 = (RadioButton) infoEdit.findViewById(R.id.women);
		brith1.setOnClickListener(this);

		// Captured once; initData reads this reference each time view mode is entered.
		user = Data.user();
		showInfo(false);

	}

	/**
	 * View mode refreshes both layouts before showing. Edit mode shows the form as it stands.
	 */
	public void showInfo(boolean isEdit) {
		if (isEdit) {
			setContentView(infoEdit);
			setRightTxt("保存");
			this.isEdit = true;
		} else {
			initData();
			setContentView(info);
			setRightTxt("编辑");
			this.isEdit = false;
		}
	}

	@Override
	public void onRightClick() {
		if (isEdit) {
			// A null result means a validation toast was shown, so nothing is sent and edit mode
			// stays. Only code 1 returns to view mode.
			UserApi.Userinfo info = createInfo();
			if (info != null) {
				Data.http().commitUser(this, info, true,
						new HttpHelper.UserResultListener() {

							@Override
							public void onResult(int code, UserData data) {
								if (code == 1) {
									showInfo(false);
								}
							}
						});

			}

		} else {
			showInfo(true);
		}
	}

	public UserApi.Userinfo createInfo() {
		UserApi.Userinfo info = new UserApi.Userinfo();
		// Phone comes from the stored user, not from phone1, so edits to that field are never
		// sent.
		info.phone = Data.user().getPhone();
		info.qq = qq1.getText().toString();
		info.email = email1.getText().toString();
		// Any checked id other than man, including none, gives 女.
		info.sex = sex1.getCheckedRadioButtonId() == R.id.man ? "男" : "女";
		info.address = address1.getText().toString();
		info.birth = brith1.getText().toString();
		info.nickname = nick1.getText().toString();
		// Empty email or QQ passes. Email is checked first, so at most one error toast appears per
		// attempt.
		if (info.email != null && !info.email.equals("")
				&& !Common.isEmail(info.email)) {
			ViewUtils.showToast(this, R.string.error_email);
			info = null;
		}
		else if(info.qq != null && !info.qq.equals("")
				&& !Common.isQq(info.qq)){
			ViewUtils.showToast(this, R.string.error_qq);
			info = null;
		}

		return info;

	}

	/**
	 * Replaces null or empty text with the 暂无 placeholder for display.
	 */
	public String zanwu(String tmp) {
		return ((tmp == null || tmp.equals("")) ? "暂无" : tmp);
	}

	private void initData() {
		// -------------------------显示--------------------------------------------
		phone.setText(user.getPhone());

		nick.setText(zanwu(user.getNikeName()));

		address.setText(zanwu(user.getAddress()));
		email.setText(zanwu(user.getEmail()));
		qq.setText(zanwu(user.getQq()));

		birth.setText(zanwu(user.getBirth()));

		rtime.setText(zanwu(user.getrTime()));
		sex.setText(zanwu(user.getSex()));
		// -------------------------编辑------------------------------------------
		phone1.setText(user.getPhone());
		// A nickname can be set only once: an existing one fills and locks the field, while an
		// empty one leaves it editable.
		if (user.getNikeName() != null && !user.getNikeName().equals("")) {
			nick1.setText(user.getNikeName());
			nick1.setEnabled(false);
		}

		address1.setText(user.getAddress());
		email1.setText(user.getEmail());
		qq1.setText(user.getQq());
		brith1.setText(user.getBirth());
		rtime1.setText(user.getrTime());

		// A non-null sex other than 男 checks women; a null sex leaves the group as it was.
		if (user.getSex() != null) {
			sex1.check(user.getSex().equals("男") ? R.id.man : R.id.women);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birth:
			// The picker opens at a fixed starting date. The chosen parts are parsed and
			// zero-padded, so year 1991, month 8 and day 5 become 1991-08-05; a non-numeric part
			// would throw.
			CSTDateDialog.show(this, 1991, 8, 28,
					new CSTDateDialog.OnDateListener() {

						@Override
						public void onClick(String year, String month, String day) {
							int year1 = Integer.parseInt(year);
							int month1 = Integer.parseInt(month);
							int day1 = Integer.parseInt(day);
							brith1.setText(String.format("%d-%02d-%02d", year1,
									month1, day1));
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Code 0 consumes the event, 1 dispatches it normally, 2 hands it to onTouchEvent, and any
		// other value falls back to normal dispatch.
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

	@Override
	public void onBackClick() {
		// In edit mode the user is asked first. Save leaves after the commit answers with any
		// code, but stays if createInfo returns null. Don't save leaves at once.
		if (!isEdit) {
			super.onBackClick();
		} else {
			CSTTextDialog.show(this, "保存编辑", "你需要保存编辑吗？", "保存", "不保存",
					new CSTTextDialog.OnOkListener() {

						@Override
						public void onOkClick() {
							UserApi.Userinfo info = createInfo();
							if (info != null) {
								Data.http().commitUser(UserActivity.this, info,
										true, new HttpHelper.UserResultListener() {

											@Override
											public void onResult(int code,
													UserData data) {
												UserActivity.super.onBackClick();
											}
										});
							}
						}
					}, new CSTTextDialog.OnCancelListener() {

						@Override
						public void onCancel() {
							UserActivity.super.onBackClick();
						}
					});
		}
	}
}
