/*
 * Lists JxData entries held in an adapter-owned list that callers replace with setJxDatas or
 * extend with addDatas, each row inflated from item_jxlist. setData writes the name, a popularity
 * line highlighted by Common.setSpecTxt, star labels into the children of the rate layout, an
 * optional distance from the current location and an image loaded through the ImageLoader
 * singleton. The call button passes the entry id and the constructor's from value to
 * MainActivity.toSignUp. Neither setter calls notifyDataSetChanged, so callers do that after
 * changing the data.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class JxListAdpter extends BaseAdapter {
LayoutInflater factory;
Context context;
/**
 * Fifteen dp in pixels, used as right padding on the place label only when there is place text.
 */
int paddingRright;
private DisplayImageOptions options;
private String from;
/**
 * setJxDatas copies into this list instead of keeping the caller's list, while getJxDatas hands
 * out this same instance.
 */
private ArrayList<JxData> jxDatas = new ArrayList<JxData>();
public JxListAdpter(Context context,String from)
{
	this.from = from;
	factory=LayoutInflater.from(context);
	this.context = context;
	// One plain background-coloured drawable stands in while loading, for an empty URL and on
	// failure.
	ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_bg));
	options = new DisplayImageOptions.Builder()
				.showImageOnLoading(cd)
				.showImageForEmptyUri(cd)
				.showImageOnFail(cd)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	paddingRright = Common.Dp2Px(context, 15);
}

/**
 * Clears and then copies, so the argument must be non-null: addAll throws on null after the old
 * entries are already gone.
 */
public void setJxDatas(ArrayList<JxData> jxDatas) {
	if (this.jxDatas != null) {
		this.jxDatas.clear();
	}
	this.jxDatas.addAll(jxDatas);
}

/**
 * Appends after the current entries, as for loading a further page of results.
 */
public void addDatas(ArrayList<JxData> jxDatas) {
	this.jxDatas.addAll(jxDatas);
}

public ArrayList<JxData> getJxDatas() {
	return jxDatas;
}

@Override
public int getCount() {
	return jxDatas == null ? 0 : jxDatas.size();
}

@Override
public Object getItem(int position) {
	return jxDatas == null ? 0 : jxDatas.get(position);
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
		convertView = factory.inflate(R.layout.item_jxlist, null);
		convertView.setTag(holder);

		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.renqi = (TextView) convertView.findViewById(R.id.renqi);
		holder.star = (LinearLayout) convertView.findViewById(R.id.rate);
		holder.call = (Button) convertView.findViewById(R.id.call);
		holder.img = (ImageView) convertView.findViewById(R.id.img);
		holder.distance = (TextView) convertView.findViewById(R.id.distance);
		holder.place = (TextView) convertView.findViewById(R.id.place);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}

	setData(holder, position);

	return convertView;
}

public void setData(ViewHolder holder, int position) {
	final JxData data = jxDatas.get(position);
	if (data != null) {
		holder.name.setText(data.getName());
		String txt = context.getResources().getString(R.string.txt_jx_renqitxt);
		txt = String.format(txt, data.getRenqi());
		// An empty place gets no padding and empty text, so no gap is left in the row.
		if (data.getPlace().equals("")) {
			holder.place.setPadding(0, 0, 0, 0);
			holder.place.setText("");
		} else {
			holder.place.setPadding(0, 0, paddingRright, 0);
			holder.place.setText(data.getPlace());
		}
		Common.setSpecTxt(holder.renqi, txt, "有", "人", 0xffff9400);
		// Fills the rate layout's children in order: with 5 children and 3 star strings, children
		// 0 to 2 show text and 3 to 4 turn invisible; strings beyond the child count are not
		// shown.
		for (int i = 0; i < holder.star.getChildCount(); i++) {
			TextView textview = (TextView) holder.star.getChildAt(i);
			if (i < data.getStars().length) {
				textview.setVisibility(ViewGroup.VISIBLE);
				textview.setText(data.getStars()[i]);
			} else {
				textview.setVisibility(ViewGroup.INVISIBLE);
			}
		}
		// The distance label is hidden entirely when no location is available.
		if (!Data.location().isNoLocation()) {
			txt = context.getResources().getString(R.string.txt_jx_distance);
			double dis = Data.getInstance().getLocationHelper().getDistanceFromMe(data.getLatlng());
			holder.distance.setVisibility(ViewGroup.VISIBLE);
			// Values above 1000 are divided by 1000 and shown with the txt_jx_km label, so 2500
			// gives "2.5"; values up to 1000 keep one decimal with the txt_jx_m label, so 850
			// gives "850.0".
			if (dis > 1000) {
				String unit = context.getResources().getString(R.string.txt_jx_km);
				holder.distance.setText(String.format("%s%.1f%s", txt, dis/1000, unit));
			} else {
				String unit = context.getResources().getString(R.string.txt_jx_m);
				holder.distance.setText(String.format("%s%.1f%s", txt, dis, unit));
			}
		} else {
			holder.distance.setVisibility(ViewGroup.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.img, options, null);
		//填充点击事件
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws if the context is not a MainActivity; the null check only covers
				// a null context.
				MainActivity instance = (MainActivity) context;
				if (instance != null) {
					instance.toSignUp(from, data.getId(),null);
				}
			}
		});
	}
}

class ViewHolder {
	TextView name;
	TextView renqi;
	LinearLayout star;
	Button call;
	TextView distance;
	ImageView img;
	TextView place;
}
}
