/*
 * Lists products, one per row, showing a number taken by row position from Constant.NUM_CHINA, a
 * title, a struck-through old price, the current price, an optional badge and an about text.
 * getView inflates a row once, stores its views and text templates in a holder, and setData
 * formats each template with the row's values.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.entity.ProductData;
import com.misanix.dingding.utils.StringUtil;

import java.util.ArrayList;

/**
 * Binds one product per row. Each text view's text from the layout is kept as a format template,
 * which each bind fills with the row's values.
 */
public class ProductListAdpter extends BaseAdapter {
	private LayoutInflater factory;
	private Context context;
	private ArrayList<ProductData> arrayList;

	public ProductListAdpter(Context context, ArrayList<ProductData> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		factory = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductData data = arrayList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = factory.inflate(R.layout.item_products, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.ctitle = (TextView) convertView.findViewById(R.id.ctitle);
			holder.old = (TextView) convertView.findViewById(R.id.old);
			// The layout texts are read right after inflation, before setData overwrites them.
			// Recycled rows therefore still format from the original template, not from the
			// previous row's text.
			holder.titleTxt = holder.title.getText().toString();
			holder.ctitleTxt = holder.ctitle.getText().toString();
			holder.oldTxt = holder.old.getText().toString();
			// Anti-alias is set along with strike-through because setFlags replaces every existing
			// paint flag.
			holder.old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.now = (TextView) convertView.findViewById(R.id.now);
			holder.nowTxt = holder.now.getText().toString();
			holder.best = (TextView) convertView.findViewById(R.id.best);
			holder.about = (TextView) convertView.findViewById(R.id.about);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		setData(holder,data,position);
		return convertView;
	}

	public void setData(ViewHolder holder, ProductData data, int position) {
		if (data != null) {
			// The row position indexes Constant.NUM_CHINA directly, so that array needs at least
			// as many entries as there are products.
			String str = String.format(holder.titleTxt, Constant.NUM_CHINA[position]);
			holder.title.setText(str);
			str = String.format(holder.ctitleTxt, data.getTitle());
			holder.ctitle.setText(str);
			str = String.format(holder.oldTxt, StringUtil.floatStr(data.getOldPrice()));
			holder.old.setText(str);
			str = String.format(holder.nowTxt, StringUtil.floatStr(data.getPrice()));
			holder.now.setText(str);
			// GONE rather than INVISIBLE, so a row without the welc flag gives up the badge's
			// space.
			if(data.isWelc())
				holder.best.setVisibility(View.VISIBLE);
			else
				holder.best.setVisibility(View.GONE);
			holder.about.setText(data.getAbout());
		}
	}
	
	class ViewHolder {
		TextView title,ctitle,old,now,about,best;
		String titleTxt,ctitleTxt,oldTxt,nowTxt;
	}
}
