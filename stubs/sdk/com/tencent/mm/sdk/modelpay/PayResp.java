// Stand-in for the WeChat SDK: a payment answer (type 5); only a test builds one.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	@Override
	public int getType() { return 5; }
}
