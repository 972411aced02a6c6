/*
 * Shows and hides busy indicators in two ways, each a start and finish pair tied together by the
 * id R.id.loading. One pair adds a full-screen overlay to an Activity's content. The other adds a
 * small spinner into a given ViewGroup.
 */
package com.misanix.dingding.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.misanix.dingding.R;
import com.misanix.dingding.utils.Common;

public class Loading {

    public static void start(final Context context){
        // The context must be an Activity; any other Context makes this cast throw.
        Activity activity = ((Activity) context);
        // The lookup by R.id.loading lets repeated calls reuse an existing overlay instead of
        // stacking a new one.
        View v=activity.findViewById(R.id.loading);
        if(v==null){
            v= View.inflate(activity, R.layout.loading, null);
            // Swallow clicks so the content underneath stays untouchable
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            LinearLayout.LayoutParams lb=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(v, lb);
        }
    }

    public static void finish(Context context){
        View v=((Activity)context).findViewById(R.id.loading);
        if(v!=null){
            ViewGroup vg=(ViewGroup) v.getParent();
            vg.removeView(v);
        }
    }



    public static void start(Context context,ViewGroup viewGroup){
        if(viewGroup!=null){
            ProgressBar progressBar=new ProgressBar(context);
            // The id is what finish(ViewGroup) searches for; this method has no duplicate check,
            // so two calls add two spinners.
            progressBar.setId(R.id.loading);
            progressBar.setBackgroundColor(0);
            int width = Common.Dp2Px(context, 30);
            // A 30dp square, 15dp below the top and centred horizontally; these rules take effect
            // only inside a RelativeLayout.
            RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(width,width);
            l.topMargin= Common.Dp2Px(context, 15);
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progressBar.setLayoutParams(l);
            viewGroup.addView(progressBar);
        }
    }

    public static void finish(ViewGroup viewGroup){
        if(viewGroup!=null){
            View v=viewGroup.findViewById(R.id.loading);
            if(v!=null){
                viewGroup.removeView(v);
            }
        }
    }

}
