/*
 * Result screen after a payment with two buttons, both of which finish this screen. When the
 * "from" extra equals "chongzhi", the texts switch to a payment-done message. In that case the
 * first button is relabelled and opens MyTrainerActivity instead of the home tab. The second
 * button always opens MainActivity with "ui" set to "user".
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misanix.dingding.R;

public class PayResultActivity extends NavBarActivity implements View.OnClickListener{
	
	/**
	 * Set only in onCreate from the "from" extra, and read by onClick to choose where backHome
	 * goes.
	 */
	private boolean isChongzhi=false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresult);
        
        Button backHome=(Button)findViewById(R.id.backHome);
        Button backUser=(Button)findViewById(R.id.backUser);
        TextView heading=(TextView)findViewById(R.id.titless);
        TextView content=(TextView)findViewById(R.id.content1);
        backHome.setOnClickListener(this);
        backUser.setOnClickListener(this);
        
        String from=this.getIntent().getStringExtra("from");
        
        // The null check comes first because the extra may be absent.
        if(from!=null && from.equals("chongzhi")){
        	isChongzhi=true;
        	
        	heading.setText("您已缴费成功");
            content.setText("您可以在个人中心看到您的剩余学车时间，并且您可以预约教练开始学车！");
            
            backHome.setText("预约教练");
        }
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backHome:
			// In the default case, MainActivity opens with "ui" set to "home".
			if(!isChongzhi){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("ui", "home");
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this, MyTrainerActivity.class);
				startActivity(intent);
				finish();
				
			}
			break;
		case R.id.backUser:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("ui", "user");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
	}

}
