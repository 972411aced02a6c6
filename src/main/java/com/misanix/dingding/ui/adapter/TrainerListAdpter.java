/*
 * Lists trainers with name, renqi count, star labels, place, distance from the user and an image,
 * plus a call button that passes the trainer's id and banxing to MainActivity.toSignUp. The
 * adapter keeps its own list: setTrainerDatas replaces its contents and addTrainerDatas appends,
 * both copying elements rather than keeping the caller's list. getView reuses the row holder and
 * setData fills the row for a position.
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
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainerListAdpter extends BaseAdapter {
	/**
	 * Only this initializer assigns the list, so it is never null, and getTrainerDatas returns
	 * this same instance.
	 */
	private ArrayList<TrainerInfoData> jxDatas = new ArrayList<TrainerInfoData>();
	LayoutInflater factory;
	Context context;
	private DisplayImageOptions options;
	int paddingRright;
	public TrainerListAdpter(Context context) {
		factory = LayoutInflater.from(context);
		this.context = context;
		// The background colour is the placeholder while loading, for an empty URI and on failure;
		// CircleBitmapDisplayer draws the loaded image.
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_bg));
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(cd) // 加载时图片
		.showImageForEmptyUri(cd) // uri为空时图片
		.showImageOnFail(cd) // 加载失败时图片
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		// A right padding of 15dp, converted to pixels, applied to the place text only when it is
		// not empty.
		paddingRright = Common.Dp2Px(context, 15.0F);
	}
	
	/**
	 * Clears and then copies, so later changes to the caller's list don't reach the adapter.
	 * Callers still need notifyDataSetChanged to redraw.
	 */
	public void setTrainerDatas(ArrayList<TrainerInfoData> jxDatas) {
		if(this.jxDatas != null) this.jxDatas.clear();
		this.jxDatas.addAll(jxDatas);
	}
	
	public void addTrainerDatas(ArrayList<TrainerInfoData> jxDatas) {
		this.jxDatas.addAll(jxDatas);
	}
	
	public ArrayList<TrainerInfoData> getTrainerDatas() {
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
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = factory.inflate(R.layout.item_trainerlist, null);
			convertView.setTag(holder);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.renqi = (TextView) convertView.findViewById(R.id.renqi);
			holder.star = (LinearLayout) convertView.findViewById(R.id.rate);
			holder.call = (Button) convertView.findViewById(R.id.call);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.banxing = (TextView) convertView.findViewById(R.id.banxing);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(holder, position);
		return convertView;
	}
	
	public void setData(ViewHolder holder,int position) {
		final TrainerInfoData data = jxDatas.get(position);
		if(data != null) {
			holder.name.setText(data.getName());
			String txt =context.getResources().getString(R.string.txt_jx_renqitxt) ;
			// The renqi count fills the txt_jx_renqitxt template, and the result goes to
			// Common.setSpecTxt along with the markers 有 and 人 and a colour.
			txt = String.format(txt, data.getRenqi());
			Common.setSpecTxt(holder.renqi, txt, "有", "人", 0xffff9500);
			// Each child of the star layout, taken as a TextView, shows one entry of getStars in
			// order. Surplus children turn INVISIBLE so the row keeps its width; with 5 children
			// and 3 stars, children 3 and 4 are hidden.
			for (int i = 0; i < holder.star.getChildCount(); i++) {
				TextView textview = (TextView) holder.star.getChildAt(i);
				if (i < data.getStars().length) {
					textview.setVisibility(View.VISIBLE);
					textview.setText(data.getStars()[i]);
				} else {
					textview.setVisibility(View.INVISIBLE);
				}
			}
			holder.banxing.setText(data.getBanxing());
			// The banxing text is set but hidden; the call button still passes it on.
			holder.banxing.setVisibility(View.INVISIBLE);
			// An empty place drops the right padding so no gap is left beside it.
			if(data.getPlace().equals("")) {
				holder.place.setPadding(0, 0, 0, 0);
				holder.place.setText("");
			} else {
				holder.place.setPadding(0, 0, paddingRright, 0);
				holder.place.setText(data.getPlace());
			}
			// Distance shows only when a location is known, with the value treated as metres.
			// Above 1000 it is shown in kilometres with one decimal, so 2345 shows 2.3 with the km
			// unit; 1000 or less shows in metres, for example 800.0.
			if(!Data.location().isNoLocation()) {
				txt =  context.getResources().getString(R.string.txt_jx_distance);
				double dis = Data.getInstance().getLocationHelper().getDistanceFromMe(data.getLatlng());
				holder.distance.setVisibility(View.VISIBLE);
				if(dis>1000) {
					String unit = context.getResources().getString(R.string.txt_jx_km);
					holder.distance.setText(String.format("%s%.1f%s", txt,(dis/1000),unit));
				} else {
					String unit = context.getResources().getString(R.string.txt_jx_m);
					holder.distance.setText(String.format("%s%.1f%s", txt,dis,unit));
				}
			} else {
				holder.distance.setVisibility(View.INVISIBLE);
			}
			
			ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.img, options,null);
			// data is final, so the listener sends the trainer bound here. The context has to be
			// MainActivity for the cast to succeed.
			holder.call.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MainActivity instance = (MainActivity) context;
					if(instance != null) 
						instance.toSignUp("trainer",data.getId(),data.getBanxing());
				}});
		}
	}
	
	class ViewHolder {
		TextView name,renqi,banxing,distance,place;
		LinearLayout star;
		Button call;
		ImageView img;
	}
}
