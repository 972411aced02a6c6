package com.misanix.dingding.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A filter bar (radioButton1..3) over an XListView. Its header shifts row positions by one.
 * Subclasses bind the filter bar in initRadio, supply the adapter and load the data.
 */
public abstract class BaseListFragment extends Fragment implements XListView.IXListViewListener {
	protected BaseAdapter listAdpter;
	private XListView xListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_list, container, false);
		// The layout's mode text is the field one; the school list shows its own. TrainerFragment sets its text in initRadio.
		if (this instanceof JiaxiaoFragment)
			((TextView) view.findViewById(R.id.radioButton3)).setText(R.string.txt_main_jx);
		initRadio(view);

		xListView = (XListView) view.findViewById(R.id.list);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(getTime());
		listAdpter = getListAdpter();
		xListView.setAdapter(listAdpter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});
		return view;
	}

	public abstract void initRadio(View view);

	public abstract BaseAdapter getListAdpter();

	public abstract void onListItemClick(AdapterView<?> parent, View view, int position, long id);

	public ArrayList<? extends JxData> getListDatas() {
		return null;
	}

	public void resetTop() {
		xListView.setSelection(0);
	}

	public void setFlooterEnable(boolean enable) {
		xListView.setPullLoadEnable(enable);
	}

	public void setFlooterTxt(String txt) {
		xListView.setFooterTxt(txt);
	}

	/**
	 * Shows the string resId centred over the list; -1 removes it.
	 */
	public void setNoData(int resId) {
		ViewGroup parent = (ViewGroup) xListView.getParent();
		ViewUtils.removeNoData(parent);
		if (resId != -1) ViewUtils.addNoDataAtCenter(getActivity(), parent, getString(resId));
	}

	public void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
