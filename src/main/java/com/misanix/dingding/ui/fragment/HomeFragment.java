/*
 * Home screen with an auto-scrolling banner, shortcut tiles and one ListView that shows either
 * fields or trainers depending on the checked radio button. Both adapters are filled from the
 * lists cached in Data.user(): initData builds them when the view is created, and updateData (also
 * run by loadFinish) refills them later. pairAdpter swaps the adapter on the ListView, and
 * showMore shows the "more" button only when the visible tab has rows. onCreateView must run
 * initData before initList, because initList attaches the adapters and reads their counts. The
 * tiles open web pages, signup or the map, and "more" passes the current tab name to MainActivity.
 */
package com.misanix.dingding.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.activity.FieldInfoActivity;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.activity.MapActivity;
import com.misanix.dingding.ui.activity.SignupActivity;
import com.misanix.dingding.ui.activity.TrainerInfoActivity;
import com.misanix.dingding.ui.activity.WebActivity;
import com.misanix.dingding.ui.adapter.ImagePagerAdapter;
import com.misanix.dingding.ui.adapter.JxListAdpter;
import com.misanix.dingding.ui.adapter.TrainerListAdpter;
import com.misanix.dingding.ui.view.Loading;
import com.misanix.dingding.ui.view.bannerview.CircleFlowIndicator;
import com.misanix.dingding.ui.view.bannerview.ViewFlow;

