/*
 * Feeds a grid with one centred text cell per city string, building each cell in code rather than
 * from a layout and formatting its label with StringUtil.cityStr. The isTouch flag given to the
 * constructor decides whether new cells are created disabled.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;

import java.util.ArrayList;

public class CityGridAdpter extends BaseAdapter {
private Context context;
    
    private ArrayList<String> citys;
    
    /**
     * Fixed at construction and applied only when a cell is first built, so recycled cells already
     * carry the matching enabled state.
     */
    private boolean isCanClick;
    
    public CityGridAdpter(Context context, ArrayList<String> citys,
            boolean isTouch) {
        this.context = context;
        this.citys = citys;
        this.isCanClick = isTouch;
    }

    @Override
    public int getCount() {
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null for a null list; with a list, an out-of-range position throws from
        // ArrayList.get.
        return citys == null ? null : citys.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView bt = new TextView(context);
            bt.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bt.setBackgroundResource(R.drawable.select_white_bnt);
            bt.setTextColor(context.getResources().getColor(
                    R.color.color_txt_3));
            bt.setTextSize(16);
            bt.setGravity(Gravity.CENTER);
            convertView = bt;
            
            // Disabling here, and not on each bind, is enough because the flag cannot change after
            // the constructor runs.
            if (!isCanClick) {
                bt.setEnabled(false);
            }
        }	
    
        TextView bt = (TextView) convertView;
        // Five dp is converted to pixels and reapplied on every bind, covering recycled cells as
        // well as new ones.
        int dp = Common.Dp2Px(context, 5);
        bt.setPadding(dp, dp, dp, dp);        
        // Reads the list directly; getCount returning 0 for a null list is what keeps this from
        // running on null.
        bt.setText(StringUtil.cityStr(citys.get(position)));
        
        return convertView;
    }
}
