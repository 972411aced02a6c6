/*
 * A focusable popup around a ListView. Callers set the adapter, then refreshData loads rows and
 * resizes the popup. A row click dismisses the popup and forwards the position to the item
 * listener. refreshData does nothing until setAdatper has given it an adapter.
 */
package com.misanix.dingding.ui.view.spinnerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misanix.dingding.R;

import java.util.List;

/**
 * Drop-down list popup. maxHeightDp caps the list height; -1 lets it wrap all rows.
 * A row click dismisses the popup and reports the row.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private final Context context;
	private final int maxHeightDp;
	private final ListView listView;
	private AbstractSpinerAdapter<String> adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

	public SpinerPopWindow(Context context, int maxHeightDp) {
		super(LayoutInflater.from(context).inflate(R.layout.spiner_window, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.maxHeightDp = maxHeightDp;
		listView = (ListView) getContentView().findViewById(R.id.spiner_list);
		listView.setOnItemClickListener(this);
		setOutsideTouchable(true);
		// The transparent background goes with setOutsideTouchable, so that a touch outside can
		// close the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setAdatper(AbstractSpinerAdapter<String> adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void refreshData(List<String> list, int selIndex) {
		if (adapter == null) return;
		adapter.refreshData(list, selIndex);
		// Any value of zero or less means no cap, not only -1.
		if (maxHeightDp <= 0) {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			return;
		}
		int max = (int) (maxHeightDp * context.getResources().getDisplayMetrics().density);
		int total = 0;
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Rows are measured until the running sum passes max, and then measuring stops. For
		// example, 200dp at density 2 is 400px; rows of 48px plus a 1px divider reach 392 after
		// eight rows and 441 after nine, so the height is capped at 400.
		for (int i = 0; i < adapter.getCount() && total <= max; i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(unspecified, unspecified);
			total += row.getMeasuredHeight() + listView.getDividerHeight();
		}
		// If every row fits within max, the popup wraps them instead of taking the full cap.
		setHeight(total > max ? max : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is dismissed before the listener runs, so the listener sees it closed.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(position);
		}
	}
}
