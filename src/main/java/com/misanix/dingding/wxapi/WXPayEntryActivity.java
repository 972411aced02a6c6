/*
 * Receives WeChat SDK callbacks by passing each incoming intent to an IWXAPI instance, which calls
 * back onReq or onResp on this activity. On a successful pay response it calls relogin on the
 * user, sets the user status from the stored WeChat pay type, opens PayResultActivity and
 * finishes. A failed pay response shows a toast and finishes. Requests and responses of other
 * types are ignored.
 */
package com.misanix.dingding.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.activity.PayResultActivity;
import com.misanix.dingding.ui.view.ViewUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api must exist before any intent is handled, because onNewIntent reuses it.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(),this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls return this one instead of the
		// launching intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
		
	}
	@Override
	public void onResp(BaseResp resp) {
		
		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				Data.user().relogin();
				// PAYTYPE_DINJIN maps to STATUS_DINJIN, and PAYTYPE_ALL or PAYTYPE_LEFT map to
				// STATUS_STUDENT.
				if(Data.user().getWxPayType() == OrderData.PAYTYPE_DINJIN){
					Data.user().setStatus(UserData.STATUS_DINJIN);
					Intent intent = new Intent(this,
							PayResultActivity.class);
					startActivity(intent);
					finish();
				}
				else if(Data.user().getWxPayType() == OrderData.PAYTYPE_ALL || Data.user().getWxPayType() == OrderData.PAYTYPE_LEFT){
					Data.user().setStatus(UserData.STATUS_STUDENT);
					Intent intent = new Intent(this,
							PayResultActivity.class);
					startActivity(intent);
					finish();
				}	
				else if(Data.user().getWxPayType() == 100){
					Intent intent = new Intent(this,
							PayResultActivity.class);
					intent.putExtra("from", "chongzhi");
					startActivity(intent);
					finish();
				}
			} else {
				ViewUtils.showToast(WXPayEntryActivity.this, "支付失败!");
				finish();
			}
		}
	}
}
