/*
 * Pops up a comment box anchored to the bottom of an activity and passes the entered text to a
 * listener once it reaches a minimum length. show() inflates the layout, wires the send button,
 * styles and displays the PopupWindow, and finally toggles the soft keyboard so typing can start
 * at once.
 */
package com.misanix.dingding.ui.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.misanix.dingding.R;
import com.misanix.dingding.ui.view.ViewUtils;

public class CSTCommentDialog {
	
	public static void show(final Activity activity, final int minTextSize,final OnCommentListener listener){
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_comment, null);
        Button bt = (Button)view.findViewById(R.id.dianpin);
        final EditText edit = (EditText)view.findViewById(R.id.edit);
        // Full width, content height, and focusable from construction so the EditText can take
        // keyboard input.
        final PopupWindow popWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        bt.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
				String str = edit.getText().toString();
				// Counts chars: with minTextSize 5, "abcd" (length 4) shows a toast and keeps the
				// popup open, while "abcde" dismisses it and reaches the listener.
				if(minTextSize > str.length()){
					ViewUtils.showToast(activity,"请最少评论"+minTextSize+"个字哦！");
				} else{
					popWindow.dismiss();
					listener.onComment(str);
				}
        	}
	    });
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0);
        popWindow.setBackgroundDrawable(dw);
        // Resize mode lets the popup move above the keyboard instead of being covered by it.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchors to the first child of the content frame, so the activity must already have set
        // its content view.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View vg = root.getChildAt(0);
        popWindow.showAtLocation(vg, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
            }
        });
        popWindow.setTouchInterceptor(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        InputMethodManager m=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public interface OnCommentListener{
        public void onComment(String s);
    }
}
