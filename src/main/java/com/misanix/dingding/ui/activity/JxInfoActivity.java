/*
 * Shows a detail page for one jiaxiao record. It fills a header right away when the launching
 * intent carries a JxData in the "bt" bundle, then asks the server for the full JxInfoData and
 * fills the body once it arrives. pairBaseData fills the header and pairData fills the body,
 * comment list and counter, then refills the header from the fuller record. Taps start calls,
 * sign-up, a map, the full text or the comment list. Posting a comment replaces curData's comment
 * list and calls updateData to refresh the button and counter.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.adapter.JxInfoDpAdpter;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTCommentDialog;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * curData is null until jxInfo answers with code 1, and forline3, dpAdpter and moredp are null
 * until pairData runs, so handlers that use them must run only after that.
 */
public class JxInfoActivity extends NavBarActivity implements View.OnClickListener {

    private LinearLayout layout;
    private RelativeLayout top;
    private long jxId;

    private TextView forline3;
    private JxInfoDpAdpter dpAdpter;
    private Button moredp;

    private JxInfoData curData;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
        setMyTitle(R.string.title_info);
        setContentView(R.layout.activity_jxinfo);

        layout=(LinearLayout)findViewById(R.id.layout);
        // The body stays invisible until pairData fills it, so empty views are not shown while the
        // request is pending.
        layout.setVisibility(View.INVISIBLE);

        top=(RelativeLayout)findViewById(R.id.top);
        // The header stays hidden unless pairBaseData runs, either from the bundle here or at the
        // end of pairData.
        top.setVisibility(View.INVISIBLE);

