/*
 * Shows a paged list of field entries fetched over HTTP and filtered by city, area and sort order.
 * Three header text views each open the one shared SpinerPopWindow through selectTxt, and a
 * changed choice calls loadList. loadList and onRefresh request the first 10 items and replace the
 * adapter's data, while onLoadMore requests 10 more starting at the current adapter count and
 * appends them. Every request reads area() and getRenqi() from the header text, and uses curCity,
 * falling back to the located city when curCity is null. onHiddenChanged reloads when the user's
 * chosen city changed while the fragment was hidden.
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
import com.misanix.dingding.ui.activity.FieldInfoActivity;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.adapter.JxListAdpter;
import com.misanix.dingding.ui.view.spinnerview.AbstractSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.NormalSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.SpinerPopWindow;

import java.util.ArrayList;

public class FieldFragment extends BaseListFragment implements View.OnClickListener {
	private TextView txtView1, txtView2, txtView3;
	private SpinerPopWindow sw;
	/**
	 * Labels for the sort menu: index 0 maps to sort code 2 and index 1 to sort code 1 in
	 * getRenqi.
	 */
	private String[] selectTxt = {"距离最近", "人气最高"};
	private JxListAdpter fieldAdpter;
	/**
	 * Null means every request falls back to Data.location().getMyCity().
	 */
	private String curCity;
	
	public static FieldFragment create() {
		FieldFragment field = new FieldFragment();
		
		return field;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		curCity = Data.user().getChooseCity();
		sw = new SpinerPopWindow(this.getActivity(), 180);
		// One popup is built here and reused by all three header buttons; selectTxt refills its
		// data and listener on each open.
		sw.setAdatper(new NormalSpinerAdapter(this.getActivity()));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Cast back to JxListAdpter so the JxData methods are reachable; this must happen before
		// loadList, whose callback uses fieldAdpter.
		fieldAdpter = (JxListAdpter)listAdpter;
		loadList();
		
		return v;
	}
	@Override
	public void initRadio(View view) {
		txtView1 = (TextView)view.findViewById(R.id.radioButton1);
		txtView2 = (TextView)view.findViewById(R.id.radioButton2);
		txtView3 = (TextView)view.findViewById(R.id.radioButton3);
		
		txtView1.setOnClickListener(this);
		txtView2.setOnClickListener(this);
		txtView3.setOnClickListener(this);
		// The sort label starts on selectTxt[0], so the first request uses sort code 2.
		txtView2.setText(selectTxt[0]);
	}
	public String area() {
		String tmp = txtView1.getText().toString();
		
		// While the area label still shows the placeholder txt_select_1, the request sends "all";
		// otherwise it sends the shown area name.
		return tmp.equals(this.getActivity().getResources().getString(R.string.txt_select_1)) ? "all" : tmp;
	}
	// Sort mode: 1 = most popular, 2 = nearest, 0 = neither
	public int getRenqi() {
		// Example: the text equals selectTxt[1] gives 1, equals selectTxt[0] gives 2, and any
		// other text gives 0.
		return !txtView2.getText().toString().equals(selectTxt[1]) ? 
				(txtView2.getText().toString().equals(selectTxt[0]) ? 2 : 0) : 1;
	}
	@Override
	public ArrayList<? extends JxData> getListDatas() {
		return fieldAdpter.getJxDatas();
	}
	public void loadList() {
		// Arguments are city, area, sort code, offset 0, page size 10 and true; onRefresh and
		// onLoadMore pass false in that slot.
		Data.http().filed(this.getActivity(), curCity == null ? Data.location().getMyCity() : curCity, area(), getRenqi(), 0, 10, true, new HttpHelper.FiledResultListener() {
			@Override
			public void onResult(int code, ArrayList<JxData> result) {
				// Any code other than 1, or a null result, leaves the list, footer and empty
				// message as they were.
				if(code == 1 && result != null) {
					fieldAdpter.setJxDatas(result);
					fieldAdpter.notifyDataSetChanged();
					resetTop();
					
					// Fewer than 10 rows means this is the last page, so the footer is turned off;
					// exactly 10 keeps it on, and a later empty load-more then sets the footer
					// text instead.
					if(result.size() < 10) setFlooterEnable(false);
					else setFlooterEnable(true);
				
					if(result.size() == 0) {
						// An empty result shows the no_field message, and -1 clears it.
						setNoData(R.string.no_field);
					} else setNoData(-1);
				}
			}
		});
	}
	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.radioButton1:
			// With no stored areas, tapping the area label does nothing.
			if(Data.user().getAreas().size() != 0)
		        selectTxt((TextView)v, Data.user().getAreas(), false, new AbstractSpinerAdapter.IOnItemSelectListener() {
		            @Override
		            public void onItemClick(int pos) {
		                String tmp = Data.user().getAreas().get(pos);
		                // Picking the area already shown skips the reload.
		                if(!tmp.equals(txtView1.getText().toString())) {
		                	txtView1.setText(tmp);
		                	loadList();
		                }
		            }
		        });
	        break;
		case R.id.radioButton2:
			ArrayList<String> arrayList = new ArrayList<String>();
	        arrayList.add(selectTxt[0]);
	        arrayList.add(selectTxt[1]);
	        selectTxt((TextView)v, arrayList, false, new AbstractSpinerAdapter.IOnItemSelectListener() {
	            @Override
	            public void onItemClick(int pos) {
	            	TextView tvv = (TextView)v;
	                if(!tvv.getText().toString().equals(selectTxt[pos])) {
	                	tvv.setText(selectTxt[pos]);
	                	loadList();
	                }
	            }
	        });
			break;
		case R.id.radioButton3:
			String fieldTxt = this.getActivity().getResources().getString(R.string.txt_main_field);
			String jxTxt = this.getActivity().getResources().getString(R.string.txt_main_jx);
	        ArrayList<String> modeList = new ArrayList<String>();
	        modeList.add(fieldTxt);
	        modeList.add(jxTxt);
	        selectTxt((TextView)v, modeList, true, new AbstractSpinerAdapter.IOnItemSelectListener() {
	            @Override
	            public void onItemClick(int pos) {
	            	// Position 1 is the txt_main_jx entry and switches MainActivity to "jiaxiao";
	            	// position 0 keeps this fragment.
	            	if(pos == 1) ((MainActivity)getActivity()).switchFragment("jiaxiao");
	            }
	        });
	        break;
		}
	}
	private void selectTxt(final TextView target, ArrayList<String> arrayList, boolean isFirstSelect, AbstractSpinerAdapter.IOnItemSelectListener listener) {
		// isFirstSelect is true only for the mode menu, and it chooses -2 rather than 0 as the
		// second argument to refreshData.
		sw.refreshData(arrayList, isFirstSelect ? -2 : 0);
        sw.setWidth(target.getWidth());
        sw.showAsDropDown(target, 0, 0);
        // The target stays selected while the popup is open; dismissing it clears the state set at
        // the end of this method.
        sw.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				target.setSelected(false);
			}
        });
        sw.setItemListener(listener);
        target.setSelected(true);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Null-safe comparison: a null curCity reloads only if a city is now chosen, and a
		// non-null curCity reloads when it differs from the chosen one.
		if(!hidden && (curCity == null ? Data.user().getChooseCity() != null : !curCity.equals(Data.user().getChooseCity()))) {
			curCity = Data.user().getChooseCity();
			loadList();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public BaseAdapter getListAdpter() {
		return new JxListAdpter(this.getActivity(), "field");
	}
	@Override
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.e("click ---------:", "___" + position);
		// position counts the list header
		JxData data = (JxData)fieldAdpter.getItem(position - 1);
		Intent intent = new Intent();
		Bundle bt = new Bundle();
		// The item goes into a nested Bundle under key "data", which is put in the intent under
		// extra "bt".
		bt.putParcelable("data", data); 
		intent.putExtra("bt", bt);
		intent.setClass(this.getActivity(), FieldInfoActivity.class);
		this.startActivity(intent);
	}
	@Override
	public void onRefresh() {
		MainActivity activity = (MainActivity)this.getActivity();
		Data.http().filed(activity, curCity == null ? Data.location().getMyCity() : curCity, area(), getRenqi(), 0, 10, false, new HttpHelper.FiledResultListener() {
			@Override
			public void onResult(int code, ArrayList<JxData> result) {
				// onLoad runs on every result, failures included.
				onLoad();
				if(code == 1 && result != null) {
					// Unlike loadList, a refresh replaces the rows but leaves the footer and empty
					// message as they were.
					fieldAdpter.setJxDatas(result);
					fieldAdpter.notifyDataSetChanged();
				}
			}
		});
	}
	@Override
	public void onLoadMore() {
		MainActivity activity = (MainActivity)this.getActivity();
		// The offset is the number of rows already shown: with 10 rows, the next page starts at
		// 10.
		Data.http().filed(activity, curCity == null ? Data.location().getMyCity() : curCity, area(), getRenqi(), fieldAdpter.getCount(), 10, false, new HttpHelper.FiledResultListener() {
			@Override
			public void onResult(int code, ArrayList<JxData> result) {
				onLoad();
				if(code == 1 && result != null) {
					fieldAdpter.addDatas(result);
					fieldAdpter.notifyDataSetChanged();
					
					// An empty page keeps the rows and only changes the footer text.
					if(result.size() == 0) {
						setFlooterTxt("没有更多数据啦！");
					}
				}
			}
		});
	}
}
