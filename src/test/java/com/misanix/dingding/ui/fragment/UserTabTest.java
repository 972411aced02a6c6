package com.misanix.dingding.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.misanix.dingding.AppTestBase;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.ui.activity.EwmScanActivity;
import com.misanix.dingding.ui.activity.LoginActivity;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.activity.UserActivity;
import com.misanix.dingding.ui.activity.WebActivity;
import com.misanix.dingding.ui.view.CircleDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The User tab (UserFragment): summary, avatar, share, logout, scan and help. */
@Config(shadows = UserTabTest.MediaBitmaps.class)
public class UserTabTest extends AppTestBase {

	/** The main screen on its User tab; for the test user, the lesson-timer page it opens at start is set aside. */
	private static MainActivity userTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (Data.user().isLogin()) {
			waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
			nextStarted(m);
			shadowOf(m).getNextStartedActivityForResult();
		}
		m.findViewById(R.id.main_radiogroup).findViewById(R.id.user).performClick();
		waitFor(() -> m.getFragmentManager().findFragmentByTag("user") != null);
		return m;
	}

	private static View view(MainActivity m, int id) {
		return m.getFragmentManager().findFragmentByTag("user").getView().findViewById(id);
	}

	private static String text(MainActivity m, int id) {
		return ((TextView) view(m, id)).getText().toString();
	}

	// the summary of a logged-in account; 个人资料 opens the personal information
	@Test
	public void summaryOfLoggedInUser() {
		login();
		MainActivity m = userTab();
		assertEquals("测试学员", text(m, R.id.name));
		assertEquals("退出登录", text(m, R.id.exit));
		assertEquals(View.VISIBLE, view(m, R.id.newmsg).getVisibility());
		assertEquals("充值中心 (用户余额￥120.50元)", text(m, R.id.czzx));
		assertEquals(View.VISIBLE, view(m, R.id.zxzk).getVisibility());
		assertEquals("600", text(m, R.id.alltime_num));
		assertEquals("480", text(m, R.id.lefttime_num));
		view(m, R.id.info).performClick();
		assertEquals(UserActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	// a guest sees the login button, and 个人资料 leads to the login screen
	@Test
	public void guestIsAskedToLogin() {
		MainActivity m = userTab();
		assertEquals("未登录", text(m, R.id.name));
		assertEquals("登录", text(m, R.id.exit));
		assertEquals(View.GONE, view(m, R.id.zxzk).getVisibility());
		view(m, R.id.info).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	private static File picture(String name, int size) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static IntentForResult popupChoice(MainActivity m, int row) {
		view(m, R.id.img).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) p.getContentView().findViewById(R.id.spiner_list);
		assertEquals("从相册选择", l.getAdapter().getItem(0));
		assertEquals("拍照上传", l.getAdapter().getItem(1));
		l.performItemClick(null, row, row);
		return shadowOf(m).getNextStartedActivityForResult();
	}

	/** Hands the started screen's answer back to the app, and returns what the app starts next. */
	private static IntentForResult answer(MainActivity m, IntentForResult r, Intent data) {
		shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, data);
		return shadowOf(m).getNextStartedActivityForResult();
	}

	/** Checks the crop request, writes the crop's 250x250 output where it asks, and waits for the upload. */
	private static void cropAndUpload(MainActivity m, IntentForResult crop, Uri source) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		assertEquals(250, crop.intent.getIntExtra("outputX", 0));
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()).getName(), 250);
		int before;
		synchronized (server.store()) {
			before = server.store().images.size();
		}
		assertNull(answer(m, crop, null));
		assertEquals("头像上传成功！", lastToast());
		synchronized (server.store()) {
			assertEquals(before + 1, server.store().images.size());
			String path = null;
			for (String p : server.store().images.keySet()) path = p;
			assertEquals("http://api.example" + path, server.store().userByPhone(PHONE).getString("img_path"));
			byte[] jpeg = Base64.getDecoder().decode(server.store().images.get(path));
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
			// the crop's 250x250 output, not its source
			assertEquals(250, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		}
	}

	/** The device's media store, which decodes the picture that a Uri names (Robolectric's names a blank one after it). */
	@Implements(MediaStore.Images.Media.class)
	public static class MediaBitmaps {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			try (InputStream in = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	// from the album: pick, crop, upload (cancelling the album first changes nothing)
	@Test
	public void avatarFromAlbum() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		MainActivity m = userTab();
		IntentForResult pick = popupChoice(m, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(m).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		pick = popupChoice(m, 0);
		Uri photo = Uri.fromFile(picture("album.jpg", 600));
		cropAndUpload(m, answer(m, pick, new Intent().setData(photo)), photo);
	}

	/** The device's media store, which the framework asks for a content Uri of a camera's output file. */
	public static class Media extends ContentProvider {
		static final Uri ITEM = Uri.parse("content://media/external/images/media/1");
		static String scanned;
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, ITEM);
			return b;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The test user's User tab, with the storage mounted and the media store that names the camera's output. */
	private static MainActivity cameraReady() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login();
		return userTab();
	}

	// from the camera: shoot, crop, upload
	@Test
	public void avatarFromCamera() throws Exception {
		MainActivity m = cameraReady();
		IntentForResult shot = popupChoice(m, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(Media.ITEM, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File photo = new File(Media.scanned);
		picture(photo.getName(), 600);
		cropAndUpload(m, answer(m, shot, null), Uri.fromFile(photo));
	}

	// a cancelled shot opens no crop, and a cancelled crop neither shows nor uploads the uncropped shot
	@Test
	public void avatarCancelled() throws Exception {
		MainActivity m = cameraReady();
		IntentForResult shot = popupChoice(m, 1);
		shadowOf(m).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		shot = popupChoice(m, 1);
		picture(new File(Media.scanned).getName(), 600);
		IntentForResult crop = answer(m, shot, null);
		// the avatar shown is the image loader's (its circled placeholder is one kept drawable), never a new circled shot
		Drawable before = ((ImageView) view(m, R.id.img)).getDrawable();
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		Drawable after = ((ImageView) view(m, R.id.img)).getDrawable();
		assertTrue(after == before || !(after instanceof CircleDrawable));
	}

	// the share button hands over to the share SDK (its stand-in shows no panel); the tab stays
	@Test
	public void shareStaysOnTab() {
		MainActivity m = userTab();
		view(m, R.id.share).performClick();
		assertNull(nextStarted(m));
		assertFalse(m.isFinishing());
	}

	// logout asks first; cancel keeps the login, OK logs out and opens the login screen
	@Test
	public void logoutAsksFirst() {
		login();
		MainActivity m = userTab();
		view(m, R.id.exit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("退出账户", ((TextView) d.findViewById(R.id.tv_share_title)).getText().toString());
		d.findViewById(R.id.btn_myinfo_cancel).performClick();
		assertFalse(d.isShowing());
		assertTrue(Data.user().isLogin());
		view(m, R.id.exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		assertFalse(Data.user().isLogin());
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	/** A camera preview frame (NV21) of the given size showing a QR code of text in its middle (none for null). */
	private static byte[] frame(String text, int w, int h) throws Exception {
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		int s = Math.min(w, h);
		if (text == null) return nv21;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
		for (int y = 0; y < s; y++) {
			for (int x = 0; x < s; x++) {
				if (qr.get(x, y)) nv21[(y + (h - s) / 2) * w + x + (w - s) / 2] = 0;
			}
		}
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		return nv21;
	}

	/** Opens the scan screen from the tab, with its preview surface created and the camera running. */
	private static EwmScanActivity scanner(MainActivity m) {
		view(m, R.id.sys).performClick();
		Intent i = nextStarted(m);
		assertEquals(EwmScanActivity.class.getName(), i.getComponent().getClassName());
		EwmScanActivity a = Robolectric.buildActivity(EwmScanActivity.class, i).setup().get();
		SurfaceView v = (SurfaceView) a.findViewById(R.id.preview);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
		return a;
	}

	private static Camera.Size previewSize() {
		Camera c = Camera.open();
		Camera.Size s = c.getParameters().getPreviewSize();
		c.release();
		return s;
	}

	// scanning a trainer's code binds that trainer
	@Test
	public void scanBindsTrainer() throws Exception {
		login();
		EwmScanActivity a = scanner(userTab());
		Camera.Size s = previewSize();
		a.onPreviewFrame(frame("3", s.width, s.height), null);
		assertEquals("绑定教练成功！", lastToast());
		assertTrue(a.isFinishing());
		synchronized (server.store()) {
			assertEquals(3, server.store().userByPhone(PHONE).getLong("jiaolianid"));
		}
	}

	// an empty frame is skipped, and a code that is no trainer id is refused with a toast
	@Test
	public void scanRefusesOtherCodes() throws Exception {
		login();
		EwmScanActivity a = scanner(userTab());
		Camera.Size s = previewSize();
		long trainer = Data.user().getMyJiaolianId();
		a.onPreviewFrame(frame(null, s.width, s.height), null);
		assertNull(ShadowToast.getLatestToast());
		a.onPreviewFrame(frame("http://example.com/x", s.width, s.height), null);
		assertEquals("请扫描教练的二维码哦！", lastToast());
		assertFalse(a.isFinishing());
		synchronized (server.store()) {
			assertEquals(trainer, server.store().userByPhone(PHONE).getLong("jiaolianid"));
		}
	}

	@Test
	public void helpCentreOpens() {
		login();
		MainActivity m = userTab();
		view(m, R.id.help).performClick();
		Intent i = nextStarted(m);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		assertEquals("帮助中心", ((TextView) w.findViewById(R.id.title)).getText().toString());
		assertEquals("http://api.example/index.php?s=/addon/Api/Dingxueyuan/help",
				shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
