// Stand-in for SMSSDK (a sign-in service): makes a random code per number, logs it instead of texting it, and checks it.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2, EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1, RESULT_ERROR = 0;
	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler h) {
		handlers.add(h);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Unlike the SMSSDK service, which sends the code to the phone by text message, this stub only
	 * logs a random four-digit code and keeps it in memory.
	 */
	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", "code for +" + country + " " + phone + " : " + code);
		fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String expected;
		synchronized (codes) {
			expected = codes.get(country + " " + phone);
		}
		if (expected != null && expected.equals(code))
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
		else
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
	}

	private static Map<String, String> data(String country, String phone) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("country", country);
		m.put("phone", phone);
		return m;
	}

	private static void fire(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : handlers)
					h.afterEvent(event, result, data);
			}
		}).start();
	}
}
