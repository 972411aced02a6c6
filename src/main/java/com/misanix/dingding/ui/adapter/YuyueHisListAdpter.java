/*
 * Shows YuyueData bookings as rows of item_yuyue_his_list and handles the buttons inside those
 * rows. getView reuses rows through a ViewHolder, and setData fills the row and picks which
 * controls are visible from the booking's status code. The adapter itself is the click listener
 * for the phone, reminder and start buttons. onClick tells them apart by view id and reads the
 * phone number or the YuyueData from the view's tag, where setData put it. A successful reminder
 * request updates the booking and redraws the list.
 */
package com.misanix.dingding.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.data.entity.YuyueData;
import com.misanix.dingding.ui.activity.WebActivity;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class YuyueHisListAdpter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<YuyueData> yuyues;
    private DisplayImageOptions options;
    private LayoutInflater factory;

	public YuyueHisListAdpter(Context context, ArrayList<YuyueData> yuyues){
        factory = LayoutInflater.from(context);
        this.context = context;
        this.yuyues = yuyues;
        // The background colour is the placeholder for loading, empty and failed images; loaded
        // pictures are drawn through CircleBitmapDisplayer.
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
	}
	/**
	 * Only swaps the reference; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setList(ArrayList<YuyueData> yuyues) 
	{
		this.yuyues = yuyues;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return yuyues==null?0:yuyues.size();
	}

	@Override
	public Object getItem(int position) {
		return yuyues==null?0:yuyues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int positon, View vi, ViewGroup parent) 
	{
        ViewHolder holder;  
		// New rows are inflated and have their child views looked up once; recycled rows get the
		// holder back from the tag.
		if (vi==null){
            holder = new ViewHolder();
            vi = factory.inflate(R.layout.item_yuyue_his_list, null);  
            vi.setTag(holder);
            
            holder.name = (TextView) vi.findViewById(R.id.name);
            holder.img = (ImageView)vi.findViewById(R.id.img);
            holder.phone = (Button) vi.findViewById(R.id.call);
            holder.address = (TextView) vi.findViewById(R.id.place);
            holder.date = (TextView) vi.findViewById(R.id.date);
            holder.time = (TextView) vi.findViewById(R.id.timesss);
            holder.type = (TextView) vi.findViewById(R.id.type);
            holder.status = (TextView) vi.findViewById(R.id.status);
            holder.yuyue_ok = (RelativeLayout)vi.findViewById(R.id.yuyue_ok);
            holder.add_notice = (Button)vi.findViewById(R.id.add_notice);
            holder.start_xuexi = (Button) vi.findViewById(R.id.start_xuexi);
            holder.use_rmb = (TextView) vi.findViewById(R.id.use_rmb);
        }
        else{
        	holder = (ViewHolder)vi.getTag();
        }
        
        setData(holder, positon);
		return vi;
	}

	public void setData(ViewHolder holder, int positon) 
	{
        final YuyueData  data = yuyues.get(positon);
        if (data!=null)
        {
        	ImageLoader.getInstance().displayImage(data.getImg(), holder.img, options, null);
            holder.name.setText(data.getName());
            String placeTxt = data.getAddress();
            // A null or empty address falls back to a no-address text after the same prefix.
            if (placeTxt==null || placeTxt.equals(""))
            {
                holder.address.setText("地址：" + "暂无地址");
            }
            else
            	holder.address.setText("地址：" + placeTxt);

            holder.phone.setText("电话联系:"+data.getPhone());
            // The number is kept in the tag so that onClick can dial it without knowing which row
            // was tapped.
            holder.phone.setTag(data.getPhone());
            holder.phone.setOnClickListener(this);

            holder.date.setText("上课时间："+data.getDate());

            // Only the exact text 上午 selects the morning slot. Any other value, null included,
            // shows the afternoon slot.
            if ("上午".equals(data.getTime()))
                holder.time.setText("上午(9:00-12:00)");
            else
                holder.time.setText("下午(13:00-17:00)");
            holder.type.setText(data.getType()+"("+data.getKemu()+")");

            // The status code picks the row's layout. Codes 1 and 2 show a coloured status label,
            // 3 and 4 show the yuyue_ok panel with its buttons, and 5 shows a finished label with
            // the amount spent. Each case sets the visibility of status, yuyue_ok and use_rmb
            // because the row may be recycled from a booking with another status.
            switch (data.getStatus())
            {
                case 1://待确认
                    holder.status.setVisibility(View.VISIBLE);
                    holder.yuyue_ok.setVisibility(View.INVISIBLE);
                    holder.use_rmb.setVisibility(View.INVISIBLE);
                    holder.status.setText("等待确认");
                    holder.status.setTextColor(0xFF00AEFD);
                    break;
                case 2:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.yuyue_ok.setVisibility(View.INVISIBLE);
                    holder.use_rmb.setVisibility(View.INVISIBLE);
                    holder.status.setText("预约失败");
                    holder.status.setTextColor(0xFF999999);
                    break;
                case 3:
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.yuyue_ok.setVisibility(View.VISIBLE);
                    holder.add_notice.setVisibility(View.VISIBLE);
                    holder.use_rmb.setVisibility(View.INVISIBLE);

                    // The reminder button carries the booking so that onClick can send the request
                    // for it.
                    holder.add_notice.setTag(data);
                    // Once a reminder exists, the button only shows text. Its listener is cleared
                    // so that a recycled row does not keep the old listener.
                    if (data.isNotice())
                    {
                        holder.add_notice.setText("已添加提醒");
                        holder.add_notice.setOnClickListener(null);
                    }
                    else
                    {
                        holder.add_notice.setText("添加提醒");
                        holder.add_notice.setOnClickListener(this);
                    }

                    holder.start_xuexi.setTag(data);

                    // The start button is clickable only when the current user's isZxzk() is true.
                    // Otherwise it reads as a success label and has no listener.
                    if (Data.user().isZxzk()){
                        holder.start_xuexi.setText("开始学车");
                        holder.start_xuexi.setOnClickListener(this);
                    }
                    else
                    {
                        holder.start_xuexi.setText("预约成功");
                        holder.start_xuexi.setOnClickListener(null);
                    }
                    break;
                case 4:
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.yuyue_ok.setVisibility(View.VISIBLE);
                    // For an in-progress booking there is no reminder button, and the start button
                    // always opens the timer page.
                    holder.add_notice.setVisibility(View.INVISIBLE);
                    holder.use_rmb.setVisibility(View.INVISIBLE);

                    holder.start_xuexi.setTag(data);
                    holder.start_xuexi.setText("正在学习");
                    holder.start_xuexi.setOnClickListener(this);
                    break;
                case 5:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.yuyue_ok.setVisibility(View.INVISIBLE);
                    holder.use_rmb.setVisibility(View.VISIBLE);
                    holder.status.setText("学习完成");
                    holder.status.setTextColor(0xFFFF9500);
                    // For example, a getRmb() of 120 gives 消费120元.
                    holder.use_rmb.setText("消费"+data.getRmb()+"元");

                    break;
            }
        }
	}

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and each branch reads what setData stored in the tag.
        if (v.getId() == R.id.call) {
            String phone = (String) v.getTag();
            // The context has to be an Activity for the cast in this call.
            if (phone!=null)
                Common.callPhone((Activity) context, phone);
        } else if (v.getId() == R.id.add_notice) {
            final YuyueData data = (YuyueData) v.getTag();
            if (data!=null){
                // Sends the reminder request for this booking and the current user; the listener
                // acts only when ret is 1.
                Data.http().addNotice(context, Data.user().getId(), data.getYuyueId(), data.getDate(), true, new HttpHelper.UserResultListener() {
                    @Override
                    public void onResult(int ret, UserData p) {
                        if (ret ==1)
                        {
                            // Marking the booking and calling notifyDataSetChanged rebinds the
                            // row, which then shows the added-reminder text and has no listener.
                            data.setIsNotice(true);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        else if (v.getId() == R.id.start_xuexi)
        {
            final YuyueData data = (YuyueData) v.getTag();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "学车计时");
            // For example, booking id 42 gives url_timeKeeper followed by /yuyueid/42.
            intent.putExtra("url", Constant.url_timeKeeper+"/yuyueid/"+data.getYuyueId());
            context.startActivity(intent);
        }
    }

    class ViewHolder{
        TextView name;
        ImageView img;
        TextView address;
        Button phone;
        TextView date;
        TextView time;
        TextView type;
        TextView status;
        RelativeLayout yuyue_ok;
        Button add_notice;
        Button start_xuexi;
        TextView use_rmb;
    }

}
