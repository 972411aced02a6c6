/*
 * Shows a detail page for one entry: a header (name, place, star labels, popularity, picture) and
 * a body (address, about text, picture strip, review list). When the caller passes a JxData in
 * bundle "bt", the header is filled at once. Data.http().filedInfo then fetches a FieldInfoData by
 * id, and pairData fills the body and repaints the header from it. curData holds that fetched
 * record, and the click handlers that read it are wired only inside pairData, after curData is
 * set.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.misanix.dingding.data.entity.FieldInfoData;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.adapter.JxInfoDpAdpter;
import com.misanix.dingding.ui.view.ImagesPopWinow;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTCommentDialog;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FieldInfoActivity extends NavBarActivity implements View.OnClickListener {
	/**
	 * Id sent to the details request, the signup screen, the comment request and the review list;
	 * stays 0 when neither the bundle nor the "id" extra supplies it.
	 */
	private long feildId;
	private LinearLayout layout;
	private RelativeLayout top;
	/**
	 * Set only when the details request returns code 1; null until then.
	 */
	private FieldInfoData curData;
	private TextView forline3;
	private JxInfoDpAdpter dpAdpter;
	private Button moredp;
	private DisplayImageOptions imageOptions;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
        setMyTitle(R.string.title_info);
        setContentView(R.layout.activity_fieldinfo);
        layout = (LinearLayout)findViewById(R.id.layout);
        // Both sections start invisible and are revealed by pairBaseData (top) and pairData
        // (layout), so no empty fields show before data is bound.
        layout.setVisibility(View.INVISIBLE);
        top = (RelativeLayout) findViewById(R.id.top);
        top.setVisibility(View.INVISIBLE);
        // Built before pairBaseData can run below, since it and addImages pass these options to
        // every ImageLoader call: placeholders for loading, empty URI and failure, memory and disk
        // caching, and EXIF orientation.
        imageOptions =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.arrow_down)
		.showImageForEmptyUri(R.mipmap.arrow_up)
		.showImageOnFail(R.mipmap.ic_launcher)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).build();
        
        Bundle bt = getIntent().getBundleExtra("bt");
        if (bt != null) {
        	// Early header fill from the item the caller already had, so the top shows while the
        	// full record loads.
        	JxData baseData = (JxData) bt.get("data");
        	feildId = baseData.getId();
        	pairBaseData(baseData);
        } else {
            this.feildId = getIntent().getLongExtra("id", 0);
        }
	     
        Data.http().filedInfo(this, feildId, true, new HttpHelper.FieldInfoResultListener(){
			@Override
			public void onResult(int code, FieldInfoData data) {
				// Any other code leaves curData null and the body hidden.
				if (code == 1){
					curData = data;
					pairData(data);
				}
			}
        });
        
    }

	public void pairBaseData(JxData data) {
		top.setVisibility(View.VISIBLE);
		TextView name = (TextView)findViewById(R.id.name);
		LinearLayout star = (LinearLayout)findViewById(R.id.rate);
		ImageView img = (ImageView)findViewById(R.id.img);
		name.setText(data.getName());
		TextView place = (TextView)findViewById(R.id.place);
		// With an empty place, the place view keeps its layout text.
		if (!data.getPlace().equals("")) {
			place.setText(data.getPlace());
		}
		
		// One child TextView per star label, in order; children beyond the label count become
		// INVISIBLE and keep their space. Example: 5 children and 3 labels show children 0 to 2
		// and hide 3 and 4.
		for (int i = 0; i < star.getChildCount(); i++) {
			TextView textview = (TextView)star.getChildAt(i);
			if (i < data.getStars().length) {
				textview.setVisibility(View.VISIBLE);
				textview.setText(data.getStars()[i]);
			} else {
				textview.setVisibility(View.INVISIBLE);
			}
		}
		TextView renqi = (TextView)findViewById(R.id.renqi);
		String txt = getResources().getString(R.string.txt_jx_renqitxt);
		// The resource string is a format pattern filled with the popularity value, then handed
		// with the markers "有" and "人" and an ARGB color to Common.setSpecTxt.
		txt = String.format(txt,data.getRenqi());
		Common.setSpecTxt(renqi,txt,"有", "人",0xffff9500); 
		
		Log.e(data.getImageUrl(), "loading...");
		ImageLoader.getInstance().displayImage(data.getImageUrl(), img, imageOptions);
		
		Button dp = (Button) findViewById(R.id.medp);
		// Wired here rather than in pairData, so the review button works even before the details
		// arrive.
		dp.setOnClickListener(this);
	}
	
	public void pairData(FieldInfoData data) {
		layout.setVisibility(View.VISIBLE);
		TextView ask = (TextView) findViewById(R.id.ask);
		ask.setOnClickListener(this);
		TextView signup = (TextView) findViewById(R.id.signup);
		signup.setOnClickListener(this);
		TextView txtView = (TextView)layout.findViewById(R.id.address1);
		txtView.setText(data.getAddress());
		txtView.setOnClickListener(this);
		
		final Button more = (Button) layout.findViewById(R.id.more);
		more.setOnClickListener(this);
		final TextView txtAbout = (TextView)layout.findViewById(R.id.about);
		
		txtAbout.setText(data.getAbout());
		// The observer belongs to the shared view tree, so the callback sees txtAbout after
		// layout, when getLineCount is valid.
		ViewTreeObserver vto = txtView.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				// About text under 4 lines needs no expanded view, so the "more" button is
				// removed; this listener never shows it again, and returning true lets the frame
				// draw.
				if(txtAbout.getLineCount() < 4) {
					more.setVisibility(View.GONE);
				}
				return true;
			}});
		
		RelativeLayout pic_layout = (RelativeLayout) layout.findViewById(R.id.layout_pic);
		// A null picture array hides the strip; a non-null empty array shows the section with no
		// images.
		if(data.getImgUrls() == null) {
			pic_layout.setVisibility(View.GONE);
		}else{
			pic_layout.setVisibility(View.VISIBLE);
			LinearLayout images = (LinearLayout)pic_layout.findViewById(R.id.imgvector);
			addImages(images,data.getImgUrls());
		}
		
		forline3 = (TextView)findViewById(R.id.forline3);
		// The layout text of forline3 is a format pattern taking the review count; once this call
		// replaces it, the pattern is gone, which is why updateData writes the label in full.
		String str = String.format(forline3.getText().toString(), data.getDianpinCnt());
		forline3.setText(str);
		
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setFocusable(false);
		dpAdpter = new JxInfoDpAdpter(this);
		dpAdpter.updateData(data.getDianpins());
		listView.setAdapter(dpAdpter);
		moredp =  (Button)findViewById(R.id.moredp);
		moredp.setOnClickListener(this);
		if (data.getDianpins() == null || data.getDianpins().size() == 0) {
			Button bt = (Button)findViewById(R.id.moredp);
			bt.setText("暂时没有点评哦！");
			bt.setEnabled(false);
			bt.setTextColor(0xffffffff);
		}
		// FieldInfoData is passed where JxData is expected, so the header is repainted from the
		// full record, replacing any early fill from the bundle.
		pairBaseData(data);
	}
	
	public void addImages(LinearLayout liner, final String[] imgs) {
		// Each thumbnail is 75 dp square with a 15 dp left margin, converted to pixels for this
		// screen.
		int px = Common.Dp2Px(this, 75);
		int margin = Common.Dp2Px(this, 15);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the image's index as a string, so the popup opens on the tapped
				// picture; with three URLs the tags are "0", "1", "2", and tapping the last passes
				// 2.
				int tag = Integer.parseInt((String)v.getTag());
				ImagesPopWinow pop = new ImagesPopWinow(FieldInfoActivity.this, imgs, tag);
				pop.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
			}};
		
		for (int i = 0; i < imgs.length; ++i) {
			ImageView img = new ImageView(this);
			img.setTag(String.valueOf(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
			params.setMargins(margin, 0, 0, 0);
			img.setLayoutParams(params);
			liner.addView(img);
			ImageLoader.getInstance().displayImage(imgs[i], img, imageOptions);
			img.setOnClickListener(listener);
		}
	}

	public void updateData() {
		// Sets the reviews button from the newly returned list: disabled with a no-reviews label
		// when it is null or empty, enabled otherwise.
		if (curData.getDianpins() == null || curData.getDianpins().size() == 0) {
			moredp.setText("暂时没有点评哦！");
			moredp.setEnabled(false);
			moredp.setTextColor(0xffffffff);
		} else {
			moredp.setText("点击查看全部点评");
			moredp.setEnabled(true);
			moredp.setTextColor(0xffd9d9d9);
		}
		// Each successful post adds one to the stored count (4 becomes 5) rather than recounting
		// the returned list.
		curData.setDianpinCnt(curData.getDianpinCnt() + 1);
		forline3.setText("学员点评(" + curData.getDianpinCnt() + ")");
		dpAdpter.updateData(curData.getDianpins());
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask:
            	Common.callPhone(this, Constant.ddTel);
                break;
            case R.id.signup:
            	// A status above STATUS_NONE means the user already signed up, so a toast shows
            	// and no screen opens.
            	if (Data.user().getStatus() > UserData.STATUS_NONE) {
            		ViewUtils.showToast(this, "已经报过名了!");
            		return;
            	}
            	Intent intent = new Intent();
                intent.putExtra("from", 1);
                intent.putExtra("fromId", feildId);
            	intent.setClass(this,SignupActivity.class);
                startActivity(intent);
            	break;
            case R.id.address1:
            	Intent mapIntent = new Intent();
            	mapIntent.putExtra("name", curData.getName());
            	// Coordinates and the whole record go to LocationActivity only when latlng exists;
            	// otherwise only the name is sent.
            	if (curData.getLatlng() != null) {
            		mapIntent.putExtra("latlng", curData.getLatlng());
            		mapIntent.putExtra("data", curData);
            	}
            	mapIntent.setClass(this,LocationActivity.class);
                startActivity(mapIntent);
                break;
            case R.id.more:
            	Intent aboutIntent = new Intent();
            	// IntroduceAcitivy reads these same "name" and "about" extras for its title and
            	// body.
            	aboutIntent.putExtra("name", curData.getName());
            	aboutIntent.putExtra("about", curData.getAbout());
            	aboutIntent.setClass(this,IntroduceAcitivy.class);
                startActivity(aboutIntent);
                break;
            case R.id.medp:
            	CSTCommentDialog.show(this, 3, new CSTCommentDialog.OnCommentListener(){
					@Override
					public void onComment(String content) {
						// "changdi" matches the "from" value the moredp case sends to
						// CmetListActivity. Only a posted comment (code 1) replaces dianpins,
						// and only once the details have come; a null list takes updateData's
						// empty branch.
						Data.http().comment(FieldInfoActivity.this, 
								content, 
								"changdi", 
								feildId, 
								Data.user().getId(), 
								3,
								true,
								new HttpHelper.OnCommentListListener(){
							@Override
							public void onResult(int code, ArrayList<CommentData> data) {
								if (code == 1 && curData != null) {
									curData.setDianpins(data);
									updateData();
								}
							}
						});
					}
            	});
            	break;
            case R.id.moredp:
            	Intent commentsIntent = new Intent(this, CmetListActivity.class);
            	commentsIntent.putExtra("from", "changdi");
            	commentsIntent.putExtra("id", feildId);
            	startActivity(commentsIntent);
            	break;
            default:
                break; 
        }
    }
}
