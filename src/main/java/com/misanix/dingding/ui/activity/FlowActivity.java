/*
 * Static screen: shows the back button, sets the title from main_sel_liuc and inflates
 * activity_flow, with no further logic.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;

import com.misanix.dingding.R;

public class FlowActivity extends NavBarActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
        setMyTitle(R.string.main_sel_liuc);
        setContentView(R.layout.activity_flow);
    }
}
