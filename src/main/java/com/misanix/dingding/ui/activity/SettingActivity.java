/*
 * Settings screen with rows for notifications, disk-cache clearing, the update check and the about
 * page, all routed through one onClick switch. The cache row's label shows the current size of
 * ImageLoader's disk cache. The update row's label has the version text from Data.user() appended,
 * with the bracketed part drawn in colour 0xFFFF9500.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.DataCleanManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends NavBarActivity implements View.OnClickListener {
	private TextView cache;
	/**
	 * The cache row's label as laid out, captured before any size is appended, so each
	 * setCacheText call rebuilds from it instead of stacking suffixes.
	 */
	private String cacheFirst;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		this.setBackVisible(true);
		this.setMyTitle(R.string.setting);
		TextView notify = (TextView) this.findViewById(R.id.notify);
		notify.setOnClickListener(this);
		this.cache = (TextView) this.findViewById(R.id.cache);
		this.cache.setOnClickListener(this);
		this.cacheFirst = cache.getText().toString();
		TextView update = (TextView) this.findViewById(R.id.update);
		update.setOnClickListener(this);
		String txt = update.getText().toString();
		txt += Data.user().getVerson();
		Common.setSpecTxt(update, txt, "(", ")", 0xFFFF9500);
		TextView about = (TextView) this.findViewById(R.id.about);
		about.setOnClickListener(this);
		this.setCacheText();
		this.handler = new Handler();
	}

	public void setCacheText() {
		// Any failure while sizing the cache directory is printed and swallowed, so the label
		// keeps its previous text.
		try {
			String size = DataCleanManager.getCacheSize(ImageLoader
					.getInstance().getDiskCache().getDirectory());
			String str = cacheFirst + " (" + size + ")";
			Common.setSpecTxt(cache, str, "(", ")", 0xFFFF9500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.about:
			intent = new Intent(this, AboutUsActivity.class);
			this.startActivity(intent);
			break;
		case R.id.notify:
			TextView tv = (TextView) v;
			intent = new Intent(this, NotifyActivity.class);
			intent.putExtra("title", tv.getText().toString());
			this.startActivity(intent);
			break;
		case R.id.cache:
			ImageLoader.getInstance().clearDiskCache();
			// The toast and the size refresh are posted to run on a later pass of the main loop,
			// after clearDiskCache has returned.
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					ViewUtils.showToast(SettingActivity.this, R.string.ok_clean);
					setCacheText();
				}
			});
			break;

		case R.id.update:
			// Umeng's update check is skipped when the version text equals this exact
			// already-latest marker.
			if(!Data.user().getVerson().equals("(已是最新版本)")){
				UmengUpdateAgent.update(this);
			}
			break;
		}
	}
}
