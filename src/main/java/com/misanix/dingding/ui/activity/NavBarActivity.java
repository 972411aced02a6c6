/*
 * Base class for screens with a custom title bar holding back, title, city and right-side
 * controls. onCreate installs the bar and wires its clicks to the hooks onBackClick (finishes),
 * onCityClick and onRightClick (both empty by default), which subclasses override. Subclasses must
 * call super.onCreate before the setters, because the view fields are assigned there. It also
 * reports resume and pause to MobclickAgent and calls Data.user().relogin() after state is
 * restored.
 */
package com.misanix.dingding.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class NavBarActivity extends Activity {
	RelativeLayout back;
	TextView title;
	TextView map;
	TextView city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before content is set, or Android throws.
		// Subclasses later replace this content view with their own.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.titlebar);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// The back field is the RelativeLayout with id button.
		back = (RelativeLayout) findViewById(R.id.button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		city = (TextView) findViewById(R.id.city);
		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCityClick();
			}
		});
		title = (TextView) findViewById(R.id.title);
		map = (TextView) findViewById(R.id.map);
		map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightClick();
			}
		});
	}

	/**
	 * Hiding uses INVISIBLE, so the hidden control keeps its space in the bar.
	 */
	public void setBackVisible(boolean isVisible) {
		if (isVisible)
			back.setVisibility(View.VISIBLE);
		else
			back.setVisibility(View.INVISIBLE);
	}

	public void setCityVisible(boolean isVisible) {
		if (isVisible)
			city.setVisibility(View.VISIBLE);
		else
			city.setVisibility(View.INVISIBLE);
	}

	public void setRightVisible(boolean isVisible) {
		if (isVisible)
			map.setVisibility(View.VISIBLE);
		else
			map.setVisibility(View.INVISIBLE);
	}

	public void setMyTitle(int id) {
		if (title != null)
			title.setText(id);
	}

	public void setMyTitle(String text) {
		if (title != null)
			title.setText(text);
	}

	/**
	 * Shows the name as formatted by StringUtil.cityStr but stores the unformatted cityName as the
	 * chosen city.
	 */
	public void setCity(String cityName) {
		if (city != null) {
			String cityStr = StringUtil.cityStr(cityName);
			city.setText(cityStr);
			Data.user().setChooseCity(cityName);
		}
	}

	public void setRightTxt(int id) {
		if (map != null) {
			map.setText(id);
		}
	}

	/**
	 * Unlike the setters, this does not check map for null.
	 */
	public String getRightTxt() {
		return map.getText().toString();
	}

	public void setRightTxt(String text) {
		if (map != null) {
			map.setText(text);
		}
	}

	public String getMyTitle() {
		return title.getText().toString();
	}

	public void onBackClick() {
		finish();
	}

	public void onRightClick() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCityClick() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can track each screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when saved state is restored, e.g. after the process was recreated, to restore
		// the user session.
		Data.user().relogin();
	}
}
