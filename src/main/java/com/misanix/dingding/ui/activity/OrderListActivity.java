/*
 * Lists the user's orders from the server. loadList runs in onCreate and again in every onResume,
 * so first opening sends two requests, and returning to the screen reloads the list. startPay
 * passes a payment on to the WxPayHelper created in onCreate.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.ui.adapter.OrderListAdapter;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.WxPayHelper;

import java.util.ArrayList;

public class OrderListActivity extends NavBarActivity {
	private ListView listView;
	private TextView textView;
	private WxPayHelper wxPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		setBackVisible(true);
		setMyTitle(R.string.title_myorder);

		listView = ((ListView) findViewById(R.id.orderlist));
		textView = ((TextView) findViewById(R.id.nodata));
		wxPay = WxPayHelper.create(this);
		loadList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}

	public void loadList() {
		Data.http().orderList(this, Data.user().getId(), true,
				new HttpHelper.OrderListResultListener() {

					@Override
					public void onResult(int code, ArrayList<OrderData> orders) {
						// Only code 1 updates the screen; any other code leaves it as it was.
						if (code == 1) {
							if (orders != null && orders.size() > 0) {
								// A new adapter is set on each load, replacing earlier rows.
								listView.setAdapter(new OrderListAdapter(
										OrderListActivity.this, orders));
								textView.setVisibility(View.INVISIBLE);
							} else {
								// An empty or null order list shows a centered empty-orders
								// message instead.
								ViewUtils
										.addNoDataAtCenter(
												OrderListActivity.this,
												null,
												"订单空空如也~");
							}
						}
					}
				});
	}

	public void startPay(int type, String product, String orderNum,
			float price) {
		// Passes the order details through unchanged, with null for the last argument.
		wxPay.startPay(type, product, orderNum, price, null);
	}
}
