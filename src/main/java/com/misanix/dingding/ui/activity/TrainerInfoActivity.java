/*
 * Shows a trainer's detail page in two stages. Fields carried in the launching intent's "bt"
 * bundle are shown at once through pairBaseData, then a trainerInfo request fills the rest through
 * pairData, which calls pairBaseData again with the fuller record. curData holds the fetched
 * record and is read by updateData and the click handlers. The listeners that read it are attached
 * only in pairData, after curData is set. Posting a comment replaces the shown comment list with
 * the server's returned list and raises the count through updateData.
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
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.adapter.JxInfoDpAdpter;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTCommentDialog;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainerInfoActivity extends NavBarActivity implements
		View.OnClickListener {
	public static final int FROM_STATE_NORMAL = 0;
	public static final int FROM_STATE_MINE = 1;
	public static final int FROM_STATE_YUYUE = 2;
	private long trainerId;
	/**
	 * Assigned only when trainerInfo answers with code 1, so it stays null until then.
	 */
	private TrainerInfoData curData;
	private JxInfoDpAdpter dpAdpter;
	private DisplayImageOptions imageOptions;
	private int fromState;

	private LinearLayout layout;
	private RelativeLayout top;
	private TextView forline3;
	/**
	 * Assigned in pairData, so updateData can only run after the details have loaded.
	 */
	private Button moredp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackVisible(true);
		setMyTitle(R.string.title_info);

		setContentView(R.layout.activity_trainerinfo);

		layout = (LinearLayout) findViewById(R.id.layout);
		// Both sections stay hidden until data arrives: top is shown in pairBaseData, layout in
		// pairData.
		layout.setVisibility(View.INVISIBLE);
		top = (RelativeLayout) findViewById(R.id.top);
		top.setVisibility(View.INVISIBLE);
		// Placeholders for loading, an empty URI and a failed load of the trainer picture; the
		// result is cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.arrow_down)
				.showImageForEmptyUri(R.mipmap.arrow_up)
				.showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		fromState = getIntent().getIntExtra("fromState", FROM_STATE_NORMAL);

		// When the caller passes a "bt" bundle with a JxData under "data", its id and basic fields
		// are shown at once. Otherwise the id comes from the "id" long extra, which defaults to 0.
		Bundle bt = getIntent().getBundleExtra("bt");
		if (bt != null) {
			JxData baseData = (JxData) bt.get("data");
			trainerId = baseData.getId();
			pairBaseData(baseData);
		} else {
			trainerId = getIntent().getLongExtra("id", 0);
		}

		// Details are requested in both cases. Any code other than 1 leaves layout hidden and
		// curData null.
		Data.http().trainerInfo(this, trainerId, true,
				new HttpHelper.TrainerInfoResultListener() {

					@Override
					public void onResult(int code, TrainerInfoData result) {
						if (code == 1) {
							curData = result;
							pairData(result);
						}
					}
				});
	}

	public void pairBaseData(JxData data) {
		top.setVisibility(View.VISIBLE);
		TextView name = (TextView) findViewById(R.id.name);
		LinearLayout star = (LinearLayout) findViewById(R.id.rate);
		ImageView img = (ImageView) findViewById(R.id.img);

		name.setText(data.getName());

		TextView place = (TextView) findViewById(R.id.place);
		// An empty place keeps the layout's own text, and getPlace must not return null here.
		if (!data.getPlace().equals("")) {
			place.setText(data.getPlace());
		}
		// Each child of rate must be a TextView. The first getStars().length children each show
		// one star string and the rest go invisible; with 5 children and 3 stars, children 0 to 2
		// show and 3 to 4 are hidden.
		for (int i = 0; i < star.getChildCount(); i++) {
			TextView textview = (TextView) star.getChildAt(i);
			if (i < data.getStars().length) {
				textview.setVisibility(View.VISIBLE);
				textview.setText(data.getStars()[i]);
			} else {
				textview.setVisibility(View.INVISIBLE);
			}
		}
		TextView renqi = (TextView) findViewById(R.id.renqi);
		String txt = getResources().getString(R.string.txt_jx_renqitxt);
		// The resource string is a format pattern filled with the renqi value.
		txt = String.format(txt, data.getRenqi());

		Common.setSpecTxt(renqi, txt, "有", "人", 0xffff9500);

		Log.e(data.getImageUrl(), "loading...");
		ImageLoader.getInstance().displayImage(data.getImageUrl(), img, imageOptions);
		Button dp = (Button) findViewById(R.id.medp);
		// The comment button is wired here, so a comment can be started before the details load;
		// the post callback checks curData.
		dp.setOnClickListener(this);
	}

	public void pairData(TrainerInfoData data) {
		layout.setVisibility(View.VISIBLE);
		TextView ask = (TextView) findViewById(R.id.ask);
		ask.setOnClickListener(this);
		TextView signup = (TextView) findViewById(R.id.signup);
		signup.setOnClickListener(this);

		final TextView txtView = (TextView) layout.findViewById(R.id.address1);
		txtView.setText(data.getAddress());
		txtView.setOnClickListener(this);

		final Button more = (Button) layout.findViewById(R.id.more);
		more.setOnClickListener(this);

		final TextView txtAbout = (TextView) layout.findViewById(R.id.about);
		txtAbout.setText(data.getAbout());

		// Hide the "more" button when the introduction fits in fewer than 4 lines
		ViewTreeObserver vto = txtView.getViewTreeObserver();
		// Line count is known only after layout, hence the pre-draw check. Returning true lets
		// each frame draw, and the button is only hidden, never shown again by this code.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (txtAbout.getLineCount() < 4) {
					more.setVisibility(View.GONE);
				}
				return true;
			}
		});

		forline3 = (TextView) findViewById(R.id.forline3);
		// The view's layout text is a format pattern filled with the comment count.
		String str = String.format(forline3.getText().toString(),
				data.getDianpinCnt());
		forline3.setText(str);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setFocusable(false);
		dpAdpter = new JxInfoDpAdpter(this);
		dpAdpter.updateData(data.getDianpins());
		listView.setAdapter(dpAdpter);

		moredp = (Button) findViewById(R.id.moredp);
		moredp.setOnClickListener(this);
		
		// With a null or empty comment list, the "more comments" button becomes a disabled notice
		// with white text.
		if (data.getDianpins() == null || data.getDianpins().size() == 0) {
			Button bt = (Button) findViewById(R.id.moredp);
			bt.setText("暂时没有点评哦！");
			bt.setEnabled(false);
			bt.setTextColor(0xffffffff);
		}

		TextView tv = (TextView) findViewById(R.id.banxing);
		tv.setText(data.getBanxing());
		tv.setVisibility(View.VISIBLE);

		// The fetched record is passed as a JxData, so the top section is filled and made visible
		// even when no bundle was given.
		pairBaseData(data);
	}

	/**
	 * Runs after a comment is posted, once curData already holds the returned list. It re-enables
	 * moredp if it was an empty notice, adds one to the count and rebuilds the heading from a
	 * literal, so a count of 4 becomes 5 and the heading reads 学员点评(5).
	 */
	public void updateData()
	{
		
		if(curData.getDianpins()==null||curData.getDianpins().size()==0)
		{
			
			moredp.setText("暂时没有点评哦！");
			moredp.setEnabled(false);
			moredp.setTextColor(0xffffffff);
		}else
		{
			moredp.setText("点击查看全部点评");
			moredp.setEnabled(true);
			moredp.setTextColor(0xffd9d9d9);
		}
		curData.setDianpinCnt(curData.getDianpinCnt()+1);
		forline3.setText("学员点评("+curData.getDianpinCnt()+")");
		dpAdpter.updateData(curData.getDianpins());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ask:
			Common.callPhone(this, Constant.ddTel);
			break;
		case R.id.signup:
			// A status above STATUS_NONE means the user has already signed up, so only a toast is
			// shown.
			if (Data.user().getStatus() > UserData.STATUS_NONE) {
				ViewUtils.showToast(this,"已经报过名了!");

			} else {
				// Signup gets origin 2, this trainer's id and the class type from curData.
				Intent intent = new Intent();
				intent.putExtra("from", 2);
				intent.putExtra("fromId", trainerId);
				intent.putExtra("banxing", curData.getBanxing());
				intent.setClass(this, SignupActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.address1: {
			Intent intent = new Intent();
			intent.putExtra("name", curData.getName());
			// Coordinates and the whole record are sent only when latlng exists; otherwise the map
			// screen gets just the name.
			if (curData.getLatlng() != null) {
				intent.putExtra("latlng", curData.getLatlng());
				intent.putExtra("data", curData);
			}
			intent.setClass(TrainerInfoActivity.this, LocationActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.more: {
			Intent intent = new Intent();
			intent.putExtra("name", curData.getName());
			intent.putExtra("about", curData.getAbout());
			intent.setClass(TrainerInfoActivity.this, IntroduceAcitivy.class);
			startActivity(intent);

		}
			break;
		case R.id.medp:
			// The dialog result is posted under the type "jiaolian" with the trainer id and the
			// current user's id.
			CSTCommentDialog.show(this, 3,
					new CSTCommentDialog.OnCommentListener() {

						@Override
						public void onComment(String content) {
							Data.http().comment(
									TrainerInfoActivity.this,
									content,
									"jiaolian",
									trainerId,
									Data.user().getId(),
									3,
									true,
									new HttpHelper.OnCommentListListener() {

										@Override
										public void onResult(int code, ArrayList<CommentData> list) {
											// Once posted (code 1), the returned list replaces the
											// shown comments and updateData runs, if the details
											// have come.
											if (code == 1 && curData != null) {
												curData.setDianpins(list);
												updateData();
											}
										}
									});
						}
					});
			break;
		// Opens the full comment list for type "jiaolian" and this trainer id.
		case R.id.moredp: {
			Intent intent = new Intent(this, CmetListActivity.class);
			intent.putExtra("from", "jiaolian");
			intent.putExtra("id", trainerId);
			startActivity(intent);

		}
			break;
		default:
			break;
		}
	}
}
