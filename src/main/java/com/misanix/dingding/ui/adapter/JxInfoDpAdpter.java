package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 学员点评 rows: avatar, name, date, content and the like count. It keeps its own copy of the rows.
 */
public class JxInfoDpAdpter extends BaseAdapter {
	private ArrayList<CommentData> datas = new ArrayList<CommentData>();
	private LayoutInflater factory;
	private DisplayImageOptions options;

	public JxInfoDpAdpter(Context context) {
		factory = LayoutInflater.from(context);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_bg));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(cd)
				.showImageForEmptyUri(cd)
				.showImageOnFail(cd)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	/**
	 * Replaces the rows; null (no comments) empties the list.
	 */
	public void updateData(ArrayList<CommentData> list) {
		datas.clear();
		if (list != null) datas.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<CommentData> list) {
		if (list != null) datas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = factory.inflate(R.layout.item_jxinfo_dp, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.dp_img);
			holder.name = (TextView) convertView.findViewById(R.id.dp_name);
			holder.date = (TextView) convertView.findViewById(R.id.dp_date);
			holder.content = (TextView) convertView.findViewById(R.id.dp_content);
			holder.zan = (TextView) convertView.findViewById(R.id.dp_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentData data = datas.get(position);
		holder.name.setText(data.getName());
		holder.date.setText(data.getDate());
		holder.content.setText(data.getContent());
		holder.zan.setText(String.format("赞(%d)", data.getZanCount()));
		ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.img, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name, date, content, zan;
	}
}
