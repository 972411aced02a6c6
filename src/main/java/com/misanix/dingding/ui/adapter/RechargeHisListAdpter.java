package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.RechargeData;

import java.util.ArrayList;

/**
 * 充值记录 rows: order number, time and amount, each already labelled by RechargeData.
 */
public class RechargeHisListAdpter extends BaseAdapter {
	private ArrayList<RechargeData> datas;
	private LayoutInflater factory;

	public RechargeHisListAdpter(Context context, ArrayList<RechargeData> datas) {
		factory = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = factory.inflate(R.layout.item_rechargehis, parent, false);
		RechargeData data = datas.get(position);
		((TextView) convertView.findViewById(R.id.recharge_order)).setText(data.getOrder_num());
		((TextView) convertView.findViewById(R.id.recharge_date)).setText(data.getDate());
		((TextView) convertView.findViewById(R.id.recharge_rmb)).setText(data.getRmbStr());
		return convertView;
	}
}
