/*
 * Runs the app's main tabbed screen. The RadioGroup's four tabs map to string tags, and each tag's
 * fragment is created on first use, added once to the content container, and after that only
 * hidden or shown. Tab changes from radio clicks, back handling and incoming intents all go
 * through toWhitch, which keeps curIndexId and the radio check in step before switchFragment swaps
 * fragments and updates the title bar. The right title button toggles between list fragments and a
 * shared "map" fragment that howToMap feeds with the current list's data. At start the city's area
 * data is loaded, either at once from a stored city or after a location callback.
 */
package com.misanix.dingding.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.LocationHelper;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.fragment.BaseListFragment;
import com.misanix.dingding.ui.fragment.FieldFragment;
import com.misanix.dingding.ui.fragment.HomeFragment;
import com.misanix.dingding.ui.fragment.JiaxiaoFragment;
import com.misanix.dingding.ui.fragment.ListMapFragment;
import com.misanix.dingding.ui.fragment.TrainerFragment;
import com.misanix.dingding.ui.fragment.UserFragment;
import com.misanix.dingding.ui.view.CitysPopWindow;
import com.misanix.dingding.ui.view.ViewUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends NavBarActivity{
	
	/**
	 * Radio id of the active tab. getTitleId, dealLocation and onRightClick branch on it, so it
	 * must be set before switchFragment runs. It starts at home to match the check made in
	 * onCreate.
	 */
	private int curIndexId = R.id.home;
	/**
	 * Fragment on screen. Its tag decides whether switchFragment does anything and is what
	 * onBackClick compares with "home".
	 */
	private Fragment curFragment;
	private RadioGroup radioGroup;
	
	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * ends the process.
	 */
	private long exitTime = 0;
	/**
	 * City picker, built on the first city click and reused afterwards.
	 */
	private CitysPopWindow popWin;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new Handler();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		// The radio is checked before the listener is attached, so this does not trigger toWhitch;
		// initFragment adds the home fragment itself.
		radioGroup.check(R.id.home);
		dealLocation();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.home:
					toWhitch("home");
					break;
				case R.id.field:
					toWhitch("field");
					break;
				case R.id.trainer:
					toWhitch("trainer");
					break;
				case R.id.user:
					toWhitch("user");
					break;
				}
			}
		});
		
		initFragment(savedInstanceState);
		
		initData();
		
		// Two seconds after creation, retries the area request if the user's field list is still
		// empty.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Data.user().getFields().size()==0)getAreaAndBest(Data.user().getChooseCity(), false);
			}
		}, 2000);
	}
	
	/**
	 * With a stored city, shows it and loads its areas at once. Otherwise it shows a placeholder
	 * label and registers a location callback that shows the located city and loads areas only if
	 * none are loaded yet. checkXuexi runs in both cases.
	 */
	public void initData(){
		if(Data.user().getChooseCity()!=null){
			setCity(Data.user().getChooseCity());
			getAreaAndBest(Data.user().getChooseCity(), false);
		}else{
			setCity("定位中");
			Data.location().setCallback(new LocationHelper.OnLocationCallback() {
				@Override
				public void onLocation() {
					setCity(Data.user().getChooseCity());
					// Posting with zero delay runs the request on the handler's main-thread queue
					// after the callback returns.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Data.user().getFields().size()==0)getAreaAndBest(Data.user().getChooseCity(), false);
						}
					}, 0);
				}
			});
		}
		checkXuexi();
	}
	
	//学车计时
	public void checkXuexi(){
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("userid", String.valueOf(Data.user().getId()));
		Data.http().post(Constant.url_checkXuexi, hash, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if(response!=null){
					String yuyueId = response.optString("yuyueid","0");
					long yuyueIdl = 0;
					try {
						yuyueIdl = Long.parseLong(yuyueId);
					} catch (Exception e) {}
					if(yuyueIdl>0){
						Intent intent = new Intent(MainActivity.this, WebActivity.class);
						intent.putExtra("title", "学车计时");
						// For example, yuyueid "15" gives url_timeKeeper + "/yuyueid/15".
						intent.putExtra("url", Constant.url_timeKeeper+"/yuyueid/"+yuyueIdl);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Only result code 1 has an effect: the shown city is updated when changeCity is set, and the
	 * home fragment, if present, is told loading finished. Any other code is ignored.
	 */
	public void getAreaAndBest(final String city, final boolean changeCity){
		Data.http().areasAndBest(MainActivity.this, city, false, new HttpHelper.UserResultListener() {
			@Override
			public void onResult(int code, UserData data) {
				if(code == 1){
					if(changeCity)setCity(city);
					HomeFragment home = (HomeFragment)getFragmentManager().findFragmentByTag("home");
					if(home!=null)home.loadFinish();
				}
			}
		});
	}
	
	/**
	 * Tags without a tab, such as "map" or "jiaxiao", leave curIndexId unchanged. When the radio
	 * differs, check fires onCheckedChanged, which re-enters toWhitch and performs the switch; the
	 * outer switchFragment then finds the tag already current. A null tag does nothing.
	 */
	public void toWhitch(String tag){
		if(tag!=null){
			if(tag.equals("home")){
				curIndexId = R.id.home;
			}else if(tag.equals("field")){
				curIndexId = R.id.field;
			}else if(tag.equals("trainer")){
				curIndexId = R.id.trainer;
			}else if(tag.equals("user")){
				curIndexId = R.id.user;
			}
			if(radioGroup.getCheckedRadioButtonId()!= curIndexId)radioGroup.check(curIndexId);
			switchFragment(tag);
			dealLocation();
		}
	}
	
	public void dealLocation(){
		if(curIndexId == R.id.home){
			setCityVisible(true);
		}else{
			setCityVisible(false);
		}
	}
	
	/**
	 * A fresh start adds the home fragment. After recreation the FragmentManager has restored
	 * fragments by tag, so home is shown and every other tag is hidden, which returns to the home
	 * tab whichever one was open. If home was not restored, curFragment stays null and
	 * switchFragment then does nothing.
	 */
	public void initFragment(Bundle savedInstanceState){
		if(savedInstanceState==null){
			curFragment = HomeFragment.create();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.add(R.id.id_content, curFragment, "home").commit();
		}else{
			FragmentManager mgr = getFragmentManager();
			Fragment home = mgr.findFragmentByTag("home");
			Fragment field = mgr.findFragmentByTag("field");
			Fragment trainer = mgr.findFragmentByTag("trainer");
			Fragment user = mgr.findFragmentByTag("user");
			Fragment map = mgr.findFragmentByTag("map");
			Fragment jiaxiao = mgr.findFragmentByTag("jiaxiao");
			
			curFragment = home;
			if(curFragment!=null){
				FragmentTransaction trans = mgr.beginTransaction();
				trans.show(curFragment);
				
				if(field!=null)trans.hide(field);
				if(trainer!=null)trans.hide(trainer);
				if(user!=null)trans.hide(user);
				if(map!=null)trans.hide(map);
				if(jiaxiao!=null)trans.hide(jiaxiao);
				
				trans.commit();
			}
		}
	}
	
	/**
	 * Skips when curFragment is null or already has this tag. An existing fragment with the tag is
	 * reused, otherwise one is created and added, so each tag has at most one instance. howToMap
	 * runs before curFragment is reassigned, so the map sees its source list.
	 */
	public void switchFragment(String tag) {
		if (curFragment != null && !curFragment.getTag().equals(tag)) {
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.animator.fragment_slide_right_enter, R.animator.fragment_slide_left_exit);
			Fragment fragment = this.getFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				fragment = createFragment(tag);
				howToMap(fragment);
				transaction.hide(curFragment).add(R.id.id_content, fragment, tag).commit();
			} else {
				howToMap(fragment);
				transaction.hide(curFragment).show(fragment).commit();
			}
			curFragment = fragment;
			setBackVisible(!tag.equals("home"));
			setTitleRight(tag);
			int id = getTitleId(tag);
			if(id!=-1)setMyTitle(id);
		}
	}
	
	/**
	 * Only a map target is affected. It receives the current fragment's tag as its source, plus
	 * that fragment's list data when it is a BaseListFragment, or null otherwise.
	 */
	public void howToMap(Fragment fragment){
		if(fragment instanceof ListMapFragment){
			ListMapFragment map = (ListMapFragment)fragment;
			ArrayList<? extends JxData> datas = null;
			if(curFragment instanceof BaseListFragment) datas = ((BaseListFragment)curFragment).getListDatas();
			map.setFrom(curFragment.getTag(), datas);
		}
	}
	
	/**
	 * The right button appears only for the list and map tags: lists get the map label and the map
	 * gets the list label.
	 */
	public void setTitleRight(String tag){
		if(tag.equals("field")||tag.equals("trainer")||tag.equals("jiaxiao")||tag.equals("map")){
			setRightVisible(true);
			changeRight(tag);
		}else{
			setRightVisible(false);
		}
	}
	
	public void changeRight(String tag){
		if(tag.equals("field")||tag.equals("trainer")||tag.equals("jiaxiao")){
			setRightTxt(R.string.txt_jx_map);
		}else if(tag.equals("map")){
			setRightTxt(R.string.txt_jx_list);
		}
	}
	
	/**
	 * Toggles list and map inside the field and trainer tabs. In the field tab the map returns to
	 * whichever list, "field" or "jiaxiao", it was opened from, as recorded by setFrom. Other tabs
	 * ignore the click.
	 */
	@Override
	public void onRightClick() {
		if(curFragment!=null){
			if(curIndexId == R.id.field){
				if(curFragment.getTag().equals("field")||curFragment.getTag().equals("jiaxiao")){
					switchFragment("map");
				}else if(curFragment.getTag().equals("map")){
					if(((ListMapFragment)curFragment).getFrom().equals("jiaxiao"))switchFragment("jiaxiao");
					else if(((ListMapFragment)curFragment).getFrom().equals("field"))switchFragment("field");
				}
			}else if(curIndexId == R.id.trainer){
				if(curFragment.getTag().equals("trainer")){
					switchFragment("map");
				}else if(curFragment.getTag().equals("map")){
					switchFragment("trainer");
				}
			}
		}
	}
	
	/**
	 * The title is chosen by tab rather than tag. In the field tab with tag "map" neither branch
	 * matches, so -1 is returned, setMyTitle is skipped and the list's title stays.
	 */
	public int getTitleId(String tag){
		int titleId = -1;
		if(curIndexId == R.id.home){
			titleId = R.string.app_name;
		}else if(curIndexId == R.id.field){
			if(tag.equals("jiaxiao")) titleId = R.string.txt_main_jx;
			else if(tag.equals("field"))titleId = R.string.txt_main_field;
		}else if(curIndexId == R.id.trainer){
			titleId = R.string.txt_main_trainer;
		}else if(curIndexId == R.id.user){
			titleId = R.string.txt_main_user;
		}
		return titleId;
	}
	
	/**
	 * Unknown tags fall back to a new HomeFragment.
	 */
	public Fragment createFragment(String tag) {
		return tag.equals("home") ? HomeFragment.create()
				: tag.equals("field") ? FieldFragment.create()
				: tag.equals("trainer") ? TrainerFragment.create()
				: tag.equals("user") ? UserFragment.create()
				: tag.equals("map") ? ListMapFragment.create() :
					tag.equals("jiaxiao") ? JiaxiaoFragment.create()
				: HomeFragment.create();
	}

	@Override
	public void onBackPressed() {
		// An open city picker is closed first, and only a later press navigates back.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		} else {
			onBackClick();
		}
	}

	@Override
	public void onBackClick() {
		if(!curFragment.getTag().equals("home")){
			curIndexId = R.id.home;
			toWhitch("home");
		}else{
			finish();
		}
	}
	
	/**
	 * Refuses when the user's status is above STATUS_NONE. The source maps jiaxiao to 0, field to
	 * 1 and trainer to 2, and any other string also gives 0. For example, ("trainer", 42, null)
	 * sends from 2 and fromId 42 with no banxing extra.
	 */
	public void toSignUp(String fromStr,long id,String banxing){
		if(Data.user().getStatus() >UserData.STATUS_NONE){
			ViewUtils.showToast(this, "已经报过名了!");
			return;
		}
		int from = 0;
		if(fromStr.equals("jiaxiao")){
			from = 0;
		}else if(fromStr.equals("field")){
			from = 1;
		}else if(fromStr.equals("trainer")){
			from = 2;
		}
		Intent intent = new Intent();
		intent.putExtra("from", from);
		intent.putExtra("fromId", id);
		if(banxing!=null)intent.putExtra("banxing", banxing);
		intent.setClass(this, SignupActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCityClick() {
		if(Data.location().isNoLocation() || Data.user().getFinishs().size()==0){
			return;
		}
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		} else {
			if(popWin == null){
				popWin = new CitysPopWindow(this, new CitysPopWindow.OnGridItemClickListener() {
					@Override
					public void onGridClick(int gridId, int itemId) {
						if (gridId == R.id.finish) {
							String city = Data.user().getFinishs().get(itemId);
							if (!city.equals(Data.user().getChooseCity())) {
								getAreaAndBest(city, true);
							}
						}
					}
				});
				popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setBackgroundAlpha(false);
					}
				});
			}
			// Each show adds one dim mask, and the dismiss listener removes it.
			popWin.showAsDropDown(city);
			setBackgroundAlpha(true);
		}
	}
	
	/**
	 * Adds a full-size, semi-transparent black view tagged "backgroud" over the content, or
	 * removes the view found by that tag.
	 */
	public void setBackgroundAlpha(boolean isZZ) {
		ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		if(isZZ){
			View mask = new View(this);
			mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			mask.setBackgroundColor(0x77000000);
			mask.setTag("backgroud");
			contentView.addView(mask);
		}else{
			View mask = contentView.findViewWithTag("backgroud");
			contentView.removeView(mask);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the home tab the back key goes to the double-press exit; elsewhere default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && curIndexId == R.id.home) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * For example, a first press at time t shows the hint and stores t. A press at t+1500
	 * finishes, reports the kill to Umeng analytics and exits the process, while one at t+2500
	 * only shows the hint again.
	 */
	public void exit(){
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ViewUtils.showToast(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			MobclickAgent.onKillProcess(MainActivity.this);
			System.exit(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The "ui" extra names a tab tag. Blanking it after use stops a later read of the stored
		// intent from switching again.
		String ui = intent.getStringExtra("ui");
		if(ui!=null && !ui.equals("")){
			toWhitch(ui);
			intent.putExtra("ui", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
