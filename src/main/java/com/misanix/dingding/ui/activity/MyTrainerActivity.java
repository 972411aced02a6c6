/*
 * Shows the user's assigned trainer and a paged list of other trainers from the server, or a
 * contact-support message when neither can be shown. onCreate and onNewIntent call loadData, which
 * first shows a plain background and then asks for offset 0, count 10. Its callback stores
 * myTrainer and trainerList and picks showMyTrainer or showCallHelper. showMyTrainer fills the
 * trainer card through initMyTrainer and binds trainerList to the list, which later pages extend.
 * onClick routes taps on the card. onActivityResult closes this screen when the booking screen
 * returns 100.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.ui.adapter.YuyueTrainerListAdpter;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.widget.XListView;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyTrainerActivity extends NavBarActivity implements View.OnClickListener {

	private XListView listView;
	/**
	 * Null when the user has no assigned trainer. initMyTrainer and onClick dereference it, so
	 * they are reached only while it is non-null.
	 */
	private TrainerInfoData myTrainer;
	/**
	 * Holds all trainers loaded so far. Its size is the offset for the next page request, and
	 * load-more appends to it.
	 */
	private ArrayList<TrainerInfoData> trainerList;
	private View listTrainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackVisible(true);
		setMyTitle(R.string.title_mytrainer);
		loadData();
	}

	public void loadData() {
		// Replaces any earlier layout with a blank background before the request, so a previous
		// result is not left on screen while waiting.
		defaultBg();
		Data.http().myTrainer(this, Data.user().getId(), 0, 10, true,
				new HttpHelper.OnMyTrainerListener() {

					@Override
					public void onResult(int code, TrainerInfoData myCoacher,
							ArrayList<TrainerInfoData> coacherList) {
						myTrainer = myCoacher;
						trainerList = coacherList;
						if (trainerList != null) {
							// Cases: a null list always shows the support message. A non-null list
							// (even empty) shows the trainer screen if there is an assigned
							// trainer or Data.user().isZxzk() is true. Otherwise the support
							// message is shown.
							if (myTrainer != null || Data.user().isZxzk()) {
								showMyTrainer();
							} else {
								showCallHelper();
							}
						} else {
							showCallHelper();
						}
					}
				});
	}

	public void showCallHelper() {
		// Shows a centered no-data message that includes the customer-service number from
		// Constant.ddTel.
		ViewUtils.addNoDataAtCenter(this, null, "请联系我们的客服帮您安排教练~\n\n客服电话:"
				+ Constant.ddTel);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads so that reopening this activity with a new intent shows fresh data.
		loadData();
	}

	/**
	 * Sets a full-screen view filled with color_bg as the whole content, hiding whatever layout
	 * was there.
	 */
	public void defaultBg() {
		View v = new View(this);
		v.setBackgroundColor(getResources().getColor(R.color.color_bg));
		LinearLayout.LayoutParams pram = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(pram);
		setContentView(v);
	};

	public void showMyTrainer() {
		listTrainer = getLayoutInflater().inflate(
				R.layout.activity_mytrainerno, null);
		setContentView(listTrainer);

		LinearLayout myLayout = (LinearLayout) listTrainer
				.findViewById(R.id.my_layout);
		LinearLayout tuijian_layout = (LinearLayout) listTrainer
				.findViewById(R.id.tuijian_layout);

		// With no assigned trainer (reached via the isZxzk case), the card is hidden and only the
		// list remains.
		if (myTrainer == null) {
			myLayout.setVisibility(View.GONE);
		} else {
			initMyTrainer(myLayout);
		}

		// Only the recommendation header is hidden when the list is empty; the list view is still
		// bound and can load more.
		if (trainerList == null || trainerList.size() == 0)
			tuijian_layout.setVisibility(View.GONE);

		listView = (XListView) listTrainer.findViewById(R.id.listView);
		final YuyueTrainerListAdpter adpter = new YuyueTrainerListAdpter(this);
		adpter.setTrainerDatas(trainerList);
		listView.setAdapter(adpter);

		// 设置是否可以上拉/下拉
		listView.setPullRefreshEnable(false);
		// Only pull-up loading is enabled; the footer text invites the user to pull for more.
		listView.setPullLoadEnable(true);
		listView.setFooterTxt("上拉加载更多");

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Requests the next page at offset trainerList.size(). After a first page of 10
				// the request is offset 10, count 10. trainerList is non-null here, because this
				// screen is built only when it was non-null.
				Data.http()
						.myTrainer(
								MyTrainerActivity.this,
								Data.user().getId(),
								trainerList.size(),
								10,
								false,
								new HttpHelper.OnMyTrainerListener() {

									@Override
									public void onResult(int code,
											TrainerInfoData myCoacher,
											ArrayList<TrainerInfoData> coacherList) {
										// Stops the loading indicator before looking at the
										// result, so it stops even when nothing is returned.
										listView.stopLoadMore();
										// A null or empty page changes the footer to a
										// no-more-data message. Otherwise the page is appended and
										// the footer goes back to the pull hint. New rows appear
										// only if the adapter reads from this same list object.
										if (coacherList == null
												|| coacherList.size() == 0) {
											listView
													.setFooterTxt("没有更多数据啦！");
										} else {
											trainerList.addAll(coacherList);
											adpter.notifyDataSetChanged();
											listView.setFooterTxt("上拉加载更多");
										}
									}
								});
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the clicked position before the adapter lookup, so row 1 maps
				// to item 0. The item is sent as Parcelable "data" inside bundle "bt".
				JxData data = (JxData) adpter.getItem(position - 1);
				Intent intent = new Intent();
				Bundle bt = new Bundle();
				bt.putParcelable("data", data);
				intent.putExtra("bt", bt);
				intent.setClass(MyTrainerActivity.this,
						JlYuyueHistoryActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the assigned-trainer card from myTrainer, which must be non-null. Registers this
	 * activity as the click handler for the card background and the call button.
	 */
	public void initMyTrainer(final LinearLayout convertView) {
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView renqi = (TextView) convertView.findViewById(R.id.renqi);
		LinearLayout star = (LinearLayout) convertView.findViewById(R.id.rate);
		TextView call = (Button) convertView.findViewById(R.id.call);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);

		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		TextView place = (TextView) convertView.findViewById(R.id.place);
		TextView banxing = (TextView) convertView.findViewById(R.id.banxing);
		name.setText(myTrainer.getName());

		RelativeLayout item_bg = (RelativeLayout) convertView
				.findViewById(R.id.item_bg);
		item_bg.setOnClickListener(this);

		String txt = getResources().getString(R.string.txt_jx_yuyuetxt);
		txt = String.format(txt, myTrainer.getRenqi());
		Common.setSpecTxt(renqi, txt, "有", "人", 0xFFFF9500);

		// Each child of the rate layout is one star slot. Slots beyond the stars array are made
		// INVISIBLE so they keep their space. With 5 slots and 3 stars, slots 0-2 show text and
		// slots 3-4 are hidden.
		for (int i = 0; i < star.getChildCount(); i++) {
			TextView textview = (TextView) star.getChildAt(i);
			if (i < myTrainer.getStars().length) {
				textview.setVisibility(View.VISIBLE);
				textview.setText(myTrainer.getStars()[i]);
			} else {
				textview.setVisibility(View.INVISIBLE);
			}
		}

		banxing.setText(String.format("%d年教龄", myTrainer.getTeacherAge()));

		// An empty place gets no right padding. Otherwise 15dp of right padding separates it from
		// the next view.
		if (myTrainer.getPlace().equals("")) {
			place.setPadding(0, 0, 0, 0);
			place.setText("");
		} else {
			place.setPadding(0, 0, Common.Dp2Px(this, 15), 0);
			place.setText(myTrainer.getPlace());
		}

		// Distances above 1000 are divided by 1000 and use the km unit string: 2350 gives "2.4".
		// Values of 1000 or less use the m unit string: 850 gives "850.0".
		if (!Data.location().isNoLocation()) {
			txt = getResources().getString(R.string.txt_jx_distance);
			double dis = Data.getInstance().getLocationHelper()
					.getDistanceFromMe(myTrainer.getLatlng());
			if (dis > 1000) {
				String unit = getResources().getString(R.string.txt_jx_km);
				distance.setText(String.format("%s%.1f%s", txt, dis / 1000,
						unit));
			} else {
				String unit = getResources().getString(R.string.txt_jx_m);
				distance.setText(String.format("%s%.1f%s", txt, dis, unit));
			}
		} else {
			// INVISIBLE rather than GONE, so the row layout keeps its shape without a location.
			distance.setVisibility(View.INVISIBLE);
		}

		// The same background-colour drawable serves as the placeholder while loading, for an
		// empty URL and on failure. The image is cached in memory and on disk and drawn with
		// CircleBitmapDisplayer.
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.color_bg));

		ImageLoader.getInstance().displayImage(
				myTrainer.getImageUrl(),
				img,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(cd)
						.showImageForEmptyUri(cd)
						.showImageOnFail(cd)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.displayer(
								new CircleBitmapDisplayer())
						.build(), null);

		call.setText("预约");
		call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ask: {
			Common.callPhone(this, myTrainer.getTel());
			break;
		}
		case R.id.yuyuebnt:
			if (!Constant.isOpenJiaolian)
				ViewUtils.showToast(this, "预约教练功能暂不开放~");
			break;
		case R.id.call: {
			
			Intent intent = new Intent(this, ReqYuyueActivity.class);
			Bundle bt = new Bundle();
			bt.putParcelable("data", myTrainer);
			intent.putExtra("bt", bt);
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.info: {
			Intent intent = new Intent();
			Bundle bt = new Bundle();
			bt.putParcelable("data", myTrainer);
			intent.putExtra("bt", bt);
			intent.putExtra("fromState", TrainerInfoActivity.FROM_STATE_MINE);
			intent.setClass(this, TrainerInfoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_bg: {
			Intent intent = new Intent();
			Bundle bt = new Bundle();
			bt.putParcelable("data", myTrainer);
			intent.putExtra("bt", bt);
			intent.setClass(this, JlYuyueHistoryActivity.class);
			startActivity(intent);
			break;
		}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests resultCode, not requestCode. When the started screen returns 100, this screen
		// passes 100 on to its own caller and closes.
		if (resultCode==100) {
			setResult(100);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
