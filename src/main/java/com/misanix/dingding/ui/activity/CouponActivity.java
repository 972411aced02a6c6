/*
 * Shows the current user's coupons, with a link that opens the usage help page in WebActivity.
 * With no coupons, a centered no-data message appears and no adapter is attached. Otherwise
 * CouponAdpter reads Data.user().getCoupons() on every call and draws each row through a
 * ViewHolder kept in the row's tag.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.CouponData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.StringUtil;

public class CouponActivity extends NavBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_mycoupon);
		setContentView(R.layout.activity_mycoupon);
		
		TextView tv=(TextView)this.findViewById(R.id.usehelp);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebActivity receives the page address in the url extra and the heading in the
				// title extra.
				Intent intent=new Intent(CouponActivity.this,WebActivity.class);
				intent.putExtra("url", Constant.url_couponHelp);
				intent.putExtra("title", "使用说明");
				startActivity(intent);
			}
		});
		
		if(Data.user().getCoupons().size()==0)
			ViewUtils.addNoDataAtCenter(this, null, "您还没有任何优惠券~");
		else{
			ListView lst=(ListView)this.findViewById(R.id.list);
			lst.setAdapter(new CouponAdpter());
		}
	}
	
	public class CouponAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return Data.user().getCoupons()==null?0:Data.user().getCoupons().size();
		}
		
		@Override
		public Object getItem(int position) {
			return Data.user().getCoupons().get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row is inflated and its four TextViews looked up only for a new view; a recycled
			// convertView already carries its ViewHolder in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_couponlist,null);
				vh=new ViewHolder();
				vh.title=(TextView)convertView.findViewById(R.id.title);
				vh.jianjie=(TextView)convertView.findViewById(R.id.jianjie);
				vh.condi=(TextView)convertView.findViewById(R.id.condi);
				vh.money=(TextView)convertView.findViewById(R.id.money);
				convertView.setTag(vh);
			}
			CouponData data = Data.user().getCoupons().get(position);
			vh = (ViewHolder) convertView.getTag();
			vh.title.setText(data.getTitle());
			// Visibility is set in both branches because a recycled row may still hold the state
			// of the coupon it showed before.
			if(data.isJianjie())vh.jianjie.setVisibility(View.VISIBLE);
			else vh.jianjie.setVisibility(View.GONE);
			vh.condi.setText(data.getCondiAndTime());
			vh.jianjie.setText(data.getJianjie());
			// The price is formatted by StringUtil.floatStr and prefixed with the yuan sign.
			vh.money.setText("￥"+StringUtil.floatStr(data.getPrice()));
			return convertView;
		}
	}
	
	public static class ViewHolder {
		public TextView title, jianjie, condi, money;
	}
}
