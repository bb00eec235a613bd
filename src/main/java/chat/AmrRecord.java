/*
 * Records microphone audio into a new AMR narrowband file for each take. Callers call ready() to
 * pick the file, start() to record and stop() to finish and release. Afterwards they either read
 * getFile() or call deleteOldFile(). getAmplitude() reads the level while a recording runs.
 */
package chat;

import android.media.MediaRecorder;

import com.dorravik.wemap.constants.Configure;

import java.io.File;
import java.io.IOException;

/**
 * 录音：MediaRecorder录AMR_NB到Configure.ROOT_DIR + AMR_DOWNLOAD_DIR
 */
public class AmrRecord implements RecordImp {

	/**
	 * Null whenever no recording is active, which makes getAmplitude() return 0 and a repeated
	 * stop() return at once.
	 */
	private MediaRecorder recorder;
	private File file;

	public File getFile() {
		return file;
	}

	// 每段录音一个新文件
	public void ready() {
		File dir = new File(Configure.ROOT_DIR + Configure.AMR_DOWNLOAD_DIR);
		dir.mkdirs();
		// Named by the current epoch milliseconds, so each ready() normally gets a fresh file.
		file = new File(dir, System.currentTimeMillis() + ".amr");
	}

	public void start() {
		// Needs ready() first; any setup failure is only logged, leaving the recorder non-null but
		// not started, so the later stop() throws and is caught.
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder and output file, then
			// prepare(), then start().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 没录到数据时stop会抛异常
			e.printStackTrace();
		}
		// Runs even when stop() threw, so the native recorder is always released.
		recorder.release();
		recorder = null;
		try {
			// 录音器没写文件时留一个空文件上传
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteOldFile() {
		// Deletes only the file from the last ready(); the field keeps pointing at the removed
		// path.
		if (file != null) {
			file.delete();
		}
	}
}
