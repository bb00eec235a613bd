/*
 * Collects device, app and network details and offers small input checks and UI, storage and
 * install helpers. A single instance is built on the first getInstanceUtils call, and its
 * constructor takes a snapshot of identifiers, build, model, network type, MAC address and
 * language. putDefaultParams later copies those cached values into request parameters, so they
 * reflect the state at construction, not at request time. getSignature hashes a timestamp joined
 * with a fixed salt through Md5Token. The static helpers need no instance and work from the passed
 * Context, Activity or View.
 */
package com.dorravik.wemap.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorravik.wemap.App;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

public class AppUtils {

	/**
	 * Set once by getInstanceUtils and reused for the rest of the process.
	 */
	private static AppUtils appUtils = null;
	Context mContext = null;
	/**
	 * Appended to the timestamp before hashing in getSignature.
	 */
	final String yulongda = "YOUR_SIGNATURE_SALT";
	String imsi = "";
	String imei = "";
	/**
	 * Fixed value sent with every request by putDefaultParams.
	 */
	String pid = "100";
	String app_build = "";
	String sys_ver = "";
	String model = "";
	String net_type = "";
	String mac = "";
	String lang = "";

	/**
	 * mContext must be assigned first, because every getter called below reaches system services
	 * or the package manager through it.
	 */
	public AppUtils(Context context) {
		mContext = context;
		imsi = getIMSI();
		imei = getIMEI();
		app_build = getAppVersionCode();
		sys_ver = getAndroidSDKVersionName();
		model = getModel();
		net_type = getNetTypeStr();
		mac = getLocalMacAddress();
		lang = getPhoneLang();
	}

	/**
	 * Only the first caller's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AppUtils getInstanceUtils(Context context) {
		if (appUtils == null) {
			appUtils = new AppUtils(context);
		}
		return appUtils;
	}

	/**
	 * 邮箱格式判断
	 * 
	 * @return
	 */
	public boolean checkEmail(String string) {
		// A full-width at sign is turned into ASCII, so "a＠b.com" passes; the domain needs at
		// least one dot, so "a@b" fails.
		string = string.replace("＠", "@");
		Pattern pattern = Pattern
				.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}

	public boolean checkPassword(String params) {

		// Allows letters, digits and hyphens; because of *, an empty string also returns true.
		Pattern pt = Pattern.compile("[0-9a-zA-Z-]*");
		Matcher m = pt.matcher(params);
		return m.matches();
	}

	public boolean checkIntegerPassword(String params) {
		// Digits only; an empty string also returns true.
		Pattern pt = Pattern.compile("[0-9]*");
		Matcher m = pt.matcher(params);
		return m.matches();
	}

	public static boolean phoneNumberCheck(String params) {
		boolean checked = true;

		// Null, empty or longer than 15 characters fails.
		if (params == null || params.length() < 1 || params.length() > 15) {
			checked = false;
			return checked;
		}
		// Strings of one to four characters skip the pattern and pass, e.g. "abc" returns true.
		if (params.length() > 4) {
			// Needs an optional leading plus and at least two digits, e.g. "+12" matches and
			// "1a345" does not.
			Pattern pattern = Pattern.compile("[+]?[0-9]{1,}[0-9]{1,15}");
			Matcher matcher = pattern.matcher(params);
			checked = matcher.matches();
		}

		return checked;
	}

	public boolean pwdLengthCheck(String password) {
		if (password == null || "".equals(password))
			return false;
		// Accepts one to ten characters; the empty case was already rejected above.
		if (password.length() > 10 || password.length() <= 0)
			return false;
		return true;
	}

	/**
	 * 获取当前手机的mac MAC地址
	 * 
	 * @return
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return "";
		return info.getMacAddress();
	}

	/**
	 * 获取当前手机号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();

		if (phoneNumber == null || "".equals(phoneNumber)) {
			phoneNumber = "";
		}
		// Any number containing a plus has its first three characters dropped, e.g.
		// "+8613812345678" becomes "13812345678".
		if (phoneNumber.contains("+")) {
			phoneNumber = phoneNumber.substring(3);
		}
		return phoneNumber;
	}

	/**
	 * 获取当前应用版本
	 * 
	 * @return
	 */
	public String getAppVersion() {
		String verName = "";
		try {
			verName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;

	}

	/**
	 * 获取当前应用版本号
	 * 
	 * @return
	 */
	public String getAppVersionCode() {
		// Stays 1 if the package lookup fails; returned as a decimal string.
		int verCode = 1;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new StringBuilder().append(verCode).toString();
	}

	/**
	 * 获取当前手机系统版本号
	 * 
	 * @return 系统版本号
	 */
	public String getAndroidSDKVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前手机的网络
	 * 
	 * @return
	 */
	public String getNetTypeStr() {
		// Result is "wifi", the lowercased extra info of the active network, or the literal text
		// "null" when there is no manager, no active network or no extra info.
		String net_type = "null";
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			if (conn.getActiveNetworkInfo() != null) {
				String name = conn.getActiveNetworkInfo().getTypeName();
				if ("wifi".equalsIgnoreCase(name))
					net_type = "wifi";
				else {
					String extraInfo = conn.getActiveNetworkInfo().getExtraInfo();
					net_type = (extraInfo != null) ? extraInfo.toLowerCase() : "null";
				}
			} else {
				net_type = "null";
			}
		} else
			net_type = "null";
		return net_type;
	}

