// Stand-in for afinal's FinalBitmap: loads an image URL into an ImageView off the main thread, scaled to the configured bounds.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private int maxWidth, maxHeight, loadingRes, failRes;
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configBitmapMaxHeight(int h) {
		maxHeight = h;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int w) {
		maxWidth = w;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingRes = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		failRes = resId;
		return this;
	}

	public void display(final ImageView view, final String url) {
		if (view == null)
			return;
		pending.put(view, String.valueOf(url));
		if (url == null || url.length() == 0) {
			show(view, null);
			return;
		}
		if (loadingRes != 0)
			view.setImageResource(loadingRes);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					byte[] data = FinalHttp.read(c.getInputStream());
					c.disconnect();
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, o);
					int s = 1;
					while ((maxWidth > 0 && o.outWidth / (s * 2) >= maxWidth) || (maxHeight > 0 && o.outHeight / (s * 2) >= maxHeight))
						s *= 2;
					o = new BitmapFactory.Options();
					o.inSampleSize = s;
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, o);
				} catch (Exception e) {
					bmp = null;
				}
				final Bitmap result = bmp;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pending.get(view)))
							show(view, result);
					}
				});
			}
		}).start();
	}

	private void show(ImageView view, Bitmap bmp) {
		pending.remove(view);
		if (bmp != null)
			view.setImageBitmap(bmp);
		else if (failRes != 0)
			view.setImageResource(failRes);
	}
}