        // Each image display state gets its own placeholder: one while loading, one for an empty
        // URL and one on failure. Images are cached in memory and on disk.
        imageOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.arrow_down)
        .showImageForEmptyUri(R.mipmap.arrow_up).showImageOnFail(R.mipmap.ic_launcher)
        .cacheInMemory(true).cacheOnDisk(true)
        .considerExifParams(true).build();

        Bundle bt=getIntent().getBundleExtra("bt");
        if(bt!=null){
            // With a bundle the id comes from the passed record, and the header shows before any
            // network reply.
            JxData baseData=(JxData) bt.get("data");
            jxId=baseData.getId();
            pairBaseData(baseData);
        }else{
            // Without a bundle or an "id" extra, jxId is 0 and that value is what gets requested.
            jxId = getIntent().getLongExtra("id", 0);
        }
        Data.http().jxInfo(this, jxId, true, new HttpHelper.JxInfoResultListener() {
            @Override
            public void onResult(int code, JxInfoData data) {
                // Any code other than 1 leaves curData null and the body hidden.
                if(code==1) {
                    curData=data;
                    pairData(data);
                }
            }
        });
    }

    /**
     * Expects data.getPlace() to be non-null, since equals is called on it. Also wires the button
     * that opens the comment dialog, so that button can be tapped before curData exists.
     */
    public void pairBaseData(JxData data){

        top.setVisibility(View.VISIBLE);
        TextView name= (TextView) findViewById(R.id.name);
        LinearLayout star=(LinearLayout) findViewById(R.id.rate);
        ImageView img=(ImageView) findViewById(R.id.img);

        name.setText(data.getName());
        TextView place=(TextView) findViewById(R.id.place);
        // An empty place keeps whatever text the layout already has.
        if(!data.getPlace().equals("")){
            place.setText(data.getPlace());
        }

        //设置星别
        for(int i=0;i<star.getChildCount();i++) {
            TextView textview=(TextView) star.getChildAt(i);
            if(i<data.getStars().length){
                textview.setVisibility(View.VISIBLE);
                textview.setText(data.getStars()[i]);
            }else{
                textview.setVisibility(View.INVISIBLE);
            }
        }

        TextView renqi=(TextView) findViewById(R.id.renqi);
        String txt=getResources().getString(R.string.txt_jx_renqitxt);
        // The string resource is a format pattern filled with the popularity value. setSpecTxt
        // then gets the resulting text, two marker strings and an orange ARGB color.
        txt=String.format(txt, data.getRenqi());
        Common.setSpecTxt(renqi,txt,"有","人",0xffff9500);


        Log.e(data.getImageUrl(), "loading...");
        ImageLoader.getInstance().displayImage(data.getImageUrl(),img,imageOptions);

        Button dp=(Button) findViewById(R.id.medp);
        dp.setOnClickListener(this);
    }

    /**
     * Wires the body's click targets only here, so the address and "more" handlers can rely on
     * curData being set.
     */
    public void pairData(JxInfoData data){
        layout.setVisibility(View.VISIBLE);

        TextView ask=(TextView) findViewById(R.id.ask);
        ask.setOnClickListener(this);
        TextView signup=(TextView) findViewById(R.id.signup);
        signup.setOnClickListener(this);

        TextView txtView=(TextView) layout.findViewById(R.id.address1);
        txtView.setText(data.getAddress());
        txtView.setOnClickListener(this);

        final Button more = (Button) layout.findViewById(R.id.more);
        more.setOnClickListener(this);
        final TextView txtAbout = (TextView) layout.findViewById(R.id.about);
        txtAbout.setText(data.getAbout());

        ViewTreeObserver vto = txtView.getViewTreeObserver();
        // The listener is never removed, so it runs before every draw. It hides "more" once the
        // about text needs fewer than 4 lines, and returns true so drawing goes ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (txtAbout.getLineCount() < 4) {
                    more.setVisibility(View.GONE);
                }
                return true;
            }
        });

        forline3=(TextView) findViewById(R.id.forline3);
        // The layout's current text is the format pattern for the comment count. This only works
        // while that text is still the unformatted template.
        String str=String.format(forline3.getText().toString(),data.getDianpinCnt());
        forline3.setText(str);

        ListView listView = (ListView) findViewById(R.id.listView);
        // Keeps the nested list from taking focus away from the rest of the page.
        listView.setFocusable(false);
        dpAdpter = new JxInfoDpAdpter(this);
        dpAdpter.updateData(data.getDianpins());
        listView.setAdapter(dpAdpter);

        moredp = (Button) findViewById(R.id.moredp);
        moredp.setOnClickListener(this);
        // With no comments, the "see all" button is disabled and relabelled instead of opening an
        // empty list.
        if(data.getDianpins()==null || data.getDianpins().size()==0) {
            Button bt = (Button) findViewById(R.id.moredp);
            bt.setText("暂时没有点评哦！");
            bt.setEnabled(false);
            bt.setTextColor(0xffffffff);
        }

        // Refilling the header with the full record also shows it when the page was opened by id
        // only.
        pairBaseData(data);
    }

    /**
     * Called after a comment is posted. It needs curData, moredp, forline3 and dpAdpter, so it
     * depends on pairData having run.
     */
    public void updateData(){
        if(curData.getDianpins()==null ||curData.getDianpins().size()==0) {
            moredp.setText("暂时没有点评哦！");
            moredp.setEnabled(false);
            moredp.setTextColor(0xffffffff);
        }else{
            moredp.setText("点击查看全部点评");
            moredp.setEnabled(true);
            moredp.setTextColor(0xffd9d9d9);
        }

        // The counter is raised by one per posted comment, not taken from the new list's size. The
        // label is rebuilt from a literal rather than the layout template.
        curData.setDianpinCnt(curData.getDianpinCnt()+1);
        forline3.setText("学员点评("+curData.getDianpinCnt()+")");
        dpAdpter.updateData(curData.getDianpins());

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ask:
                Common.callPhone(this, Constant.ddTel);
                break;
            case R.id.signup:
                // Any status above STATUS_NONE counts as already signed up, and the sign-up screen
                // is not opened.
                if(Data.user().getStatus()>UserData.STATUS_NONE){
                    ViewUtils.showToast(this, "已经报过名了!");
                    break;
                }
                Intent intent=new Intent();
                intent.putExtra("from", 0);
                intent.putExtra("fromId", jxId);
                intent.setClass(this, SignupActivity.class);
                startActivity(intent);
                break;
            case R.id.address1:
                Intent mapIntent=new Intent();
                mapIntent.putExtra("name",curData.getName());
                // The coordinates and the record are passed only when coordinates exist. Without
                // them, LocationActivity shows just the title.
                if(curData.getLatlng()!=null) {
                    mapIntent.putExtra("latlng", curData.getLatlng());
                    mapIntent.putExtra("data",curData);
                }
                mapIntent.setClass(this,LocationActivity.class);
                startActivity(mapIntent);
                break;

            case R.id.more:
                Intent aboutIntent=new Intent();
                aboutIntent.putExtra("name",curData.getName());
                aboutIntent.putExtra("about",curData.getAbout());
                aboutIntent.setClass(this,IntroduceAcitivy.class);
                startActivity(aboutIntent);
                break;

            case R.id.medp:
                CSTCommentDialog.show(this,3, new CSTCommentDialog.OnCommentListener() {
                    @Override
                    public void onComment(String content) {
                        Data.http().comment(
                                JxInfoActivity.this, content, "jiaxiao", jxId, Data.user().getId(), 3,
                                true, new HttpHelper.OnCommentListListener() {
                                    @Override
                                    public void onResult(int code, ArrayList<CommentData> list) {
                                        // A null check is needed because this button is live from
                                        // pairBaseData, which can run before jxInfo answers.
                                        if(code==1 && curData!=null) {
                                            curData.setDianpins(list);
                                            updateData();
                                        }
                                    }
                                });
                    }
                });
                break;
            case R.id.moredp:
                Intent commentsIntent =new Intent(this,CmetListActivity.class);
                commentsIntent.putExtra("from","jiaxiao");
                commentsIntent.putExtra("id",jxId);
                startActivity(commentsIntent);
                break;
            default:
                break;
        }
    }
}
