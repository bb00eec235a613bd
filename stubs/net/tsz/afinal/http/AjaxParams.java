// Stand-in for afinal's AjaxParams: request parameters, one value per key; a null value is left out.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps string and file parameters in separate maps; putting a key into one removes it from the
 * other.
 */
public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			fileParams.remove(key);
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		if (key != null) {
			urlParams.remove(key);
			fileParams.put(key, file);
		}
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
