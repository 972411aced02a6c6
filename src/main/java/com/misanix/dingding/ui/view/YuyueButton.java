/*
 * A Button that shows one of five states, each with its own background, text colour and label set
 * by setState. clickYuyue toggles only between YUYUE_CAN and YUYUE_YUYUE; every other state stays
 * as it is. isYuyue reports whether the button is currently in YUYUE_YUYUE.
 */
package com.misanix.dingding.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.misanix.dingding.R;

public class YuyueButton extends Button {

    public static final int YUYUE_ALREADY=2;
    public static final int YUYUE_CAN=1;
    public static final int YUYUE_CANT=0;
    public static final int YUYUE_YUYUE=4;
    public static final int YUYUE_FULL=3;
    /**
     * Starts as YUYUE_CAN, but the button's look matches a state only after setState is called.
     */
    int curState=YUYUE_CAN;
    public YuyueButton(Context context) {
        super(context);
    }

    public YuyueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuyueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isYuyue(){
        return curState==YUYUE_YUYUE;
    }

    /**
     * The value is stored even if it matches no constant; in that case the look is left unchanged.
     */
    public void setState(int state){
        curState=state;
        if(state==YUYUE_CAN){
            this.setEnabled(true);
            this.setBackgroundResource(R.drawable.select_white_bnt);
            this.setTextColor(getResources().getColorStateList(R.color.select_whitebnttxt));
            this.setText("可预约");
        }else if(state==YUYUE_CANT){
            // YUYUE_CANT is the only state that disables the button.
            this.setEnabled(false);
            this.setBackgroundResource(R.drawable.select_white_bnt);
            this.setTextColor(getResources().getColor(R.color.color_bnt_dis_txt));
            this.setText("不可预约");
        }else if(state==YUYUE_YUYUE){
            this.setEnabled(true);
            this.setBackgroundResource(R.drawable.select_org_bnt);
            this.setTextColor(getResources().getColorStateList(R.color.select_colorbnttxt));
            this.setText("预约");
        }else if(state==YUYUE_FULL){
            this.setEnabled(true);
            this.setBackgroundResource(R.drawable.select_red_bnt);
            this.setTextColor(getResources().getColorStateList(R.color.select_colorbnttxt));
            this.setText("预约已满");
        }else if(state==YUYUE_ALREADY){
            this.setEnabled(true);
            this.setBackgroundResource(R.drawable.select_blue_bnt);
            this.setTextColor(getResources().getColorStateList(R.color.select_colorbnttxt));
            this.setText("已预约");
        }
    }

    /**
     * Returns true only when the tap moves YUYUE_CAN to YUYUE_YUYUE. A tap on YUYUE_YUYUE goes
     * back to YUYUE_CAN and returns false, and any other state is left unchanged and returns
     * false.
     */
    public boolean clickYuyue(){
        boolean isClick=true;
        if(curState==YUYUE_CAN){
            setState(YUYUE_YUYUE);
        }else{
            if(curState==YUYUE_YUYUE){
                setState(YUYUE_CAN);
            }
            isClick=false;
        }
        return isClick;
    }
}
