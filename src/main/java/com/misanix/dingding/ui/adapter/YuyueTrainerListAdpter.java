/*
 * Lists TrainerInfoData entries as rows of item_trainerlist. Each row has a name, popularity text,
 * star labels, teaching years, place, distance from the user and a round photo. The list is
 * supplied later through setTrainerDatas, not in the constructor, so the adapter shows no rows
 * until then. getView reuses rows through a ViewHolder and setData rebinds every field. Each row's
 * booking button opens ReqYuyueActivity with that trainer, started for a result from
 * MyTrainerActivity.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.misanix.dingding.ui.activity.MyTrainerActivity;
import com.misanix.dingding.ui.activity.ReqYuyueActivity;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class YuyueTrainerListAdpter extends BaseAdapter {

	Context context;
	LayoutInflater factory;
    private ArrayList<TrainerInfoData> jxDatas;
    private DisplayImageOptions options;
    int paddingRright;

	public YuyueTrainerListAdpter(Context context) 
	{		
        factory = LayoutInflater.from(context);
        this.context = context;

        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_bg));
        options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(cd)
                        .showImageForEmptyUri(cd)
                        .showImageOnFail(cd)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new CircleBitmapDisplayer())
                        .build();

        // Converts a right padding of 15 dp to pixels once. setData applies it to the place text
        // only when there is a place to show.
        paddingRright =  Common.Dp2Px(context, 15);
    }

    /**
     * Replaces the reference only; notifyDataSetChanged is needed for the list view to redraw.
     */
    public void setTrainerDatas(ArrayList<TrainerInfoData> jxDatas) {
        this.jxDatas = jxDatas;
    }
    public ArrayList<TrainerInfoData> getTrainerDatas() {
        return jxDatas;
    }

    @Override
	public int getCount(){
		return jxDatas == null?0:jxDatas.size();
	}
	
	@Override
	public Object getItem(int position) {
		// A null list makes getCount return 0, so no position is requested.
		return jxDatas ==null?0:jxDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public View getView(int positon, View vi, ViewGroup parent){
        ViewHolder holder;  
		if (vi==null){
            
            holder = new ViewHolder();
            
            vi = factory.inflate(R.layout.item_trainerlist, null);  
            vi.setTag(holder);
            
            holder.name = (TextView) vi.findViewById(R.id.name);
            holder.renqi = (TextView) vi.findViewById(R.id.renqi);
            holder.star = (LinearLayout) vi.findViewById(R.id.rate);
            holder.call = (Button) vi.findViewById(R.id.call);
            holder.img = (ImageView)vi.findViewById(R.id.img);
            holder.distance = (TextView) vi.findViewById(R.id.distance);
            holder.place = (TextView) vi.findViewById(R.id.place);
            holder.banxing = (TextView) vi.findViewById(R.id.banxing);
        }
        else{
        	holder = (ViewHolder)vi.getTag();
        }
        
        setData(holder, positon);
		return vi;
	}

    class ViewHolder {
        TextView name;
        TextView renqi;
        ImageView img;
        LinearLayout star;
        TextView distance;
        Button call;
        TextView place;
        TextView banxing;
    }
    public void setData(ViewHolder holder, int positon){

        final TrainerInfoData  data = jxDatas.get(positon);
        if (data!=null)
        {
            holder.name.setText(data.getName());//教练名字

            String txt = context.getResources().getString(R.string.txt_jx_yuyuetxt);
            // The string resource is a format template filled with getRenqi(). Common.setSpecTxt
            // then receives the text, the 有 and 人 markers and an orange colour.
            txt = String.format(txt, data.getRenqi());
            Common.setSpecTxt(holder.renqi, txt, "有", "人",  0xFFFF9500);

            // Walks the child views of the star layout. Child i shows star entry i while i is
            // below the array length, and the rest go INVISIBLE. For example, five children and
            // three entries show children 0 to 2 and hide 3 and 4.
            for (int i=0; i< holder.star.getChildCount(); i++)
            {
                TextView textview = (TextView)holder.star.getChildAt(i);
                if (i<data.getStars().length)
                {
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(data.getStars()[i]);
                }
                else
                    textview.setVisibility(View.INVISIBLE);
            }
            // For example, a getTeacherAge() of 8 yields 8年教龄.
            holder.banxing.setText(String.format("%d年教龄",data.getTeacherAge()));

            // Both branches set the padding because a recycled row keeps the padding of the entry
            // it showed before.
            if (data.getPlace().equals(""))
            {
                holder.place.setPadding(0, 0, 0, 0);
                holder.place.setText("");
            }
            else
            {
                holder.place.setPadding(0, 0, paddingRright, 0);
                holder.place.setText(data.getPlace());
            }

            // The distance appears only when a location is known; otherwise the view is hidden.
            if (!Data.location().isNoLocation()) {//设置距离
                txt = context.getResources().getString(R.string.txt_jx_distance);
                double dis = Data.getInstance().getLocationHelper().getDistanceFromMe(data.getLatlng());
                holder.distance.setVisibility(View.VISIBLE);

                // Above 1000, the distance is divided by 1000 and shown with the txt_jx_km unit
                // string, so 2340 gives 2.3. Up to and including 1000 it keeps the txt_jx_m unit,
                // so 850 gives 850.0.
                if (dis > 1000){
                    String unit = context.getResources().getString(R.string.txt_jx_km);
                    holder.distance.setText(String.format("%s%.1f%s", txt, dis / 1000, unit));
                } else {
                    String unit = context.getResources().getString(R.string.txt_jx_m);
                    holder.distance.setText(String.format("%s%.1f%s", txt, dis, unit));
                }
            }
            else
                holder.distance.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.img, options, null);

            holder.call.setText("预约");
            // A new listener on each bind captures this row's data, so each button books the
            // trainer shown on its own row.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a MyTrainerActivity, and the result comes back to it
                    // with request code 100.
                    MyTrainerActivity instance = (MyTrainerActivity) context;
                    if (instance!=null)
                    {
                        Intent intent = new Intent(instance, ReqYuyueActivity.class);
                        Bundle bt = new Bundle();
                        // The trainer travels as a Parcelable inside a Bundle under the key data,
                        // and the Bundle itself under the extra bt.
                        bt.putParcelable("data", data);
                        intent.putExtra("bt", bt);
                        instance.startActivityForResult(intent, 100);
                    }
                }
            });
        }
    }

}
