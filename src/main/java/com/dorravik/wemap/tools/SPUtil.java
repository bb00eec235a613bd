/*
 * Stores login details and any string settings in a private SharedPreferences file, through one
 * instance made by getDefault. The constructor opens the file and keeps a single Editor. Every
 * write method reuses that Editor and commits at once, so each write is saved synchronously before
 * it returns. Getters return an empty string for a missing key.
 */
package com.dorravik.wemap.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	private static final String TAG = SPUtil.class.getSimpleName();

	private static final String NAME = "setttings";

    private static SPUtil spUtil = null;
    
    private Context context;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
 

    private SPUtil(Context context) {
    	this.context = context;
        sp = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    /**
     * Only the first Context is used, and later arguments are ignored.
     */
    public static SPUtil getDefault(Context context) {
        if (spUtil == null) {
            spUtil = new SPUtil(context);
        }
        return spUtil;
    }

    public String getLoginName() {
    	return sp.getString("LoginName", "");
    }
    
    public String getPassword() {
    	return sp.getString("pwd", "");
    }

    /**
     * 将得到的信息放进去
     * 
     */
    public void saveLoginInfo(String loginId,String LoginName,String pwd,
    		String nickName,String moblie) {
    	// Keys are case-sensitive and spelled as here. The getters read the same literals, such as
    	// "LoginName", "pwd" and "loginId".
    	editor.putString("loginId", loginId);
    	editor.putString("LoginName", LoginName);
    	editor.putString("pwd", pwd);
    	editor.putString("nickName", nickName);
    	editor.putString("moblie", moblie);
        editor.commit();
    }
    
    /**
     * 清除缓存数据
     * 
     */
    public  void clearLoginInfo() {
    	// LoginName is not removed, so getLoginName still returns the last saved name after this
    	// call.
    	editor.remove("loginId");
    	editor.remove("pwd");
    	editor.remove("nickName");
    	editor.remove("moblie");
        editor.commit();
    }
    
    public String getId() {
    	return sp.getString("loginId", "");
    }
    /**
     * 将得到的信息放进去
     * 
     */
    public void setId(String value) {
    	editor.putString("loginId", value);
        editor.commit();
    }
    
    /**
     * 将得到的信息放进去
     * 
     */
    public void setValue(String key, String value) {
    	// Any key is accepted, including the login keys above, so setValue can overwrite them.
    	editor.putString(key, value);
        editor.commit();
    }
    
    public String getValue(String Key) {
    	return sp.getString(Key, "");
    }

}
