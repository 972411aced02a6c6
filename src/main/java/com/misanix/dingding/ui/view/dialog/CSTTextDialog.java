/*
 * Shows a modal text dialog with a title, a message and confirm and cancel buttons, and reports
 * the choice through its own listener interfaces. The static show() overloads build and display
 * it. Labels passed to setOkTxt() are read only in onCreate(), so they must be set before the
 * first show(). onCreate() inflates the layout and adds the message as a TextView built in code,
 * and onClick() routes every registered view through one switch.
 */
package com.misanix.dingding.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.utils.Common;

public class CSTTextDialog extends Dialog implements View.OnClickListener{

	private String title;
	private String contentTxt,okTxt,cancelTxt;
	/**
	 * Used to build the message TextView and to convert the dp padding in onCreate().
	 */
	private Context context;

	private OnOkListener listener;

	/**
	 * Typed as the nested OnCancelListener below, which hides the one Dialog inherits from
	 * DialogInterface.
	 */
	private OnCancelListener cancelListener;

	public static void show(Context context, String title,String contentTxt, OnOkListener listener){
		CSTTextDialog dig = new CSTTextDialog(context, title,contentTxt, listener,null);
		dig.show();
	}

	public static void show(Context context,String title,String contentTxt, String okTxt, String canceltxt, OnOkListener listener,OnCancelListener cancelListener){
		CSTTextDialog dig = new CSTTextDialog(context,title, contentTxt, listener,cancelListener);
		dig.setOkTxt(okTxt,canceltxt);
		dig.show();
	}

	public static void show(Context context, int title, String content, OnOkListener listener){
		CSTTextDialog dig = new CSTTextDialog(context,title,content, listener);
		dig.show();
	}

    public CSTTextDialog(Context context, String title,String contentTxt, OnOkListener listener,OnCancelListener cancelListener) {
		super(context,R.style.ShareDialog);
		this.context = context;
		this.title = title;
		this.contentTxt = contentTxt;
		this.listener = listener;
		this.cancelListener = cancelListener;
	}

	/**
	 * Resolves the title string resource before delegating, so the id must exist or getString
	 * throws.
	 */
	public CSTTextDialog(Context context, int title,String content, OnOkListener listener){
		this(context, context.getResources().getString(title),content,listener, null);
	}

	public void setOkTxt(String txt,String cancel){
		this.okTxt = txt;
		this.cancelTxt = cancel;
	}

	public interface OnOkListener{
		void onOkClick();
	}

	public interface OnCancelListener{
		void onCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cst);

		TextView textTitle = (TextView)findViewById(R.id.tv_share_title);
		textTitle.setText(title);

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ccontent);
		TextView content = new TextView(context);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.setTextColor(Color.BLACK);
		content.setTextSize(15);
		// 15 dp converted to pixels for the current screen density and applied to all four sides.
		int pad = Common.Dp2Px(context,15);
		content.setPadding(pad,pad,pad,pad);
		content.setText(contentTxt);
		layout.addView(content);

		View vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
		View vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
		TextView btnSure = (TextView)findViewById(R.id.btn_myinfo_sure);
		TextView btnCancel = (TextView)findViewById(R.id.btn_myinfo_cancel);
		// A null label keeps whatever text the layout defines.
		if(okTxt != null){
			btnSure.setText(okTxt);
		}
		if(cancelTxt != null){
			btnCancel.setText(cancelTxt);
		}

		vChangeBirth.setOnClickListener(this);
		vChangeBirthChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clicks on the inner panel stop here, so they do not fall through to default and
			// close the dialog.
			case R.id.ly_myinfo_changebirth_child:
				break;
			case R.id.btn_myinfo_sure:
				// With no ok listener the dialog stays open when confirm is tapped.
				if (listener != null) {
					listener.onOkClick();
					dismiss();
				}
				break;
			case R.id.btn_myinfo_cancel:
				if(cancelListener != null){
					cancelListener.onCancel();
					dismiss();
				} else {
					dismiss();
				}
				break;
			// The outer layer lands here, so tapping outside the inner panel closes the dialog
			// without calling either listener.
			default:
				dismiss();
				break;
		}
	}
}
