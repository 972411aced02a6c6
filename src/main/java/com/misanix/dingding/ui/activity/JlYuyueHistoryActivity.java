/*
 * Shows one trainer's header (round avatar, name, address, call button) and a list of booking
 * records fetched for the current user and that trainer. The trainer arrives as a Parcelable
 * TrainerInfoData under "data" in bundle "bt"; without it, initView never runs and onResume skips
 * loading. The list reloads in onResume and whenever the one-second poller in initView sees
 * payload id 3. onDestroy cancels the poller.
 */
package com.misanix.dingding.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.ui.adapter.JlYuyueHisListAdpter;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.ui.view.Loading;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class JlYuyueHistoryActivity extends NavBarActivity implements View.OnClickListener {
	
	private JlYuyueHisListAdpter adpter;
	/**
	 * Null when the launching intent lacks the bundle; each path that reads it is reached only
	 * after a non-null check in onCreate or onResume.
	 */
	private TrainerInfoData data;
	
	private ListView listView;
	private RelativeLayout list_parent;
	private Handler hanler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
        setMyTitle(R.string.title_jlyuyue_history);
        setContentView(R.layout.activity_jlyuyuehis);
        Bundle bundle = getIntent().getBundleExtra("bt");
        if (bundle != null) {
           data = (TrainerInfoData)bundle.getParcelable("data");
        }
        if (data != null) {
        	initView();
        }
	}
    
    public void initView() {
    	ImageView img = (ImageView) findViewById(R.id.img);
    	TextView name = (TextView) findViewById(R.id.name);
    	TextView place = (TextView) findViewById(R.id.place);
    	Button call = (Button) findViewById(R.id.call);
    	// One background-color drawable serves as the loading, empty-URI and failure image, and
    	// CircleBitmapDisplayer draws the loaded picture; no loading listener is passed.
    	ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.color_bg));
    	ImageLoader.getInstance().displayImage(
				data.getImageUrl(),
				img,	
				new DisplayImageOptions.Builder()
				.showImageOnLoading(cd)
				.showImageForEmptyUri(cd)
				.showImageOnFail(cd)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				.build(),
                null);
    	name.setText(data.getName());
    	String placeTxt = data.getPlace();
    	// A null or empty place falls back to a fixed no-address text after the same label.
    	if (placeTxt != null && !placeTxt.equals("")) {
    		place.setText("地址："+placeTxt);
    	} else {
    		place.setText("地址：暂无地址");
    	}
    	
    	call.setText("电话联系:" + data.getTel());
    	call.setOnClickListener(this);
    	
    	listView = (ListView)findViewById(R.id.listView);
		list_parent = (RelativeLayout)findViewById(R.id.list_vector);
		// Built with a null list; the first rows come from updateData, which onResume calls right
		// after onCreate.
		adpter = new JlYuyueHisListAdpter(this, null);
		listView.setAdapter(adpter);
		
		// Poll every second for a pending refresh request
		hanler = new Handler();
		hanler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Payload id 3 acts as a refresh flag. Resetting it to 0 after the refresh makes
				// each flag trigger one reload. The runnable reposts itself on every run, so the
				// check repeats every 1000 ms until onDestroy removes it.
				if (Data.user().getCurPayloadId() == 3) {
					updateData();
					Data.user().setCurPayloadId(0);
				}
				hanler.postDelayed(this, 1000);
			}},1000);
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.call:
	        	Common.callPhone(this, data.getTel());
	        	break;
	        default:
	        	break;
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	if (data != null) {
    		updateData();
    	}
    }

    @Override
    protected void onDestroy() {
    	if (hanler != null) {
    		// Passing null removes every pending callback, stopping the self-reposting poller so
    		// it does not run after the screen is gone.
    		hanler.removeCallbacksAndMessages(null);
    	}
    	super.onDestroy();
    }
    
    public void updateData() {
    	// The loading view covers list_parent until the reply arrives; both result branches finish
    	// it.
    	Loading.start(this, list_parent);
		Data.http().jlYuyueHistory(this, 
				Data.user().getId(), 
				data.getId(), 
				false,
				new HttpHelper.OnYuyueHisListener(){
			@Override
			public void onResult(int code, ArrayList<YuyueData> list) {
				// An error code, a null list or an empty list all end in the no-data message
				// centered in list_parent; only a non-empty list replaces the adapter's rows.
				if (code == 1 && list != null && list.size() > 0) {
					Loading.finish(list_parent);
					adpter.setList(list);
					adpter.notifyDataSetChanged();
				} else {
					Loading.finish(list_parent);
					ViewUtils.addNoDataAtCenter(JlYuyueHistoryActivity.this, list_parent, "还没有任何预约~");
				}
			}});
	}
}
