/*
 * Shows a fixed, centered list of service promises in code-built views, under a title bar with a
 * back button.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.dingding.R;

public class PromiseActivity extends NavBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
        setMyTitle(R.string.main_sel_we);

        // The vertical layout, centered on a light grey background, becomes the whole content view
        // in place of the title-bar layout from the base class.
        LinearLayout linerLayout=new LinearLayout(this);
        linerLayout.setOrientation(LinearLayout.VERTICAL);
        linerLayout.setGravity(Gravity.CENTER);
        linerLayout.setBackgroundColor(0xFFF1F1F1);

        LinearLayout.LayoutParams pram1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pram1.gravity=Gravity.CENTER;
        linerLayout.setLayoutParams(pram1);
        setContentView(linerLayout);

        TextView textView=new TextView(this);

        // Wrap-content sizing, together with the parent's centre gravity, keeps the text block in
        // the middle of the screen.
        LinearLayout.LayoutParams pram=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(pram);
        linerLayout.addView(textView);
        textView.setTextSize(18);
        textView.setTextColor(0xFFFF9500);
        // Blank lines separate the promise lines, shown at 18sp in orange 0xFFFF9500.
        textView.setText("吃拿卡要、三倍返还\n\n粗暴教学、严惩不贷\n\n上车时间、三刻钟起\n\n按分计费、全程透明\n\n单人单车、无需等待\n\n大楚监督、全程无忧\n\n先行赔付、安心学车\n\n大楚报料、杜绝黑幕");
    }
}
