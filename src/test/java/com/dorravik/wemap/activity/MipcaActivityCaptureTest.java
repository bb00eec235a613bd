/*
 * Follows a QR scan from the login screen. The scan button starts MipcaActivityCapture with extra
 * from=0, and the test raises surfaceCreated on the preview's fake surface holder so that the
 * scanner opens and previews the camera. Frames are then pushed through the preview callback: a
 * blank frame leaves the scanner open, while a frame drawn by frame from "test" makes it finish
 * and release the camera. The lifecycle is then stepped in the order Android uses, and the login
 * name field must read "test".
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemapnew.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** A QR code seen by the camera fills the login name once the login screen is back in front. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Before
	public void setUp() {
		AppHarness.reset();
	}

	/** An NV21 frame whose luminance shows the text as a QR code. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// Encoded at the preview's width and height so that each matrix cell maps to one pixel.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 holds w*h luminance bytes followed by w*h/2 chroma bytes, e.g. 640x480 needs 460800
		// bytes; only the luminance plane is filled and the chroma stays zero.
		byte[] f = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				f[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		return f;
	}

	@Test
	public void scannedCodeGoesIntoTheLoginName() throws Exception {
		ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = loginScreen.get();
		login.findViewById(R.id.scan).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(0, next.getIntExtra("from", -1));
		// The login screen is paused and stopped as it would be beneath the scanner, so that it
		// can be restarted later.
		loginScreen.pause().stop();
		ActivityController<MipcaActivityCapture> scanner = Robolectric.buildActivity(MipcaActivityCapture.class, next).setup();
		MipcaActivityCapture scan = scanner.get();

		// the host makes the preview surface
		SurfaceView view = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		Camera camera = scan.camera;
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		// An all-zero frame of the right NV21 size holds no code.
		shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scan.isFinishing());
		shadow.invokePreviewCallback(frame("test", size.width, size.height));
		assertTrue(scan.isFinishing());
		assertTrue(shadow.isReleased());
		// as Android does: the scanner pauses, the login screen comes back, then the scanner goes
		scanner.pause();
		loginScreen.restart().resume();
		scanner.stop().destroy();
		// Idling the main looper runs any work still queued before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("test", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
	}
}
