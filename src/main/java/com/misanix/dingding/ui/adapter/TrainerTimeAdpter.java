/*
 * Binds MyTrainerData.YuyueTimeData entries to rows of item_yuyuelist, each showing a date and two
 * YuyueButton controls for the morning and afternoon slots. getView reuses rows through a
 * ViewHolder in the tag and pushes each slot's state into its button. It also wires each button to
 * call its own clickYuyue when tapped.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.MyTrainerData;
import com.misanix.dingding.ui.view.YuyueButton;

import java.util.ArrayList;

public class TrainerTimeAdpter extends BaseAdapter {

    private ArrayList<MyTrainerData.YuyueTimeData> times;
    private Context context;
    private LayoutInflater inlf;

    public TrainerTimeAdpter(Context context, ArrayList<MyTrainerData.YuyueTimeData> times)
    {
        this.times = times;
        this.context = context;
        // The inflater is obtained once here and reused for every new row.
        inlf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return times == null?0:times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null)
        {
            convertView = inlf.inflate(R.layout.item_yuyuelist, null);
            final ViewHolder vh = new ViewHolder();
            vh.date = (TextView)convertView.findViewById(R.id.date);
            vh.amBnt = (YuyueButton)convertView.findViewById(R.id.am_bnt);
            vh.pmBnt = (YuyueButton)convertView.findViewById(R.id.pm_bnt);
            convertView.setTag(vh);
        }
        final MyTrainerData.YuyueTimeData dat = times.get(position);
        final ViewHolder vh = (ViewHolder)convertView.getTag();

        vh.date.setText(dat.getDate());

        // The state is set from the entry on every bind because a recycled row still carries the
        // button state of the entry it showed before.
        vh.amBnt.setState(dat.getStateAm());
        // A new listener replaces the old one on each bind. It captures this row's holder, so the
        // tap reaches the button that was clicked.
        vh.amBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.amBnt.clickYuyue();
            }
        });

        vh.pmBnt.setState(dat.getStatePm());
        vh.pmBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.pmBnt.clickYuyue();
            }
        });

        return convertView;
    }
    class ViewHolder{
        public TextView date;
        public YuyueButton amBnt;
        public YuyueButton pmBnt;
    }
}
