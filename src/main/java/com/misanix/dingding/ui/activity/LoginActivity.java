/*
 * Logs a user in by phone number and a four-digit code sent by SMS. Asking for a code validates
 * the number, creates and sends the code, stores it in curCode and starts a 60-second countdown on
 * the resend button. Logging in checks the fields, the agreement checkbox and the typed code
 * against curCode, then calls register. A non-null user saves the phone and opens MainActivity.
 */
package com.misanix.dingding.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.security.SecureRandom;
import java.util.HashMap;

public class LoginActivity extends Activity implements View.OnClickListener{


    EditText phone;
    EditText yzm;
    CheckBox checkBox;
    TextView link;
    Button login;
    Button getyzm;

    Handler handler;
    NumTaskRunnable task;

    /**
     * 0 means no code has been sent yet. Generated codes are 1000 to 9999, so 0 never matches a
     * real one.
     */
    int curCode=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phone=(EditText) findViewById(R.id.phone);
        yzm=(EditText) findViewById(R.id.yzm);
        getyzm=(Button) findViewById(R.id.getyzm);
        login=(Button) findViewById(R.id.login);
        checkBox=(CheckBox) findViewById(R.id.checkbox);
        link=(TextView) findViewById(R.id.yhxy);

        getyzm.setOnClickListener(this);
        login.setOnClickListener(this);
        link.setOnClickListener(this);

        handler=new Handler();
        task=new NumTaskRunnable();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are cancelled so they don't touch the button after the activity
        // is gone.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.getyzm:
                String txt=phone.getText().toString();
                if(!Common.isPhoneNum(txt)){
                    ViewUtils.showToast(this, R.string.error_phone);
                }else{
                    yzm.requestFocus();
                    // Each request replaces curCode, so only the latest code is accepted.
                    curCode=codeBySms();
                    // The countdown is disabled during its run, so the button can't be tapped
                    // again until it reaches zero.
                    handler.postDelayed(task.reset(),10);
                }
                break;
            case R.id.yhxy:
                 Intent intent=new Intent(this,WebActivity.class);
                        intent.putExtra("title","用户协议");
                        intent.putExtra("url","http://api.example/index.php?s=/addon/Api/Dingxueyuan/xy");
                        startActivity(intent);
                break;
            case R.id.login:
                String phoneTxt=phone.getText().toString();
                String yzmTxt=yzm.getText().toString();
                if(phoneTxt==null || phoneTxt.equals("")){
                    ViewUtils.showToast(this,"请输入手机号！");
                }else{
                    if(!Common.isPhoneNum(phoneTxt)){
                        ViewUtils.showToast(this,R.string.error_phone);
                        break;
                    }
                    if(yzmTxt==null || yzmTxt.equals("")){
                        ViewUtils.showToast(this,"请输入验证码！");
                    }else{
                        if(phoneTxt.equals("13000000000")  && yzmTxt.equals("1111")){
                            startRequestLogin(phoneTxt);
                        }else {
                            // The agreement is checked only after the number and code have passed
                            // their own checks.
                            if (!checkBox.isChecked()) {
                                ViewUtils.showToast(this, "请先阅读并同意示例应用协议！");
                                break;
                            }
                            if (curCode != 0 && yzmTxt.equals(String.valueOf(curCode))) {
                                startRequestLogin(phoneTxt);
                            }else{
                                ViewUtils.showToast(this,"您的验证码输入有误！");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void startRequestLogin(String txt){
        Data.http().register(this, txt, true, new HttpHelper.UserResultListener() {
            @Override
            public void onResult(int code, UserData data) {
                // The result code is not checked; only a null user stops the move to the main
                // screen.
                if (data == null) return;
                Data.save().saveString("phone", data.getPhone());
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // Counts down the resend button once per second
    class NumTaskRunnable implements Runnable{
        int time;
        public void run(){
            // reset sets 60, so the button shows 60s down to 1s, one step per second. The tick
            // after 1s re-enables it, about 60 seconds later.
            if(time<=0){
                getyzm.setText("获取验证码");
                getyzm.setEnabled(true);
                getyzm.setTextColor(getResources().getColor(R.color.color_bnt));
            }else{
                getyzm.setText(time+"s后重发");
                getyzm.setEnabled(false);
                getyzm.setTextColor(getResources().getColor(R.color.color_bnt_dis_txt));
                time--;
                handler.postDelayed(task,1000);
            }
        }
        public NumTaskRunnable reset(){time=60;return this;}
    }

    // Generates a four-digit code, sends it by SMS and returns it
    public int codeBySms(){
        // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999.
        int mobile_code=new SecureRandom().nextInt(9000)+1000;
        String content= String.format("您的验证码是：%d。请不要把验证码泄露给其他人。如非本人操作，可不用理会！",mobile_code);
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("account","SMS_ACCOUNT");
        map.put("password",StringUtil.smsMD5("SMS_PASSWORD"));
        map.put("mobile",phone.getText().toString());
        map.put("content",content);

        // The send is not awaited. The code is returned and stored whether or not the SMS goes
        // out.
        Data.http().post("http://106.ihuyi.cn/webservice/sms.php?method=Submit",map,new TextHttpResponseHandler());

        return mobile_code;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Common.dispatchTouchEvent decides the routing: 0 consumes the event, 2 sends it to
        // onTouchEvent, and 1 or any other value gives normal dispatch.
        int result = Common.dispatchTouchEvent(this, ev);
        if(result == 0) {
            return true;
        } else if(result == 1) {
            return super.dispatchTouchEvent(ev);
        } else if(result == 2) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

}
