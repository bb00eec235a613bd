// Stand-in for the JPush client: no push service; gives a registration id made once per install and kept in prefs "jpush".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static void resumePush(Context context) {
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
