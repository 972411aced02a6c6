/*
 * Holds the current list and the selected index, and renders each item as a spiner_item TextView
 * showing String.valueOf of the item. Subclasses fix T. refreshData replaces both values and
 * notifies the list so that its ListView redraws. getItemId is simply the position.
 * IOnItemSelectListener carries a clicked position back to whoever shows the list.
 */
package com.misanix.dingding.ui.view.spinnerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter of the drop-down lists: one text row per item, the selected row highlighted.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/** selIndex is the highlighted row; a value out of range highlights none. */
	public void refreshData(List<T> objects, int selIndex) {
		// A null list becomes an empty one so getCount cannot fail; a non-null list is used
		// directly, not copied.
		mObjects = objects == null ? new ArrayList<T>() : objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the cast relies on spiner_item's root being a
		// TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.spiner_item, parent, false));
		tv.setText(String.valueOf(mObjects.get(position)));
		// The color is set on every bind, so a recycled row that was highlighted is reset for
		// other positions.
		tv.setTextColor(mContext.getResources().getColor(position == mSelectItem ? R.color.color_bnt : R.color.color_txt_3));
		return tv;
	}
}
