package com.misanix.dingding.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.utils.Common;

/**
 * 扫一扫: decodes QR codes from the camera preview. A code holding a trainer id binds that trainer
 * to the user.
 */
public class EwmScanActivity extends NavBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceHolder holder;
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;
	/** True once a trainer id was read: later frames are ignored. */
	private boolean handled;
	private String lastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Data.user().isLogin()) {
			Common.toLogin(this);
			return;
		}
		setBackVisible(true);
		setMyTitle("扫一扫");
		setContentView(R.layout.activity_ewmscan);
		holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasSurface) startCamera();
	}

	@Override
	public void onPause() {
		stopCamera();
		super.onPause();
	}

	private void startCamera() {
		if (camera != null) return;
		try {
			camera = Camera.open();
			if (camera == null) return;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			stopCamera();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handled) return;
		String text = decode(data, previewWidth, previewHeight);
		if (text != null && !text.equals(lastText)) {
			lastText = text;
			onScanned(text.trim());
		}
	}

	/**
	 * Reads a QR code from a preview frame (NV21: the luminance plane comes first). Returns its
	 * text, or null when the frame holds none.
	 */
	public static String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The text of a trainer's code is the trainer id. Anything else is not bound.
	 */
	private void onScanned(String text) {
		long trainerId;
		try {
			trainerId = Long.parseLong(text);
		} catch (NumberFormatException e) {
			ViewUtils.showToast(this, "请扫描教练的二维码哦！");
			return;
		}
		handled = true;
		Data.http().bindMyTrainer(this, Data.user().getId(), trainerId, true, new HttpHelper.UserResultListener() {
			@Override
			public void onResult(int code, UserData user) {
				// Code 100 (no network) was already shown by the request.
				if (code == 1) ViewUtils.showToast(EwmScanActivity.this, "绑定教练成功！");
				else if (code != 100) ViewUtils.showToast(EwmScanActivity.this, "绑定教练失败了哦！");
				finish();
			}
		});
	}
}
