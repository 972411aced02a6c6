/*
 * Shows the signed-in user's profile screen: avatar, name, unread-message dot, optional balance
 * and time panel, and a grid of entries that open other activities. onCreate builds the circular
 * avatar display options and the social share configuration. onCreateView inflates the layout and
 * wires every entry to onClick, and updateData refreshes the header from Data.user() on first
 * build, on onResume and when the fragment is shown again. Changing the avatar runs as a chain of
 * results: the popup starts the gallery or camera, onActivityResult sends the picture to crop, and
 * the crop result is shown and handed to upload.
 */
package com.misanix.dingding.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.activity.CouponActivity;
import com.misanix.dingding.ui.activity.EventsActivity;
import com.misanix.dingding.ui.activity.EwmScanActivity;
import com.misanix.dingding.ui.activity.FeedbackActivity;
import com.misanix.dingding.ui.activity.MessagesActivity;
import com.misanix.dingding.ui.activity.MyTrainerActivity;
import com.misanix.dingding.ui.activity.OrderListActivity;
import com.misanix.dingding.ui.activity.RechargeActivity;
import com.misanix.dingding.ui.activity.SettingActivity;
import com.misanix.dingding.ui.activity.UserActivity;
import com.misanix.dingding.ui.activity.WebActivity;
import com.misanix.dingding.ui.activity.YuyueHistoryActivity;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.ui.view.CircleDrawable;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.dialog.CSTTextDialog;
import com.misanix.dingding.ui.view.spinnerview.AbstractSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.NormalSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.SpinerPopWindow;
import com.misanix.dingding.utils.Base64;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Temporary file on external storage that the camera writes to and crop writes its output to,
	 * so one path serves both steps.
	 */
	private final static String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Avatar source picker, created on the first avatar tap and reused after that.
	 */
	private SpinerPopWindow popWin;
	/**
	 * Last cropped avatar, set in onActivityResult before upload() compresses it.
	 */
	private Bitmap bitmap;

	private TextView name;
	private ImageView img;
	private TextView feedback;
	private Button loginout;
	private TextView share;
	/**
	 * Balance and time panel, shown only when Data.user().isZxzk() is true.
	 */
	private LinearLayout zxzk_layout;

	/**
	 * Circular avatar options built in onCreate, used by every ImageLoader call here.
	 */
	private DisplayImageOptions options;
	private TextView leftMoney;
	private TextView all_sec;
	private TextView left_sec;

	/**
	 * Unread-message marker, set VISIBLE or INVISIBLE by updateData, so its space is kept even
	 * when hidden.
	 */
	private View newMsg;

	/**
	 * 配置分享内容及微信、QQ分享平台
	 * */
	private void initShare() {

		// mController is a field initializer, so it already exists when onCreate calls this method
		// even though it is declared at the end of the class.
		mController.setShareContent(Constant.share_content);
		mController.setShareMedia(new UMImage(getActivity(),
				Constant.share_imgUrl));

		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
		wxHandler.setTitle(Constant.share_title);
		wxHandler.setTargetUrl(Constant.share_url);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTitle(Constant.share_title);
		wxCircleHandler.setTargetUrl(Constant.share_url);
		wxCircleHandler.addToSocialSDK();

		String _qq_AppID = "YOUR_QQ_APP_ID";

		String _qq_AppKEY = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				_qq_AppID, _qq_AppKEY);
		qqSsoHandler.setTitle(Constant.share_title);
		qqSsoHandler.setTargetUrl(Constant.share_url);
		qqSsoHandler.addToSocialSDK();

		// QQ空间

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				_qq_AppID, _qq_AppKEY);
		qZoneSsoHandler.setTargetUrl(Constant.share_url);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Factory with no arguments; the fragment reads its state from Data.user(), not from a Bundle.
	 */
	public static UserFragment create() {
		UserFragment fragment = new UserFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launcher icon, drawn as a circle, is shown while loading, for an empty URI and on
		// failure, so the avatar slot is never blank.
		CircleDrawable cd = new CircleDrawable(BitmapFactory.decodeResource(
				getActivity().getResources(), R.mipmap.ic_launcher));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(cd)
				.showImageOnLoading(cd).showImageOnFail(cd)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer()).build();

		initShare();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent is null here, so the layout's root attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_user, null);
		initView(view);
		return view;
	}

	public void initView(View view) {

		name = (TextView) view.findViewById(R.id.name);

		feedback = (TextView) view.findViewById(R.id.fb);
		img = (ImageView) view.findViewById(R.id.img);
		img.setOnClickListener(this);
		feedback.setOnClickListener(this);

		loginout = (Button) view.findViewById(R.id.exit);
		loginout.setOnClickListener(this);

		share = (TextView) view.findViewById(R.id.share);
		share.setOnClickListener(this);

		TextView order = (TextView) view.findViewById(R.id.order);
		order.setOnClickListener(this);

		TextView selfInfo = (TextView) view.findViewById(R.id.info);
		selfInfo.setOnClickListener(this);

		TextView setting = (TextView) view.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		TextView help = (TextView) view.findViewById(R.id.help);
		help.setOnClickListener(this);

		TextView myTrainer = (TextView) view.findViewById(R.id.mytrainer);
		myTrainer.setOnClickListener(this);

		TextView progress = (TextView) view.findViewById(R.id.progress);
		progress.setOnClickListener(this);

		TextView notify = (TextView) view.findViewById(R.id.notify);
		notify.setOnClickListener(this);

		TextView yhq = (TextView) view.findViewById(R.id.yhq);
		yhq.setOnClickListener(this);

		TextView czzx = (TextView) view.findViewById(R.id.czzx);
		czzx.setOnClickListener(this);

		TextView yyjl = (TextView) view.findViewById(R.id.yyjl);
		yyjl.setOnClickListener(this);

		zxzk_layout = (LinearLayout) view.findViewById(R.id.zxzk);

		// leftMoney looks up R.id.czzx, the same id as the recharge entry, so the recharge text
		// itself shows the balance.
		leftMoney = (TextView) view.findViewById(R.id.czzx);
		all_sec = (TextView) view.findViewById(R.id.alltime_num);
		left_sec = (TextView) view.findViewById(R.id.lefttime_num);

		LinearLayout sys = (LinearLayout) view.findViewById(R.id.sys);
		sys.setOnClickListener(this);
		if (Data.user().isZxzk()) {
			zxzk_layout.setVisibility(View.VISIBLE);

			// The layout text is used as a format pattern with the amount as its argument; for a
			// logged-in user, updateData replaces it with a fixed pattern right after.
			String str = leftMoney.getText().toString();
			String left = String.format("￥%.2f", Data.user().getLeftMoney());
			str = String.format(str, left);
			Common.setSpecTxt(leftMoney, str, left,
					android.graphics.Color.rgb(255, 149, 0));

			all_sec.setText(StringUtil.floatStr(Data.user().getAll_sec()));
			left_sec.setText(StringUtil.floatStr(Data.user().getLeft_sec()));
		} else {
			zxzk_layout.setVisibility(View.GONE);
		}

		newMsg = view.findViewById(R.id.newmsg);

		// Fills the header once the views exist; the same call runs again on every resume.
		updateData();

	}

	@Override
	public void onResume() {
		super.onResume();

		updateData();
	}

	public void updateData() {

		// For a guest only the name, avatar and button text are reset; the unread dot and the
		// balance panel keep whatever state they had.
		if (!Data.user().isLogin()) {
			name.setText(R.string.nologin);
			img.setImageResource(R.mipmap.ic_launcher);
			loginout.setText(R.string.login);

		} else {
			ImageLoader.getInstance().displayImage(Data.user().getImgUrl(), img,
					options, null);
			String txt = Data.user().getName();
			// Falls back to the phone number only when the name is null; an empty name is shown as
			// it is.
			if (txt != null) {
				name.setText(txt);
			} else
				name.setText(Data.user().getPhone());

			loginout.setText(R.string.loginout);

			if(Data.user().getNoReadMsgCount() > 0)
				newMsg.setVisibility(View.VISIBLE);
			else
				newMsg.setVisibility(View.INVISIBLE);
			
			if (Data.user().isZxzk()) {
				zxzk_layout.setVisibility(View.VISIBLE);
				
			} else
				zxzk_layout.setVisibility(View.GONE);

			if (leftMoney != null) {
				// Example: a balance of 12.5 gives "￥12.50" and then "充值中心 (用户余额￥12.50元)", and
				// Common.setSpecTxt gets the full text, the amount and the orange color
				// rgb(255,149,0).
				String left = String.format("￥%.2f", Data.user().getLeftMoney());
				String str = String.format("充值中心 (用户余额%s元)", left);
				Common.setSpecTxt(leftMoney, str, left,
						android.graphics.Color.rgb(255, 149, 0));
			}

			if (all_sec != null) {
				all_sec.setText(StringUtil.floatStr(Data.user().getAll_sec()));
			}

			if (left_sec != null) {
				left_sec.setText(StringUtil.floatStr(Data.user().getLeft_sec()));
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs when a hidden fragment becomes visible, where onResume is not called.
		if (!hidden)
			updateData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img:
			if (popWin == null) {
				popWin = new SpinerPopWindow(getActivity(), -1);
				popWin.setAnimationStyle(R.style.PopupAnimation);
			}

			// The list, width, adapter and listener are set again on each showing; position 0
			// opens the gallery and any other position opens the camera.
			if (!popWin.isShowing()) {
				ArrayList<String> arr = new ArrayList<String>();
				arr.add("从相册选择");
				arr.add("拍照上传");
				popWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				popWin.setAdatper(new NormalSpinerAdapter(getActivity()));
				popWin.refreshData(arr, 0);
				popWin.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						if (pos == 0) {
							gallery();
						} else {
							camera();
						}

					}
				});

				// Shown at the bottom of the fragment's root view, so getView() must not be null.
				popWin.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.info:
			if (Data.user().isLogin()) {
				intent = new Intent();
				intent.setClass(getActivity(), UserActivity.class);
				getActivity().startActivity(intent);
			} else {
				Common.toLogin(getActivity());
			}

			break;
		case R.id.notify:
			intent = new Intent(getActivity(), MessagesActivity.class);
			startActivity(intent);

			break;
		case R.id.order:
			if (Data.user().isLogin()) {
				intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				getActivity().startActivity(intent);
			} else {
				Common.toLogin(getActivity());
			}
			break;
		case R.id.mytrainer:
			// Only a status above UserData.STATUS_NONE opens the trainer screen; request code 100
			// is not handled in onActivityResult and goes straight to super.
			if (Data.user().getStatus() > UserData.STATUS_NONE) {
				intent = new Intent();
				intent.setClass(getActivity(), MyTrainerActivity.class);
				startActivityForResult(intent, 100);
			} else {
				ViewUtils.showToast(getActivity(), "您还没有成功报名哦！");
			}
			break;
		case R.id.progress:
			intent = new Intent(getActivity(), EventsActivity.class);
			startActivity(intent);

			break;
		case R.id.sys:
			intent = new Intent(getActivity(), EwmScanActivity.class);
			startActivity(intent);

			break;
		case R.id.czzx:
			intent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intent);

			break;
		case R.id.yyjl:
			intent = new Intent(getActivity(), YuyueHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.yhq:
			intent = new Intent(getActivity(), CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.fb:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", Constant.url_helpCenter);
			intent.putExtra("title", "帮助中心");
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// A guest's button reads 登录, so it opens the login screen with no logout question.
			if (!Data.user().isLogin()) {
				Common.toLogin(getActivity());
				break;
			}
			CSTTextDialog.show(getActivity(), "退出账户", "您确定要退出当前账户？",
					new CSTTextDialog.OnOkListener() {

						@Override
						public void onOkClick() {

							// Only a logged-in user gets this question: log out, then open the login
							// screen.
							Data.user().loginout();
							Common.toLogin(getActivity());
						};
					});

			break;
		case R.id.share:
			// The Sina and Tencent platforms are removed from the share panel before each open, so
			// only the handlers added in initShare remain.
			if (mController != null) {
				mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
						SHARE_MEDIA.TENCENT);

				mController.openShare(getActivity(), false);
			}

			break;
		}

	}

	public void upload() {
		try {

			// Compresses the current bitmap as JPEG at quality 100 into memory and Base64-encodes
			// the bytes for the request, which is keyed by the user's phone.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] buffer = out.toByteArray();

			String photo = Base64.encode(buffer, 0, buffer.length);

			Data.http().uploadimg(getActivity(), Data.user().getPhone(), photo,
					false, new HttpHelper.UserResultListener() {

						@Override
						public void onResult(int resultCode, UserData result) {
							// Only result code 1 reloads the avatar from Data.user().getImgUrl()
							// and shows the success toast; other codes do nothing here.
							if (resultCode == 1) {
								ImageLoader.getInstance().displayImage(
										Data.user().getImgUrl(), img, options,
										null);
								ViewUtils.showToast(getActivity(), "头像上传成功！");
							}
						}
					});
		} catch (Exception e) {
			// Any failure, including a null bitmap, is only printed and the avatar upload is
			// dropped silently.
			e.printStackTrace();
		}
	}

	/**
	 * 从相册获取图片
	 * */
	public void gallery() {
		// The picked image returns through onActivityResult as PHOTO_REQUEST_GALLERY with its URI
		// in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 调用照相机拍照
	 * */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is given, and onActivityResult then skips
		// cropping because it checks hasSdcard() as well.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private Uri lastUri;

	/**
	 * 系统返回值的处理
	 * **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// The result code is not checked; a cancelled pick is skipped only because data is
				// null.
				lastUri = data.getData();
				// 得到了图片的路径
				crop(lastUri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 保证内存卡存在; a cancelled shot leaves no new picture to crop
			if (hasSdcard() && resultCode == Activity.RESULT_OK) {
				lastUri = Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME));
				crop(lastUri);
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			// 从剪切图片返回的数据; a cancelled crop keeps the avatar as it was

			try {
				// Once lastUri is set, a crop was asked for, so the bitmap is read from the crop's
				// output file. The crop's returned "data" extra and the fixed file are read only
				// while lastUri is null, and lastUri is never reset here.
				if (lastUri != null) {
					bitmap = getBitmapFromUri(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)), getActivity());
				} else if (data != null) {
					if (data.hasExtra("data")) {
						bitmap = (Bitmap) data.getParcelableExtra("data");
					}
				} else {
					bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ PHOTO_FILE_NAME);
				}

				img.setImageDrawable(new CircleDrawable(bitmap));
				upload();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called for every request code, including the 100 sent for the trainer screen.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the resolver read fails, because the exception is caught and only printed.
	 */
	public static Bitmap getBitmapFromUri(final Uri uri, final Context mContext) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a 1:1 crop scaled to 250 by 250 pixels, with the JPEG written to the temporary
		// file rather than returned in the intent.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME)));

		// The cropped image comes back as PHOTO_REQUEST_CUT, where it is read from the temporary
		// file because lastUri is set by then.
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Share controller built when the fragment is constructed, shared by initShare and the share
	 * entry in onClick.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

}
