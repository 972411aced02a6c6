/*
 * Shows a three-wheel date picker whose wheel positions are offsets from the values: year index 0
 * is MIN_YEAR, and month and day index 0 is 1. onCreate fills the year and month wheels and
 * selects the given date. updateDays builds the day wheel there and reruns on every year or month
 * change, so the day count follows the month. The sure button converts positions back to numbers
 * for the listener; other clicks just close, except on ly_myinfo_changebirth_child.
 */
package com.misanix.dingding.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.ui.view.wheel.adapters.WheelViewAdapter;
import com.misanix.dingding.ui.view.wheel.views.OnWheelChangedListener;
import com.misanix.dingding.ui.view.wheel.views.WheelView;

import java.util.Calendar;

/**
 * Date picker with year, month and day wheels. The listener gets plain digits; the month is 1-based.
 */
public class CSTDateDialog extends Dialog implements View.OnClickListener {
	/**
	 * Every year position is stored as year minus MIN_YEAR and read back by adding it.
	 */
	private static final int MIN_YEAR = 1940;

	public interface OnDateListener {
		void onClick(String year, String month, String day);
	}

	private final Activity activity;
	/**
	 * The month here is 1-based as the listener reports it; onCreate turns it into the 0-based
	 * wheel index.
	 */
	private final int year, month, day;
	private final OnDateListener listener;
	private WheelView yearWheel, monthWheel, dayWheel;

	public static void show(Activity activity, int year, int month, int day, OnDateListener listener) {
		new CSTDateDialog(activity, year, month, day, listener).show();
	}

	public CSTDateDialog(Activity activity, int year, int month, int day, OnDateListener listener) {
		super(activity, R.style.ShareDialog);
		this.activity = activity;
		this.year = year;
		this.month = month;
		this.day = day;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);

		// The range runs to this year, or to the given year if that is later, so a future starting
		// year still has a row.
		int maxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
		yearWheel = (WheelView) findViewById(R.id.wv_year);
		monthWheel = (WheelView) findViewById(R.id.wv_month);
		dayWheel = (WheelView) findViewById(R.id.wv_day);
		yearWheel.setViewAdapter(new NumberAdapter(activity, MIN_YEAR, maxYear, "年"));
		monthWheel.setViewAdapter(new NumberAdapter(activity, 1, 12, "月"));
		yearWheel.setVisibleItems(5);
		monthWheel.setVisibleItems(5);
		dayWheel.setVisibleItems(5);
		// For example, 1990 selects index 50.
		yearWheel.setCurrentItem(year - MIN_YEAR);
		monthWheel.setCurrentItem(month - 1);
		// updateDays has to run after year and month are set and before the day is selected,
		// because the day wheel has no adapter until then and day 31 needs a 31-day adapter.
		updateDays();
		dayWheel.setCurrentItem(day - 1);

		OnWheelChangedListener l = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only year and month change the number of days, so the day wheel needs no listener.
		yearWheel.addChangingListener(l);
		monthWheel.addChangingListener(l);

		findViewById(R.id.ly_myinfo_changebirth).setOnClickListener(this);
		findViewById(R.id.ly_myinfo_changebirth_child).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
	}

	/** Gives the day wheel as many days as the chosen month has. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are 0-based like the month wheel's index, so it is passed unchanged. For
		// example, indexes 60 and 1 give 1 February 2000, whose maximum is 29. clear() keeps the
		// current time out of the other fields.
		c.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A new adapter is built only when the count changes; moving between two 31-day months
		// keeps the existing one.
		if (dayWheel.getViewAdapter() == null || dayWheel.getViewAdapter().getItemsCount() != days) {
			dayWheel.setViewAdapter(new NumberAdapter(activity, 1, days, "日"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_myinfo_changebirth_child:
			break;
		case R.id.btn_myinfo_sure:
			if (listener != null) {
				// Positions become numbers again: year index plus MIN_YEAR, and month and day
				// index plus 1, all without leading zeros.
				listener.onClick(String.valueOf(MIN_YEAR + yearWheel.getCurrentItem()),
						String.valueOf(monthWheel.getCurrentItem() + 1),
						String.valueOf(dayWheel.getCurrentItem() + 1));
			}
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * Shows the integers from min to max inclusive with a unit suffix; index i shows min + i, so
	 * min 1940 and index 3 give 1943年.
	 */
	private static class NumberAdapter implements WheelViewAdapter {
		private final Context context;
		private final int min, max;
		private final String unit;

		NumberAdapter(Context context, int min, int max, String unit) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// A recycled TextView is restyled in full, because it may have come from another
			// index.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			// 10dp of vertical padding, converted to pixels by screen density.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(0, pad, 0, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(context.getResources().getColor(R.color.color_txt_3));
			tv.setText((min + index) + unit);
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 1 to 12 gives 12 items.
			return max - min + 1;
		}

		/**
		 * The range is fixed at construction, so no observers are kept; updateDays swaps in a new
		 * adapter instead.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
