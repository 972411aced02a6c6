/*
 * Builds a one-shot chooser dialog: the static show constructs and shows it, and onCreate fills
 * the title and list from the constructor's values. A row tap dismisses the dialog, then passes
 * the row's string and position to the listener. A touch outside, or a click on
 * ly_myinfo_changebirth, closes it without calling the listener.
 */
package com.misanix.dingding.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;

import java.util.ArrayList;

/**
 * A titled list; tapping a row reports its text and index and closes the dialog.
 */
public class CSTChooserDialog extends Dialog implements View.OnClickListener {

	public interface OnChooserListener {
		void onClick(String select, int index);
	}

	private final Activity activity;
	private final String title;
	private final ArrayList<String> items;
	private final OnChooserListener listener;

	public static void show(Activity activity, String title, ArrayList<String> items, OnChooserListener listener) {
		new CSTChooserDialog(activity, title, items, listener).show();
	}

	public CSTChooserDialog(Activity activity, String title, ArrayList<String> items, OnChooserListener listener) {
		super(activity, R.style.ShareDialog);
		this.activity = activity;
		this.title = title;
		this.items = items;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chooser);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.tv_share_title)).setText(title);
		ListView list = (ListView) findViewById(R.id.lv_chooser);
		// ArrayAdapter uses the caller's list directly, so the position in the click handler
		// indexes the same list that items.get reads, as long as the caller leaves it unchanged.
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.spiner_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// A null listener is allowed; the tap then only closes the dialog.
				if (listener != null) {
					listener.onClick(items.get(position), position);
				}
			}
		});
		findViewById(R.id.ly_myinfo_changebirth).setOnClickListener(this);
		findViewById(R.id.ly_myinfo_changebirth_child).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two views get this handler, so a click on ly_myinfo_changebirth dismisses and one
		// on ly_myinfo_changebirth_child does nothing.
		if (v.getId() != R.id.ly_myinfo_changebirth_child) {
			dismiss();
		}
	}
}
