/*
 * Lets the user request a booking with the trainer passed in the launching intent. It shows the
 * trainer's photo, name, address and phone, plus four rows that each open a CSTChooserDialog for
 * date, period, type and subject. Each chooser writes its pick into that row's text view. Submit
 * reads those texts back, rejects any still showing the 请选择 placeholder, and sends them with the
 * user and trainer ids through Data.http().commitYuyue.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.ProductData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTChooserDialog;
import com.misanix.dingding.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReqYuyueActivity extends NavBarActivity implements View.OnClickListener {
	private TextView selectDate, selectTime, selectType, selectKemu;
	/**
	 * The trainer is parcelled under the key data inside the bundle extra bt. It stays null when
	 * either is missing, and then initView never runs, so no row responds to clicks.
	 */
	private TrainerInfoData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_reqyuyue);
		this.setContentView(R.layout.activity_reqyuyue);
		Bundle bundle = this.getIntent().getBundleExtra("bt");
		if (bundle != null) {
			this.data = (TrainerInfoData) bundle.getParcelable("data");
		}
		if (this.data != null) {
			this.initView();
		}
	}

	private void initView() {
		ImageView img = (ImageView) this.findViewById(R.id.img);
		TextView name = (TextView) this.findViewById(R.id.name);
		TextView place = (TextView) this.findViewById(R.id.place);
		Button call = (Button) this.findViewById(R.id.call);

		// The same background-colour drawable is shown while loading, for an empty URL and on
		// failure; the loaded image is drawn through CircleBitmapDisplayer.
		ColorDrawable cd = new ColorDrawable(this.getResources().getColor(R.color.color_bg));
		ImageLoader.getInstance().displayImage(
				data.getImageUrl(),
				img,
				new DisplayImageOptions.Builder().showImageOnLoading(cd)
						.showImageForEmptyUri(cd).showImageOnFail(cd)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.displayer(new CircleBitmapDisplayer()).build(), null);
		name.setText(data.getName());
		String placeTxt = data.getPlace();
		if (placeTxt != null && !placeTxt.equals("")) {
			place.setText("地址："+placeTxt);
		}else {
			place.setText("地址：暂无地址");
		}
		call.setText("电话联系:"+data.getTel());
		call.setOnClickListener(this);

		RelativeLayout dateRow = (RelativeLayout) this.findViewById(R.id.choose_date);
		dateRow.setOnClickListener(this);
		RelativeLayout timeRow = (RelativeLayout) this.findViewById(R.id.choose_time);
		timeRow.setOnClickListener(this);
		RelativeLayout typeRow = (RelativeLayout) this.findViewById(R.id.choose_type);
		typeRow.setOnClickListener(this);
		RelativeLayout kemuRow = (RelativeLayout) this.findViewById(R.id.choose_kemu);
		kemuRow.setOnClickListener(this);
		
		selectDate = (TextView)this.findViewById(R.id.select_date);
		selectTime = (TextView)this.findViewById(R.id.select_time);
		selectType = (TextView)this.findViewById(R.id.select_type);
		selectKemu = (TextView)this.findViewById(R.id.select_kemu);
		// The literal 请选择 doubles as the not-yet-chosen marker that submit tests for, so the two
		// strings must stay identical. The type row instead starts with the user's current
		// product's banxing, or empty text when productById finds none.
		selectDate.setText("请选择");
		selectTime.setText("请选择");
		selectKemu.setText("请选择");
		ProductData d = Data.user().productById(Data.user().getProductId());
		selectType.setText(d!=null ? d.getBanxing() : "");
		Button submit = (Button)this.findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}
	
	/**
	 * Returns the date n days from now as year-month-day, two spaces and the weekday; this is the
	 * form submit sends. Months are zero-based, hence +1, and DAY_OF_WEEK runs from 1 (Sunday) to
	 * 7 (Saturday), hence -1 into the Sunday-first table: a value of 7 picks 星期六.
	 */
	public static String afterNDay(int n) {
        Calendar c = Calendar.getInstance();
        new SimpleDateFormat("yyyy-MM-dd");
        c.setTime(new Date());
        c.add(Calendar.DATE, n);
        String[] week = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        return String.format("%d-%02d-%02d  %s", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), week[c.get(Calendar.DAY_OF_WEEK)-1]);
    }
	
	/**
	 * The same date as afterNDay(n), but with 年, 月 and 日 separators, as shown in the date chooser.
	 */
	public static String aferNDayAndWk(int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, n);
        String[] week = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        return String.format("%d年%02d月%02d日  %s", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), week[c.get(Calendar.DAY_OF_WEEK)-1]);
    }

	private void chooseDate() {
		ArrayList<String> tmp = new ArrayList<String>();
		// Lists the next ten days, tomorrow first, so list position index holds day index+1 and
		// the callback rebuilds that day in submit form. For example, picking the third entry
		// (index 2) stores the date three days ahead.
		for(int i=1;i<=10;i++){
			tmp.add(aferNDayAndWk(i));
		}
		CSTChooserDialog.show(this, "选择日期", tmp, new CSTChooserDialog.OnChooserListener() {

			@Override
			public void onClick(String select, int index) {
				selectDate.setText(afterNDay(index+1));
			}

		});
	}

	private void chooseTime() {
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add("上午");
		tmp.add("下午");
		CSTChooserDialog.show(this, "选择时段", tmp, new CSTChooserDialog.OnChooserListener() {

			@Override
			public void onClick(String select, int index) {
				selectTime.setText(select);
			}

		});
	}
	
	private void chooseType() {
		ArrayList<String> tmp = new ArrayList<String>();
		// Type options follow the user's product list order, and the picked banxing text itself is
		// what submit sends.
		ArrayList<ProductData> arr = Data.user().getProducts();
		for(ProductData d : arr){
			tmp.add(d.getBanxing());
		}
		CSTChooserDialog.show(this, "选择类型", tmp, new CSTChooserDialog.OnChooserListener() {

			@Override
			public void onClick(String select, int index) {
				selectType.setText(select);
			}

		});
	}
	
	private void chooseKemu() {
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add("科目二");
		tmp.add("科目三");
		CSTChooserDialog.show(this, "预约科目", tmp, new CSTChooserDialog.OnChooserListener() {

			@Override
			public void onClick(String select, int index) {
				selectKemu.setText(select);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_date:
			chooseDate();
			break;

		case R.id.choose_time:
			chooseTime();
			break;
			
		case R.id.choose_type:
			chooseType();
			break;

		case R.id.choose_kemu:
			chooseKemu();
			break;
			
		case R.id.call:
			Common.callPhone(this, data.getTel());
			break;
			
		case R.id.submit:
			// Checks run in date, time, subject order and stop at the first unset field with its
			// own toast; the type row's text is sent as it stands.
			final String date = selectDate.getText().toString();
			if(date.equals("请选择")){
				ViewUtils.showToast(this, "请选择预约日期");
				return;
			}
			final String time = selectTime.getText().toString();
			if(time.equals("请选择")){
				ViewUtils.showToast(this, "请选择预约时段");
				return;
			}
			final String kemu = selectKemu.getText().toString();
			if(kemu.equals("请选择")){
				ViewUtils.showToast(this, "请选择预约科目");
				return;
			}
			Data.http().commitYuyue(this, Data.user().getId(), data.getId(), date, time, selectType.getText().toString(), kemu, true,
					new HttpHelper.UserResultListener() {
						
						@Override
						public void onResult(int code, UserData data) {
							// Only code 1 is acted on: the history screen is launched and result
							// 100 is returned to the caller before this screen closes. Any other
							// code leaves the form as it is.
							if (code == 1) {
								ViewUtils.showToast(ReqYuyueActivity.this, "已发送预约请求");
								Intent intent = new Intent(ReqYuyueActivity.this, YuyueHistoryActivity.class);
								startActivity(intent);
								setResult(100);
								finish();
							}
						}
					});
			break;
		}
	}
}
