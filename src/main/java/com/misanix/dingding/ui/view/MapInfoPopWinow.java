/*
 * Shows an info card for a map item: address, image, name, star texts, a formatted renqi line and,
 * for TrainerInfoData, the banxing text. Each constructor stores context, data and the from
 * string, then calls init to inflate and configure the window and update to fill it. update can be
 * called again later to show other data in the same window. A tap on the call button starts
 * SignupActivity, and a tap on the card opens a detail screen chosen by from. isCanDismiss decides
 * whether outside taps close the card and whether the button and the card tap are active.
 */
package com.misanix.dingding.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.activity.FieldInfoActivity;
import com.misanix.dingding.ui.activity.JxInfoActivity;
import com.misanix.dingding.ui.activity.SignupActivity;
import com.misanix.dingding.ui.activity.TrainerInfoActivity;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MapInfoPopWinow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private JxInfoData data;
    private String from;
    /**
     * Fixed at construction; true unless the four-argument constructor passes false.
     */
    boolean isCanDismiss=true;

    public MapInfoPopWinow(Context context, JxInfoData data, String from) {
        super(context);
        this.context = context;
        this.data = data;
        this.from = from;
        // init must run before update, because update finds its views in the content view that
        // init sets.
        init(true);
        update(data, from);
    }

    public MapInfoPopWinow(Context context, JxInfoData data, String from,boolean isCanDismiss) {
        super(context);
        this.context = context;
        this.data = data;
        this.from = from;
        this.isCanDismiss=isCanDismiss;
        init(isCanDismiss);
        update(data, from);
    }

    public void init(boolean isCanDismiss) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwin_mapinfo, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isCanDismiss)
            this.setOutsideTouchable(true);
        // Not focusable, so the popup does not take key focus from the activity beneath it.
        this.setFocusable(false);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    public void update(JxInfoData data, String from) {
        this.data = data;
        this.from = from;
        View view = getContentView();
        TextView address = (TextView) view.findViewById(R.id.address);
        address.setText(data.getAddress());
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // A new options object is built on every update; it sets separate images for loading, an
        // empty URL and a failed load.
        ImageLoader.getInstance().displayImage(data.getImageUrl(), img, new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.arrow_down)
                .showImageForEmptyUri(R.mipmap.arrow_up).showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build(), null);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(data.getName());
        LinearLayout bar = (LinearLayout) view.findViewById(R.id.rate);
        // Each child of the rate bar shows one entry of getStars(). For example, with five
        // children and three stars, children 0 to 2 show text and children 3 and 4 are INVISIBLE,
        // so they keep their space.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView textview = (TextView) bar.getChildAt(i);
            if (i < data.getStars().length) {
                textview.setVisibility(View.VISIBLE);
                textview.setText(data.getStars()[i]);
            } else {
                textview.setVisibility(View.INVISIBLE);
            }
        }
        TextView renqi = (TextView) view.findViewById(R.id.renqi);
        // The popularity count fills txt_jx_renqitxt. The result goes to Common.setSpecTxt with
        // the markers "有" and "人" and an orange colour.
        String str = context.getResources().getString(R.string.txt_jx_renqitxt);
        str = String.format(str, data.getRenqi());
        Common.setSpecTxt(renqi, str, "有", "人", 0xFFFF9500);
        Button bt = (Button) view.findViewById(R.id.call);
        bt.setOnClickListener(this);
        LinearLayout contents = (LinearLayout) view.findViewById(R.id.contens);
        // When the card cannot be dismissed, the call button is hidden although its listener is
        // still set, and the card area gets no click listener, so it opens no detail screen.
        if (!isCanDismiss){
            bt.setVisibility(View.INVISIBLE);
        }
        else
            contents.setOnClickListener(this);
        TextView banxing = (TextView) view.findViewById(R.id.banxing);
        // Only TrainerInfoData carries banxing; any other data type hides the label but keeps its
        // space.
        if (data instanceof TrainerInfoData) {
            banxing.setVisibility(View.VISIBLE);
            banxing.setText(((TrainerInfoData) data).getBanxing());
        } else {
            banxing.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                // A status above STATUS_NONE makes the tap show only a toast and open no screen.
                if (Data.user().getStatus() > UserData.STATUS_NONE) {
                    // 已经报过名了
                    ViewUtils.showToast(context, "已经报过名了!");
                } else {
                    Intent intent = new Intent();
                    // from is mapped to a number: "field" gives 1, "trainer" gives 2, and anything
                    // else, such as "jiaxiao", gives 0.
                    intent.putExtra("from", "field".equals(from)? 1: "trainer".equals(from)? 2: 0);
                    intent.putExtra("fromId", data.getId());
                    if (data instanceof TrainerInfoData) {
                        intent.putExtra("banxing", ((TrainerInfoData) data).getBanxing());
                    }
                    intent.setClass(context, SignupActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.contens:
                // The detail screen follows from: "jiaxiao" opens JxInfoActivity, "field" opens
                // FieldInfoActivity, and any other value opens TrainerInfoActivity. Each screen
                // gets the data as a Parcelable under "data" inside a Bundle stored as the "bt"
                // extra.
                if (from.equals("jiaxiao")) {
                    Intent intent = new Intent();
                    Bundle bt = new Bundle();
                    bt.putParcelable("data", data);
                    intent.putExtra("bt", bt);
                    intent.setClass(context, JxInfoActivity.class);
                    context.startActivity(intent);
                } else if (from.equals("field")) {
                    Intent intent = new Intent();
                    Bundle bt = new Bundle();
                    bt.putParcelable("data", data);
                    intent.putExtra("bt", bt);
                    intent.setClass(context, FieldInfoActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    Bundle bt = new Bundle();
                    bt.putParcelable("data", data);
                    intent.putExtra("bt", bt);
                    intent.setClass(context, TrainerInfoActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

}
