/*
 * Shows a full-width popup with the current city and two grids of cities read from Data.user():
 * the finishs list and the wills list. The constructor stores the listener and then runs init, so
 * both lists are read only at that moment. Both grids send taps to this window. It dismisses
 * itself and passes the tapped grid's view id and the position on to the OnGridItemClickListener.
 */
package com.misanix.dingding.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.adapter.CityGridAdpter;
import com.misanix.dingding.utils.StringUtil;

public class CitysPopWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private Context context;
	private OnGridItemClickListener listener;
	public interface OnGridItemClickListener{
		public void onGridClick(int gid,int index);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.dismiss();
		// parent.getId() is R.id.finish or R.id.will, which tells the listener which list the
		// position belongs to.
		listener.onGridClick(parent.getId(), position);
	}
	
	public CitysPopWindow(Context context,OnGridItemClickListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
        init();
    }
	
	
	
	public void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.popwin_citys, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        TextView tv=(TextView) view.findViewById(R.id.curcity);
        // With no known city, the label falls back to a fixed placeholder text.
        if(Data.location().getMyCity()!=null){
        	tv.setText(StringUtil.cityStr(Data.location().getMyCity()));
        }else{
        	tv.setText("未知");
        }
        GridView finishs=(GridView) view.findViewById(R.id.finish);
        finishs.setAdapter(new CityGridAdpter(context, Data.user().getFinishs(), true));
        finishs.setOnItemClickListener(this);
        GridView wills=(GridView) view.findViewById(R.id.will);
        wills.setAdapter(new CityGridAdpter(context, Data.user().getWills(), false));
        wills.setOnItemClickListener(this);
        // Only the wills heading is hidden when its list is empty; the finishs grid has no such
        // check.
        if(Data.user().getWills().size()==0){
        	((TextView)view.findViewById(R.id.willtxt)).setVisibility(View.GONE);
        }
	}
	
}
