/*
 * Shows a filterable, paged list of trainers for a city inside a list fragment. Three header text
 * views act as dropdown filters for area, sort order and package. Picking a different value in the
 * single shared popup rewrites that view's text and calls loadList, which rebuilds the request
 * from the current texts. loadList, onRefresh and onLoadMore send the same query and differ only
 * in the offset and in whether results replace or extend the adapter's data. curCity holds the
 * user's chosen city and is compared again whenever the fragment is shown.
 */
package com.misanix.dingding.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.ProductData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.activity.TrainerInfoActivity;
import com.misanix.dingding.ui.adapter.TrainerListAdpter;
import com.misanix.dingding.ui.view.spinnerview.AbstractSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.NormalSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.SpinerPopWindow;

import java.util.ArrayList;

public class TrainerFragment extends BaseListFragment implements View.OnClickListener{

	
    private TextView txtView1;
    private TextView txtView2;
    private TextView txtView3;
    
    private SpinerPopWindow sw;
    
	private TrainerListAdpter trainerAdpter;
	/**
	 * The sort labels are compared as text, both by getRenqi and by the sort dropdown, so their
	 * order here sets the sort codes.
	 */
	private String[] selectTxt = new String[]{"距离最近","人气最高"};
	/**
	 * When this is null, every request falls back to the city from Data.location().
	 */
	private String curCity;
	public static TrainerFragment create(){
		TrainerFragment trainer = new TrainerFragment();
		return trainer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curCity = Data.user().getChooseCity();

		sw = new SpinerPopWindow(getActivity(), 180);
		sw.setAdatper(new NormalSpinerAdapter(getActivity()));
	}
	
	@Override
	public void initRadio(View view) {

		txtView1 = (TextView) view.findViewById(R.id.radioButton1);
		txtView2 = (TextView) view.findViewById(R.id.radioButton2);
		txtView3 = (TextView) view.findViewById(R.id.radioButton3);
		
		txtView1.setOnClickListener(this);
		txtView2.setOnClickListener(this);
		txtView3.setOnClickListener(this);
		// The sort view starts on the first label, so getRenqi returns 2 until the user changes
		// it. The package view starts on the no-limit label, which requests send as null.
		txtView2.setText(selectTxt[0]);
		txtView3.setText("不限套餐");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// listAdpter is cast to TrainerListAdpter, the type getListAdpter returns. loadList reads
		// txtView1 to txtView3, so initRadio must have set them before this call.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		trainerAdpter = (TrainerListAdpter) listAdpter;
		loadList();
		return v;
	}
	
	/**
	 * If the area view still shows the txt_select_1 string, the request gets "all"; otherwise it
	 * gets the area name shown in the view.
	 */
	public String area(){
		String tmp = txtView1.getText().toString();
		if(tmp.equals(getActivity().getResources().getString(R.string.txt_select_1))){
			return "all";
		}
		return tmp;	
	}
	
	@Override
	public ArrayList<? extends JxData> getListDatas() {
		return trainerAdpter.getTrainerDatas();
	}
	
	public void loadList(){
		MainActivity activity = (MainActivity) getActivity();
		String banxing = txtView3.getText().toString();
		if(banxing.equals("不限套餐")) banxing = null;
		
		// Requests the first page: offset 0, 10 items.
		Data.http().trainer(activity, curCity==null?Data.location().getMyCity():curCity, area(), getRenqi(),banxing, 0, 10,true, new HttpHelper.TrainerResultListener() {
			
			@Override
			public void onResult(int code, ArrayList< TrainerInfoData> result) {
				if(code == 1 && result!=null)
				{
					trainerAdpter.setTrainerDatas(result);
					trainerAdpter.notifyDataSetChanged();
					resetTop();
					// A page shorter than 10 is treated as the last one. For example, 7 results
					// turn the load-more footer off.
					if(result.size()<10){
						setFlooterEnable(false);
					}else{
						setFlooterEnable(true);
					}
					if(result.size()==0){
						// An empty result shows the no_trainer message, and -1 clears it.
						setNoData(R.string.no_trainer);
					}else{
						setNoData(-1);
					}
				}
			}
			
		});
	}
	
