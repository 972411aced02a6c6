/*
 * Shows a titled block of text built entirely in code: a ScrollView holding a vertical
 * LinearLayout holding one TextView. The title comes from the "name" extra and the body from
 * "about", the keys FieldInfoActivity sends when its about text is expanded.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.utils.Common;

public class IntroduceAcitivy extends NavBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The ScrollView lets text longer than the screen scroll; it takes a single child, so the
        // TextView sits inside the LinearLayout.
        ScrollView sv = new ScrollView(this);
        LinearLayout linerLayout = new LinearLayout(this);
        linerLayout.setOrientation(LinearLayout.VERTICAL);
        linerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sv.addView(linerLayout);
        setContentView(sv);
      
        Intent intent = getIntent();
        String title = intent.getStringExtra("name");
        String about = intent.getStringExtra("about");
       
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams pram = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 10 dp margin on every side, converted to pixels.
        int margin = Common.Dp2Px(this, 10);
        pram.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(pram);
        linerLayout.addView(textView);
        
        setBackVisible(true);
        setMyTitle(title);
        textView.setText(about);
        textView.setTextColor(getResources().getColor(R.color.color_txt_3));
        textView.setAutoLinkMask(Linkify.ALL);
	}
}
