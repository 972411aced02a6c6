/*
 * Renders YuyueData booking records, inflating item_jlyuyue_his_list rows and filling them in
 * setData according to each record's status code. The adapter is itself the click listener for the
 * row buttons: onClick tells them apart by view id and reads the YuyueData that setData stored in
 * the button's tag. Adding a reminder calls Data.http().addNotice and, when the result type is 1,
 * marks the record and calls notifyDataSetChanged so the row is rebound as already reminded.
 * setList only swaps the list reference, so the widget sees the new rows only after
 * notifyDataSetChanged is called.
 */
package com.misanix.dingding.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.ui.activity.WebActivity;
import com.misanix.dingding.utils.Common;

import java.util.ArrayList;

/**
 * 历史预约list
 * 
 * @Title: JlYuyueHisListAdpter
 * @Package com.misanix.dingding.ui.adapter
 */
public class JlYuyueHisListAdpter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater factory;
	private Context context;
	private ArrayList<YuyueData> yuyues;

	public JlYuyueHisListAdpter(Context context, ArrayList<YuyueData> yuyues) {
		factory = LayoutInflater.from(context);
		this.context = context;
		this.yuyues = yuyues;
	}

	public void setList(ArrayList<YuyueData> yuyues) {
		this.yuyues = yuyues;
	}

	@Override
	public int getCount() {
		return yuyues == null ? 0 : yuyues.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer 0, not null, when the list is null.
		return yuyues == null ? 0 : yuyues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = factory.inflate(R.layout.item_jlyuyue_his_list, null);
			// Setting the tag before the lookups is harmless because the same holder object is
			// filled in afterwards.
			convertView.setTag(holder);

			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.timesss);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.yuyue_ok = (RelativeLayout) convertView
					.findViewById(R.id.yuyue_ok);
			holder.add_notice = (Button) convertView
					.findViewById(R.id.add_notice);
			holder.start_xuexi = (Button) convertView
					.findViewById(R.id.start_xuexi);
			holder.use_rmb = (TextView) convertView.findViewById(R.id.use_rmb);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setData(holder, position);

		return convertView;
	}

	public void setData(ViewHolder holder, int position) {
		YuyueData data = yuyues.get(position);
		// A null entry leaves the recycled row showing whatever record it displayed before.
		if (data != null) {
			holder.date.setText("上课时间：" + data.getDate());

			// Any time other than the exact morning string, including null, is shown as the
			// afternoon slot.
			if ("上午".equals(data.getTime())) {
				holder.time.setText("上午(9:00-12:00)");
			} else {
				holder.time.setText("下午(13:00-17:00)");
			}

			holder.type.setText(data.getType() + "(" + data.getKemu() + ")");

			// Each case sets the visibility of status, yuyue_ok and use_rmb itself so a recycled
			// row shows no leftover section; a status outside 1 to 5 leaves the row as it was.
			switch (data.getStatus()) {
			case 1:
				// 等待确认
				holder.status.setVisibility(View.VISIBLE);
				holder.yuyue_ok.setVisibility(View.INVISIBLE);
				holder.use_rmb.setVisibility(View.INVISIBLE);
				holder.status.setText("等待确认");
				holder.status.setTextColor(0xff00aefd);
				break;

			case 2:
				holder.status.setVisibility(View.VISIBLE);
				holder.yuyue_ok.setVisibility(View.INVISIBLE);
				holder.use_rmb.setVisibility(View.INVISIBLE);
				holder.status.setText("预约失败");
				holder.status.setTextColor(0xff999999);
				break;
			case 3:
				// 预约成功
				holder.status.setVisibility(View.INVISIBLE);
				holder.yuyue_ok.setVisibility(View.VISIBLE);
				// Shown again explicitly because status 4 hides this button and rows are reused
				// across statuses.
				holder.add_notice.setVisibility(View.VISIBLE);
				holder.use_rmb.setVisibility(View.INVISIBLE);
				// The tag carries the record to onClick, which has only the clicked view to work
				// from.
				holder.add_notice.setTag(data);
				// A reminded record drops the listener, so the button shows its label but ignores
				// taps.
				if (data.isNotice()) {
					holder.add_notice.setText("已添加提醒");
					holder.add_notice.setOnClickListener(null);
				} else {
					holder.add_notice.setText("添加提醒");
					holder.add_notice.setOnClickListener(this);
				}

				holder.start_xuexi.setTag(data);

				// The user's isZxzk flag decides whether a successful booking offers a live start
				// button or only a label.
				if (Data.user().isZxzk()) {
					holder.start_xuexi.setText("开始学车");
					holder.start_xuexi.setOnClickListener(this);
				} else {
					holder.start_xuexi.setText("预约成功");
					holder.start_xuexi.setOnClickListener(null);
				}

				break;
			case 4:
				// 正在学车
				holder.status.setVisibility(View.INVISIBLE);
				holder.yuyue_ok.setVisibility(View.VISIBLE);
				holder.add_notice.setVisibility(View.INVISIBLE);
				holder.use_rmb.setVisibility(View.INVISIBLE);
				holder.start_xuexi.setTag(data);
				holder.start_xuexi.setText("正在学习");
				holder.start_xuexi.setOnClickListener(this);
				break;
			case 5:
				// 学习完成
				holder.status.setVisibility(View.VISIBLE);
				holder.yuyue_ok.setVisibility(View.INVISIBLE);
				holder.use_rmb.setVisibility(View.VISIBLE);
				holder.status.setText("学习完成");
				holder.status.setTextColor(0xffff9400);
				holder.use_rmb.setText("消费" + data.getRmb() + "元");
				break;
			}
		}
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView type;
		TextView status;
		RelativeLayout yuyue_ok;
		Button add_notice;
		Button start_xuexi;
		TextView use_rmb;
	}

	@Override
	public void onClick(View v) {
		// A call view is expected to hold the phone number as its String tag; the context must be
		// an Activity or the cast throws.
		if (v.getId() == R.id.call) {
			final String tag = (String) v.getTag();
			if (tag != null) {
				Common.callPhone((Activity) context, tag);
			}
		} else if (v.getId() == R.id.add_notice) {
			final YuyueData yuyue = (YuyueData) v.getTag();
			if (yuyue != null) {
				// Sends the current user's id with the booking id and date; any result type other
				// than 1 leaves the record unchanged.
				Data.http().addNotice(context, Data.user().getId(),
						yuyue.getYuyueId(), yuyue.getDate(), true,
						new HttpHelper.UserResultListener() {
							@Override
							public void onResult(int type, UserData data) {
								if (type == 1) {
									// Updating the model and then notifying makes setData rebind
									// the row, switching it to the already-added label with no
									// listener.
									yuyue.setIsNotice(true);
									notifyDataSetChanged();
								}
							}
						});
			}
		} else if (v.getId() == R.id.start_xuexi) {
			// start_xuexi only gets this listener in statuses 3 and 4, and both set its tag first,
			// so the tag holds a record here.
			final YuyueData yuyue = (YuyueData) v.getTag();
			// 跳转web页面
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("title", "学车计时");
			// The booking id is appended after "/yuyueid/", so id 42 gives url_timeKeeper followed
			// by "/yuyueid/42".
			intent.putExtra("url",
					Constant.url_timeKeeper + "/yuyueid/" + yuyue.getYuyueId());
			context.startActivity(intent);
		}
	}
}