	public int getRenqi(){
		// Returns 1 for the second label, 2 for the first label, and 0 for any other text.
		return txtView2.getText().toString().equals(selectTxt[1])?1:(txtView2.getText().toString().equals(selectTxt[0])?2:0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radioButton1:
			// With no areas there is nothing to pick, so no popup opens.
			if (Data.user().getAreas().size() == 0) {
				return;
			}
			 selectTxt ((TextView) v, Data.user().getAreas(), false, new AbstractSpinerAdapter.IOnItemSelectListener() {
				
				@Override
				public void onItemClick(int pos) {
					String tmp = Data.user().getAreas().get(pos);
					// Reloads only when the picked area differs from the one shown, so choosing
					// the same entry again costs no request.
					if(!tmp.equals(txtView1.getText().toString())){
						txtView1.setText(tmp);
						loadList();
					}
				}
			});
			break;
			
		case R.id.radioButton2:

			final ArrayList<String> sortList = new ArrayList<String>();
			sortList.add(selectTxt[0]);
			sortList.add(selectTxt[1]);

			selectTxt ((TextView) v, sortList, false, new AbstractSpinerAdapter.IOnItemSelectListener() {
				
				@Override
				public void onItemClick(int pos) {

					TextView tvv = (TextView) v;
					// The pos value indexes selectTxt directly, because sortList was built in the
					// same order.
					if(!tvv.getText().toString().equals(selectTxt[pos])){
						tvv.setText(selectTxt[pos]);
						loadList();
					}
					
					
				}
			});

			break;
		case R.id.radioButton3:

			final ArrayList<String> banxingList = new ArrayList<String>();
			banxingList.add("不限套餐");
			for ( int i = 0; i < Data.user().getProducts().size(); i ++)
			{
				ProductData data = Data.user().getProducts().get(i);
				// Products with id 5 are left out of the package choices.
				if(data.getId()!=5){
					
					banxingList.add(data.getBanxing());
				}
			}
			selectTxt ((TextView) v, banxingList, false, new AbstractSpinerAdapter.IOnItemSelectListener() {
				
				@Override
				public void onItemClick(int pos) {
					// Index 0 is the no-limit entry, which loadList turns back into a null
					// package.
					String tmp = banxingList.get(pos);
					if(!tmp.equals(txtView3.getText().toString())){
						TextView tvv = (TextView) v;
						tvv.setText(tmp);
						loadList();
					}
					
					
				}
			});
			
			break;
		}
	}
	
	private void selectTxt(final TextView target,ArrayList<String> arrayList,boolean isFirstSelect,AbstractSpinerAdapter.IOnItemSelectListener listener) {
		// Every call here passes false, so the popup is refreshed with 0; true would pass -2.
		sw.refreshData(arrayList, isFirstSelect?-2:0);

		// The popup takes the tapped view's width and opens below it. The view stays selected
		// while the popup is open, and the dismiss listener clears it.
		sw.setWidth(target.getWidth());
		sw.showAsDropDown(target, 0, 0);
		sw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				target.setSelected(false);
			}
		});
		// 监听列表选项选中事件
		sw.setItemListener(listener);
		target.setSelected(true);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		
		if(!hidden){
			// Reloads only if the chosen city changed while the fragment was hidden. If curCity
			// was null at creation, it is never updated here.
			if(curCity != null && !curCity.equals(Data.user().getChooseCity())){
				curCity = Data.user().getChooseCity();
				loadList();
			}
		}
	}

	@Override
	public BaseAdapter getListAdpter() {
		return new TrainerListAdpter(getActivity());
	}

	/**
	 * ListView中item点击事件
	 */
	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("click ---------:", "___" + position);
		// The list position runs one ahead of the adapter index, so position 1 opens the first
		// trainer.
		JxData data = (JxData) trainerAdpter.getItem(position - 1);
		Intent intent = new Intent();
		Bundle bt = new Bundle();
		// The trainer is nested: it goes into a Bundle under "data", and that Bundle goes into the
		// intent under "bt".
		bt.putParcelable("data", data);
		intent.putExtra("bt", bt);
		intent.setClass(getActivity(), TrainerInfoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

		MainActivity activity = (MainActivity) getActivity();
		String banxing = txtView3.getText().toString();
		if(banxing.equals("不限套餐")) banxing = null;
		Data.http().trainer(activity, curCity==null?Data.location().getMyCity():curCity, area(),getRenqi(), banxing, 0, 10,false, new HttpHelper.TrainerResultListener() {
			
			@Override
			public void onResult(int code, ArrayList<TrainerInfoData> result) {
				// onLoad runs before the result check, so it also runs when the request fails.
				onLoad();
				if(code == 1 && result!=null){
					// A refresh replaces the data but leaves the footer and the no-data state
					// unchanged.
					trainerAdpter.setTrainerDatas(result);
					trainerAdpter.notifyDataSetChanged();
				}
			}
			
		});
	}
	
	@Override
	public void onLoadMore() {

		MainActivity activity = (MainActivity) getActivity();
		String banxing = txtView3.getText().toString();
		if(banxing.equals("不限套餐")) banxing = null;
		// The offset is the number of items already loaded. For example, after 20 items the next
		// request starts at 20.
		Data.http().trainer(activity, curCity==null?Data.location().getMyCity():curCity, area(), getRenqi(), banxing, trainerAdpter.getCount(), 10, false,new HttpHelper.TrainerResultListener() {
			
			@Override
			public void onResult(int code,  ArrayList< TrainerInfoData> result) {
				onLoad();
				if(code == 1 && result!=null)
				{
					trainerAdpter.addTrainerDatas(result);
					trainerAdpter.notifyDataSetChanged();
					if(result.size()==0){
						// An empty page changes only the footer text; the footer itself stays
						// enabled.
						setFlooterTxt("没有更多数据啦！");
					}
					
				}
			}
			
		});
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
}