public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Both adapters stay alive; only the one for the checked tab is attached to listView.
	 */
	private JxListAdpter fieldAdpter;
	private TrainerListAdpter trainerAdpter;
	private ListView listView;
	private RadioGroup radioGroup;
	private Button more;
	
	/**
	 * Container that holds the loading overlay, started in initList and ended in loadFinish.
	 */
	private RelativeLayout listP;
	
	public static HomeFragment create() {
		HomeFragment home = new HomeFragment();
		
		return home;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public void initData() {
		// New adapters are made on every view creation, so rows come only from the cached user
		// data at that moment.
		fieldAdpter = new JxListAdpter(this.getActivity(), "field");
		trainerAdpter = new TrainerListAdpter(this.getActivity());
		
		fieldAdpter.setJxDatas(Data.user().getFields());
		trainerAdpter.setTrainerDatas(Data.user().getTrainers());
	}
	public void loadFinish() {
		updateData();
		
		// Runs after updateData, so the overlay is removed only once the refilled rows are in
		// place.
		Loading.finish(listP);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		
		initData();
		initBanner(v);
		initList(v);
		initBnts(v);
		
		return v;
	}
	private void initBanner(View v) {
		ViewFlow mViewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
		CircleFlowIndicator mFlowIndicator = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);
		mViewFlow.setAdapter(new ImagePagerAdapter(this.getActivity(), Data.user().getBanners()).setInfiniteLoop(true));
		// The side buffer equals the banner count, and the adapter loops without end.
		mViewFlow.setmSideBuffer(Data.user().getBanners().size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(4500);
		// Start far into the infinite loop so the banner can scroll both ways
		mViewFlow.setSelection(Data.user().getBanners().size() * 1000);
		mViewFlow.startAutoFlowTimer();
	}
	private void initList(View view) {
		listP = (RelativeLayout)view.findViewById(R.id.listP);
		listView = (ListView)view.findViewById(R.id.list);
		listView.setFocusable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click goes by the checked tab, and position is used directly as the adapter
				// index.
				if(radioGroup.getCheckedRadioButtonId() == R.id.field) {
					JxData data = (JxData)fieldAdpter.getItem(position);
					Intent intent = new Intent();
					Bundle bt = new Bundle();
					bt.putParcelable("data", data); 
					intent.putExtra("bt", bt);
					intent.setClass(HomeFragment.this.getActivity(), FieldInfoActivity.class);
					HomeFragment.this.startActivity(intent);
				} else if(radioGroup.getCheckedRadioButtonId() == R.id.trainer) {
					// Trainer rows are also passed on as JxData, in the same "bt"/"data" bundle
					// shape, but to TrainerInfoActivity.
					JxData data = (JxData)trainerAdpter.getItem(position);
					Intent intent = new Intent();
					Bundle bt = new Bundle();
					bt.putParcelable("data", data); 
					intent.putExtra("bt", bt);
					intent.setClass(HomeFragment.this.getActivity(), TrainerInfoActivity.class);
					HomeFragment.this.startActivity(intent);
				}
			}
		});
		final ImageView tab1 = (ImageView)view.findViewById(R.id.tab1);
		final ImageView tab2 = (ImageView)view.findViewById(R.id.tab2);
		radioGroup = (RadioGroup)view.findViewById(R.id.radiogroup);
		// The listener only fires on later changes, so the adapter for the tab checked in the
		// layout is attached here by hand.
		pairAdpter(radioGroup.getCheckedRadioButtonId());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pairAdpter(checkedId);
				showMore(checkedId);
				
				// tab1's indicator shows for the field tab, and tab2's for any other checked id.
				tab1.setVisibility(checkedId == R.id.field ? View.VISIBLE : View.INVISIBLE);
				tab2.setVisibility(checkedId != R.id.field ? View.VISIBLE : View.INVISIBLE);
			}
			
		});
		more = (Button)view.findViewById(R.id.more);
		more.setOnClickListener(this);
		// The initial visibility of "more" comes from the initial tab; later changes come from the
		// checked-change listener and updateData.
		showMore(radioGroup.getCheckedRadioButtonId());
		// The overlay starts only when the cached field list is empty; the trainer list is not
		// checked.
		if(Data.user().getFields().size() == 0) {
			Loading.start(this.getActivity(), listP);
		}
	}
	private void initBnts(View view) {
		LinearLayout xctc = (LinearLayout)view.findViewById(R.id.xctc);
		xctc.setOnClickListener(this);
		LinearLayout xclc = (LinearLayout)view.findViewById(R.id.xclc);
		xclc.setOnClickListener(this);
		LinearLayout bmzx = (LinearLayout)view.findViewById(R.id.bmzx);
		bmzx.setOnClickListener(this);
		LinearLayout ddcn = (LinearLayout)view.findViewById(R.id.ddcn);
		ddcn.setOnClickListener(this);
		Button map = (Button)view.findViewById(R.id.map);
		map.setOnClickListener(this);
	}
	/**
	 * Ids other than field and trainer leave the current adapter in place.
	 */
	private void pairAdpter(int id) {
		if(id == R.id.field) {
			listView.setAdapter(fieldAdpter);
		} else if(id == R.id.trainer) {
			listView.setAdapter(trainerAdpter);
		}
	}
	public void updateData() {
		// Both adapters get fresh lists, but only the visible one is notified; the other is
		// attached again with setAdapter when its tab is chosen.
		int id = radioGroup.getCheckedRadioButtonId();
		fieldAdpter.setJxDatas(Data.user().getFields());
		trainerAdpter.setTrainerDatas(Data.user().getTrainers());
		if(id == R.id.field) {
			fieldAdpter.notifyDataSetChanged();
		} else if(id == R.id.trainer) {
			trainerAdpter.notifyDataSetChanged();
		}
		showMore(id);
	}
	private void showMore(int id) {
		// Calls for an id that is not the checked one do nothing.
		if(radioGroup.getCheckedRadioButtonId() == id) {
			if(id == R.id.field) {
				// INVISIBLE rather than GONE keeps the button's layout space.
				if(fieldAdpter.getCount() > 0) more.setVisibility(View.VISIBLE); 
				else more.setVisibility(View.INVISIBLE);
			} else if(id == R.id.trainer) {
				if(trainerAdpter.getCount() > 0) more.setVisibility(View.VISIBLE);
				else more.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Data is refilled on showing only when both lists are empty, so an empty trainer list
		// alone does not trigger it.
		if(!hidden && fieldAdpter.getCount() == 0 && trainerAdpter.getCount() == 0) {
			updateData();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.more:
			// With neither tab checked, "more" does nothing.
			if(radioGroup.getCheckedRadioButtonId() == R.id.field) {
				((MainActivity)this.getActivity()).toWhitch("field");
			} else if(radioGroup.getCheckedRadioButtonId() == R.id.trainer) {
				((MainActivity)this.getActivity()).toWhitch("trainer");
			}
			break;
		case R.id.xctc:
			// Three tiles open WebActivity with a URL from Constant and a title extra; signup and
			// map open their activities with no extras.
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", Constant.url_product);
			intent.putExtra("title", "学车套餐");
			this.startActivity(intent);
			break;
		case R.id.xclc:
			Intent flowIntent = new Intent(getActivity(), WebActivity.class);
			flowIntent.putExtra("url", Constant.url_flow);
			flowIntent.putExtra("title", "学车流程");
			this.startActivity(flowIntent);
			break;
		case R.id.bmzx:
			Intent signupIntent = new Intent();
			signupIntent.setClass(HomeFragment.this.getActivity(), SignupActivity.class);
			this.startActivity(signupIntent);
			break;
		case R.id.ddcn:
			Intent promiseIntent = new Intent(getActivity(), WebActivity.class);
			promiseIntent.putExtra("url", Constant.url_promise);
			promiseIntent.putExtra("title", "学车承诺");
			this.startActivity(promiseIntent);
			break;
		case R.id.map:
			Intent mapIntent = new Intent();
			mapIntent.setClass(HomeFragment.this.getActivity(), MapActivity.class);
			this.startActivity(mapIntent);
			break;
		}
	}
}