	/**
	 * 获取当前手机的型号
	 * 
	 * @return
	 */
	public String getModel() {
		String phoneModel = Build.MODEL;
		String phoneName = Build.MANUFACTURER;
		// A model that already contains the manufacturer name, ignoring case, is returned alone;
		// otherwise "manufacturer model" is returned when it is at most eight characters, e.g.
		// "Abc Q7", and the manufacturer alone when longer.
		if (phoneModel.toLowerCase().contains(phoneName.toLowerCase())) {
			phoneName = phoneModel;
		} else {
			phoneModel = phoneName + " " + phoneModel;
			phoneName = (phoneModel.length() > 8) ? phoneName : phoneModel;
		}
		return phoneName;
	}

	/**
	 * 系统网络判断
	 * 
	 * @return
	 */
	public boolean checkNetwork() {
		boolean flag = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means false; otherwise the network's own availability decides.
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		if (network == null)
			flag = false;
		else {
			flag = network.isAvailable();
		}
		return flag;
	}

	/**
	 * 获取手机的IMEI号
	 * 
	 * @return
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A missing or empty ID becomes "0", so the cached value is never null.
		if ("".equals(imei) || imei == null)
			imei = "0";
		return imei;
	}

	/**
	 * 获取手机的IMSI号
	 * 
	 * @return
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		// Same fallback as getIMEI: a missing or empty subscriber ID becomes "0".
		if ("".equals(imsi) || imsi == null)
			imsi = "0";
		return imsi;
	}

	/**
	 * 系统是否处于飞行状态
	 * 
	 * @return
	 */
	public boolean getAirplaneMode() {
		int isAirplaneMode;
		isAirplaneMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		// The setting is 1 when airplane mode is on; 0 is the default when it is absent.
		return (isAirplaneMode == 1) ? true : false;
	}

	public String getPhoneLang() {
		String Lang = Locale.getDefault().getLanguage();
		String Contry = Locale.getDefault().getCountry();
		// An empty language stays empty, "en" is kept without a country, and others get
		// "-country", e.g. "zh" and "CN" give "zh-CN".
		if (Lang.equals(""))
			Lang = "";
		else if ("en".equals(Lang))
			;
		else
			Lang += "-" + Contry;

		return Lang;
	}

	/**
	 * Method to get languages
	 * 
	 * @return language
	 */
	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Method to get Contry
	 * 
	 * @return
	 */
	public String getContry() {
		return Locale.getDefault().getCountry();
	}

	
	public String getSignature(long time) {
		// The decimal time string is joined with the salt before hashing, e.g. time 1000 hashes
		// "1000" followed by the salt.
		String signature = Md5Token.getInstance()
				.getLongToken(time + yulongda);
		return signature;

	}

	public void putDefaultParams(AjaxParams params) {
		// Sends the values cached by the constructor, not fresh lookups.
		params.put("imsi", imsi);
		params.put("imei", imei);
		params.put("pid", pid);
		params.put("app_build", app_build);
		params.put("sys_ver", sys_ver);
		params.put("model", model);
		params.put("net_type", net_type);
		params.put("mac", mac);
		params.put("lang", lang);
	}
	
	/**
	 * 720x1280像素分辨率适配
	 * @param context
	 * @param px
	 * @return 当前设置分辨率下px对应像素的像素值
	 */
	public static int adapter720x1280Px(Context context, int px){
		int adapterPx = 0;
		// Scales a size designed for a 720-pixel-wide screen to the current width and truncates
		// toward zero, e.g. 100 at width 1080 gives 150, at width 480 gives 66; App.mScreenWidth
		// must already be set, and 0 yields 0.
		adapterPx = (int) (px * (App.mScreenWidth / 720f));
		return adapterPx;
	}
	
	/**
	 * 获取文件路径
	 */
	public static String getFilePath(){		
		
		File sdDir = null;  		 
		// Uses the external storage root when it is mounted, otherwise the system root directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在  
		if (sdCardExist) {                                 
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}else{
			sdDir = Environment.getRootDirectory();
		}
		return sdDir.toString();   	
	}
	
	public static void install(Context context, String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Views the file with the package-archive MIME type so the system installer handles it.
		intent.setDataAndType(Uri.fromFile(new File(path)), 
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	//将view组件转成bitmap
	public static Bitmap getBitmapFromView(View view) {
		// Wrap-content parameters and an unspecified measure let the view size itself to its
		// content before it is laid out at the origin and drawn into the cache.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		// Dropping the old cache first keeps a stale bitmap from being returned.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}
	
	/**
	 * 关闭父activity的软键盘
	 * @param act
	 */
	public static void closeBoard(Activity act){
		// A null activity, a missing input manager, an inactive input method or no focused view
		// each make this a no-op.
		if(null != act){
			InputMethodManager imm = (InputMethodManager) act.
					getSystemService(Context.INPUT_METHOD_SERVICE);
			if(null == imm){
				return;
			}
			if(imm.isActive()){
				View view = act.getCurrentFocus();
				if(null != view){
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		
	}
	
	/**
	 * 判断sdcard是否存在
	 */
	public static boolean existSDCard() {  
		return Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED);  
	} 
	
	/** 
     * 获取SDCard的剩余空间大小 
     */  
    public static long getSDFreeSize(){  
        //取得SD卡文件路径  
        File path = Environment.getExternalStorageDirectory();   
        // Free space is available blocks times block size, integer-divided down to megabytes, e.g.
        // 262144 free 4096-byte blocks give 1024; both values are long, so the product does not
        // overflow int.
        StatFs sf = new StatFs(path.getPath());   
        //获取单个数据块的大小(Byte)  
        long blockSize = sf.getBlockSize();   
        //空闲的数据块的数量  
        long freeBlocks = sf.getAvailableBlocks();   
       //返回SD卡空闲大小  
       return (freeBlocks * blockSize)/1024 /1024; //单位MB  
    }  
	


}
