/*
 * Static helpers for common UI chores: toasts with a custom background, compound drawables on
 * TextViews, a blocking wait dialog, and a centred no-data message. addNoDataAtCenter marks its
 * TextView with NODATA_TAG so that removeNoData can find it and remove it later.
 */
package com.misanix.dingding.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.dingding.R;
import com.misanix.dingding.utils.Common;

/**
 * UI操作相关工具
 */
public class ViewUtils{

    /**
     * Tag placed on every no-data TextView; removeNoData looks views up by this value.
     */
    public static final String NODATA_TAG="98765";

    public static void showToast(Context context,String txt){
        // Longer texts stay on screen longer: a 16-character text gets LENGTH_LONG, while a
        // 15-character one gets LENGTH_SHORT.
        Toast t = Toast.makeText(context, txt, txt.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        t.getView().setBackgroundResource(R.drawable.shape_colorbnt);
        t.show();
    }

    /**
     * Same as the String version, with the text taken from a string resource.
     */
    public static void showToast(Context context,int resId){
        String txt = context.getResources().getString(resId);
        Toast t=Toast.makeText(context, txt, txt.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        t.getView().setBackgroundResource(R.drawable.shape_colorbnt);
        t.show();
    }

    /**
     * 文字左边加图标
     * @param context
     * @param v
     * @param id
     */
    public static void tvLeftImg(Context context,TextView v,int id){
        Drawable drawable = context.getResources().getDrawable(id);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        v.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 文字上下加框
     * @param context
     */
    public static void tvTopBomLine(Context context,TextView v,int id,int width){
        Drawable drawable = context.getResources().getDrawable(id);
        // The same drawable is drawn above and below the text, with the given width in pixels and
        // its own minimum height.
        drawable.setBounds(0,0,width,drawable.getMinimumHeight());
        v.setCompoundDrawables(null, drawable, null, drawable);
    }

    /**
     * 设置文字右边图片
     * @param context
     * @param v
     * @param id
     */
    public static void tvRightImg(Context context,TextView v,int id){
        Drawable drawable;
        // An id of 0 clears the right-hand drawable instead of loading a resource.
        if(id==0){
            drawable=null;
        }else{
            drawable = context.getResources().getDrawable(id);
        }
        if(drawable!=null)
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        v.setCompoundDrawables(null,null,drawable,null);
    }

    /**
     * 文字设置右边图片，并设置padding
     * @param context
     * @param v
     * @param id
     * @param padding
     */
    public static void tvRightImg(Context context,TextView v,int id,int padding){
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        v.setCompoundDrawables(null,null,drawable,null);
        // padding is given in dp and is converted to pixels for the gap between the text and the
        // image.
        v.setCompoundDrawablePadding(Common.Dp2Px(context,padding));
    }

    /**
     * 构建一个等待层
     * @param context
     * @param txt
     * @return
     */
    public static Dialog buildWating(Context context,String txt){
        Dialog waitDialog = new Dialog(context,R.style.transdialog);
        // Neither the back key nor outside taps close the dialog, so the caller must dismiss it.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        View view= View.inflate(context,R.layout.dialog_wating, null);
        waitDialog.setContentView(view);
        // A null txt keeps whatever text the dialog layout defines.
        if(txt!=null){
            TextView tv= (TextView) view.findViewById(R.id.txt);
            tv.setText(txt);
        }
        waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return waitDialog;
    }

    /**
     * 界面添加居中提示无数据
     * @param context
     * @param parent
     * @param txt
     * @return
     */
    public static TextView addNoDataAtCenter(Context context,ViewGroup parent,String txt){
        TextView tv=new TextView(context);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setGravity(Gravity.CENTER);
        // Phone numbers in the message become tappable links.
        tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        tv.setLayoutParams(lp);
        tv.setText(txt);
        tv.setTextSize(18);
        tv.setTextColor(context.getResources().getColor(R.color.color_txt_6));
        tv.setTag(NODATA_TAG);
        // With a parent, the message is centred in it, which takes effect in a RelativeLayout.
        // Without one, the message is wrapped in a padded full-size layout that replaces the whole
        // activity content, so context must then be an Activity.
        if(parent!=null){
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(tv);
        }else{
            LinearLayout v=new LinearLayout(context);
            v.setPadding(15,15,15,15);
            v.setBackgroundColor(context.getResources().getColor(R.color.color_bg));
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            v.setGravity(Gravity.CENTER);
            Activity ac= (Activity) context;
            v.addView(tv);
            ac.setContentView(v);
        }
        return tv;
    }

    /**
     * 移除无数据页面的文字提示
     * @param parent
     */
    public static void removeNoData(ViewGroup parent){
        if(parent!=null){
            // The view is found by NODATA_TAG; if no view carries it, nothing happens.
            View child=parent.findViewWithTag(NODATA_TAG);
            if(child!=null)
                parent.removeView(child);
        }
    }

    public static void showAllreadyStudent(Context context){

    }
}
