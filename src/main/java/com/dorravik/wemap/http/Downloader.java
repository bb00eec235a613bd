/*
 * Streams a URL into a temp file beside the target and then renames it into place, so the target
 * only appears once it is complete. While reading, it reports progress to the optional listener in
 * whole multiples of its step below 100. It reports 100 once, after the rename.
 */
package com.dorravik.wemap.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：把url下载到文件，按ProgressListener的步长报告整数百分比
 */
public class Downloader {

	public static abstract class ProgressListener {
		int step;

		public ProgressListener(int step) {
			this.step = step;
		}

		public abstract void onProgressChanged(int percentage);
	}

	private String url;
	private File file;
	private ProgressListener listener;

	public Downloader(String url, File file) {
		this(url, file, null);
	}

	public Downloader(String url, File file, ProgressListener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	public void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// This is -1 when the server sends no length. In that case no interim progress is
			// reported, only the final 100.
			long total = conn.getContentLength();
			long done = 0;
			int reported = 0;
			File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (listener != null && total > 0) {
						int percentage = (int) (done * 100 / total);
						// Example with step 10 and total 20000: after 8192 bytes 40 is reported,
						// and after 16384 bytes the raw 81 becomes 80. The 100 at the end is left
						// to the call after the rename.
						if (percentage < 100 && percentage - reported >= listener.step) {
							reported = percentage - percentage % listener.step;
							listener.onProgressChanged(reported);
						}
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("rename failed " + file);
			}
			if (listener != null) {
				listener.onProgressChanged(100);
			}
		} finally {
			conn.disconnect();
		}
	}
}
