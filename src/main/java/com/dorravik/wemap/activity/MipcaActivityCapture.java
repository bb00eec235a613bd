/*
 * Scans a QR code from the camera preview and hands its text to the rest of the app through
 * EventBus. The camera opens once the preview surface exists, and each preview frame is tried with
 * a ZXing QRCodeReader. The first frame that decodes closes the camera, stores the text and
 * finishes the activity. The event is posted only from onDestroy, so the receiving screen gets it
 * after this one is gone.
 */
package com.dorravik.wemap.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorravik.wemap.event.QrEvent;
import com.dorravik.wemapnew.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

/**
 * 二维码扫描
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private String scanValue;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or starting the preview throws, e.g. no camera is available or it is in
			// use, a toast is shown and the screen closes.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			showToast(R.string.scan_camera_error);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// NV21 帧的前 width*height 字节是亮度
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole preview frame is used as the scan area, with no crop or mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is closed before finish so no further frames arrive and get decoded
			// again.
			closeCamera();
			scanValue = result.getText();
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 扫描界面走后, 登录界面已回到前台 (onResume 之后) 才送出结果
		if (scanValue != null)
			EventBus.getDefault().post(new QrEvent(scanValue));
	}

	private void closeCamera() {
		// Both a decoded frame and surfaceDestroyed call this; the null check turns the second
		// call into a no-op.
		if (camera != null) {
			// The preview callback is removed before stopping so onPreviewFrame is not called on a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
