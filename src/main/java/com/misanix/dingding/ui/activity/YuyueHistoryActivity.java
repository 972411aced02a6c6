/*
 * Lists the user's booking history. It fetches the list on each onResume and again whenever a
 * one-second polling task finds the user's current payload id set to 3. A fetch with code 1 and a
 * non-empty list replaces the adapter's list; any other result adds a centred no-data message.
 * onDestroy removes the polling task.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.ui.adapter.YuyueHisListAdpter;
import com.misanix.dingding.ui.view.ViewUtils;

import java.util.ArrayList;

public class YuyueHistoryActivity extends NavBarActivity {

	private ListView listView;
	private YuyueHisListAdpter adpter;
	private Handler hanler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackVisible(true);
		setMyTitle(R.string.title_yuyue_history);
		setContentView(R.layout.activity_yuyuehis);

		listView = (ListView) findViewById(R.id.listView);

		// Starts with a null list until the first successful fetch fills it.
		adpter = new YuyueHisListAdpter(this, null);
		listView.setAdapter(adpter);
		
		// Poll every second for a pending refresh request
		hanler = new Handler();
		hanler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A payload id of 3 triggers a refresh. Resetting it to 0 makes each request run
				// once, and the task reposts itself every 1000 ms until onDestroy removes it.
				if(Data.user().getCurPayloadId() == 3){
					updateData();
					Data.user().setCurPayloadId(0);
				}
				hanler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	public void updateData() {
		Data.http().yuyueHistory(this, Data.user().getId(), true,
				new HttpHelper.OnYuyueHisListener() {

					@Override
					public void onResult(int code, ArrayList<YuyueData> list) {
						if (code == 1 && list != null
								&& list.size() > 0) {

							adpter.setList(list);
							adpter.notifyDataSetChanged();
						} else {
							// The adapter's previous list is left unchanged, and each such result
							// adds the message again.
							ViewUtils.addNoDataAtCenter(YuyueHistoryActivity.this,
									null, "还没有任何预约~");

						}

					}
				});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// onResume also runs after onCreate, so the first fetch happens here rather than through
		// the poll.
		updateData();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message, which stops the self-reposting
		// poll.
		hanler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
