/*
 * Shows a standalone map. A single ListMapFragment tagged "map" starts with "field" as its source,
 * centred on the user. The radio group switches the source between "field" and "trainer", shows
 * the matching tab indicator and hides the other, and resetData then reloads the map.
 */
package com.misanix.dingding.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.misanix.dingding.R;
import com.misanix.dingding.ui.fragment.ListMapFragment;

public class MapActivity extends NavBarActivity{
	ListMapFragment mapFragment;
	ImageView tab1;
	ImageView tab2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setBackVisible(true);
		setMyTitle(R.string.main_sel_map);
		tab1 = (ImageView) findViewById(R.id.tab1);
		tab2 = (ImageView) findViewById(R.id.tab2);
		mapFragment = ListMapFragment.create();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(R.id.map_content, mapFragment, "map").commit();
		mapFragment.setFrom("field", null);
		mapFragment.setMeCenter(true);
		
		RadioGroup radio = (RadioGroup) findViewById(R.id.radiogroup);
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.field){
					mapFragment.setFrom("field", null);
					tab1.setVisibility(View.VISIBLE);
					tab2.setVisibility(View.INVISIBLE);
				}else if(checkedId == R.id.trainer){
					mapFragment.setFrom("trainer", null);
					tab1.setVisibility(View.INVISIBLE);
					tab2.setVisibility(View.VISIBLE);
				}
				// resetData runs for every checked id, including ids that neither branch handles.
				mapFragment.resetData();
			}
		});
	}
	
}
