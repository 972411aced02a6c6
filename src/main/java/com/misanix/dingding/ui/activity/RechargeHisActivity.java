/*
 * Shows the current user's recharge history by requesting it through Data.http().rechargeHistory
 * with the user's id and filling the list view from the callback.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.RechargeData;
import com.misanix.dingding.ui.adapter.RechargeHisListAdpter;
import com.misanix.dingding.ui.view.ViewUtils;

import java.util.ArrayList;

public class RechargeHisActivity extends NavBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_recharge_history);
		this.setContentView(R.layout.activity_yuyuehis);
		final ListView listView = (ListView) this.findViewById(R.id.listView);

		Data.http().rechargeHistory(this, Data.user().getId(), true,
				new HttpHelper.OnRechargeHisListListener() {

					@Override
					public void onResult(int code, ArrayList<RechargeData> list) {
						// Only a result code of 1 with a non-empty list gets an adapter; an error
						// code, a null list or an empty list all show the centred no-recharge
						// placeholder instead.
						if (code == 1 && list != null && list.size() > 0) {
							listView.setAdapter(new RechargeHisListAdpter(
									RechargeHisActivity.this, list));
						} else {
							ViewUtils.addNoDataAtCenter(
									RechargeHisActivity.this, null, "还没有充值~");
						}
					}
				});
	}
}
