/*
 * Starts the map, SMS, crash-report and geocoding libraries at launch, starts a location client,
 * and writes default values for two stored settings. It keeps process-wide static state: a device
 * cache held both as a list and as a map keyed by device_id, and soft references to open
 * activities so exitApp can finish them. naviCheck runs a navigation flow. It stores the device
 * position, clears the current fix and restarts location. A polling thread then waits for a fix
 * and signals a main-thread handler, which launches the Baidu Map app or shows a failure toast.
 */
package com.dorravik.wemap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.constants.Configure;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends Application {

    /**
     * Soft references let the collector reclaim an activity under memory pressure; exitApp skips
     * references that are already cleared.
     */
    private static List<SoftReference<Activity>> activitys = new ArrayList<SoftReference<Activity>>();
    /**
     * deviceList and deviceMap are kept in step by the static methods below, and deviceMap is
     * keyed by device_id.
     */
    public static List<DeviceBean> deviceList = new ArrayList<DeviceBean>();
    public static HashMap<String, DeviceBean> deviceMap = new HashMap<String, DeviceBean>();
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public static Map<String,View> headMp = new HashMap<String, View>();
    public BMapManager mBMapManager;

    public static int mScreenWidth;
    public static int mScreenHeight;
    public static float mDensity;
    public static final int IMG_WIDTH_HEIGHT = 50;
    CoordinateConverter converter = new CoordinateConverter();
    private double deviceLat, deviceLon;
    /**
     * The latest fix from the location listener, read by the polling thread. volatile makes each
     * write visible to that thread, and zero in both means no fix yet.
     */
    public static volatile double lon = 0,lat = 0;
    public static DeviceBean curDevice;
    public static int curIndex = 0;
    public static String orderId = "";
    private String deviceNavipoint, deviceNaviAddress;
    /**
     * time counts seconds of polling and timeFlag keeps the polling loop running; MyThread resets
     * both.
     */
    int time = 0;
    boolean timeFlag = true;
    public MyTimeHandler myTimeHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);//百度地图
        MapsInitializer.initialize(this);//google地图
        //初始化短信验证SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        //初始化腾讯在线调试/反馈
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        MyGoogleCoder.init(this);
        init();
    }



    private void init(){
        mLocationClient = new LocationClient(App.this.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        // The handler is built here, on the main thread, during onCreate. It is therefore bound to
        // the main looper, so messages sent from MyThread are handled where toasts and activity
        // starts can run.
        myTimeHandler = new MyTimeHandler();
        // Starting the client here begins location updates at launch; naviCheck starts it again
        // after setting options.
        mLocationClient.start();

        SPUtil sp = SPUtil.getDefault(this);
        String follow_date = sp.getValue("follow_date");
        String listen_date = sp.getValue("listen_date");
        // An empty stored value gets the default "10".
        if("".equals(follow_date)){
            sp.setValue("follow_date", "10");
        }

        // listen_date is reset to "15" when it is empty and also when it holds "60", so a stored
        // 60 does not survive a launch.
        if("".equals(listen_date) || "60".equals(listen_date)){
            sp.setValue("listen_date", "15");
        }

        /**
         * 语音文件存放目录
         */
        File voiceDir = new File(Configure.ROOT_DIR+"/map/amr/");
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!voiceDir.exists()) {
            // 目录不存在则创建
            voiceDir.mkdirs();
        }
    }

    /**
     * 缓存设备
     */
    public static void addDeviceToList(List<DeviceBean> list){
        if(list == null){
            return;
        }

        // Appends without clearing. With a duplicate device_id, deviceList keeps both entries but
        // deviceMap keeps only the last.
        deviceList.addAll(list);

        for(int i = 0; i < list.size(); i++){
            DeviceBean bean = list.get(i);
            deviceMap.put(bean.device_id, bean);
        }
        // Bulk loading resets curIndex to the first device, while adding a single device leaves it
        // unchanged.
        curIndex = 0;
    }

    public static void addDeviceToList(DeviceBean bean){
        if(bean == null){
            return;
        }

        deviceList.add(bean);
        deviceMap.put(bean.device_id, bean);
    }

    public static void removeDeviceFromList(String id){
        if(id == null){
            return;
        }

        // The list drops the first entry equal to the bean mapped to id. With a duplicate id, only
        // that mapped bean is removed from the list.
        DeviceBean bean = deviceMap.get(id);
        deviceMap.remove(id);
        deviceList.remove(bean);

    }

    /**
     * Copies six fields onto the cached bean in place. The list and the map share that object, so
     * both see the change. The id must already be in deviceMap.
     */
    public static void modifyDeviceToList(DeviceBean bean){
        DeviceBean sbean = deviceMap.get(bean.device_id);
        sbean.head_icon = bean.head_icon;
        sbean.location = bean.location;
        sbean.nick_name = bean.nick_name;
        sbean.online = bean.online;
        sbean.sim_mobile = bean.sim_mobile;
        sbean.status = bean.status;
    }

    public static void clearDeviceList(){
        deviceList.clear();
        deviceMap.clear();
    }

    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int iError) {
        }

    }

    /**
     * The manager is created once and reused, but init runs on every call, and a false result
     * shows a toast.
     */
    public void initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(getApplicationContext());
        }

        if (!mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(getApplicationContext(),"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            // Each fix is written to the static lat and lon, which is what MyThread polls for.
            lat = location.getLatitude();
            sb.append(lat);
            sb.append("\nlontitude : ");
            lon = location.getLongitude();
            sb.append(lon);
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }
    }

    /**
     * 添加到activity队列
     */
    public void addActivityToList(Activity activity){
        // Each call adds a new reference, so adding the same activity twice stores it twice.
        activitys.add(new SoftReference<>(activity));
    }

    /**
     * 移除
     */
    public void removeActivity(Activity activity){
        if(activitys != null){
            Iterator<SoftReference<Activity>> it = activitys.iterator();
            while (it.hasNext()) {
                // Matches by identity and removes every matching entry. Cleared references return
                // null and stay in the list.
                if (it.next().get() == activity) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 退出整个应用软件
     */
    public static void exitApp(){
        // Finishing does not remove the references; they stay until removeActivity drops them.
        for(SoftReference<Activity> ref: activitys){
            Activity activity = ref.get();
            if(activity != null){
                activity.finish();
            }
        }
    }

    /**
     * 设备导航检测
     */
    public void naviCheck(String device_address, DeviceBean deviceBean){
        // bd_lonlat holds "longitude,latitude". For example, "116.40,39.91" gives deviceLon = 116.40
        // and deviceLat = 39.91.
        String[] latlons = deviceBean.location.bd_lonlat.split(",");

        // A result with fewer than two parts gives no usable position, so navigation does not
        // start.
        if(latlons == null || latlons.length < 2){
            return;
        }

        deviceNaviAddress = device_address;
        deviceLat = Double.parseDouble(latlons[1]);
        deviceLon = Double.parseDouble(latlons[0]);

        // Clearing the fix makes MyThread wait for a new location instead of using an old one.
        lat = 0;
        lon = 0;
        // Options are set before start so the new settings apply to this round of fixes.
        initLocation();
        mLocationClient.start();
        // Polling runs on its own thread so this method returns at once; the outcome arrives
        // through myTimeHandler.
        new MyThread().start();

    }

    class MyThread extends Thread{
        @Override
        public void run() {
            super.run();
            // There is one check per second. If no fix appears, time reaches 10 at the eleventh
            // check, after ten sleeps, and message 1 is sent. A fix seen at any check sends
            // message 0 instead.
            timeFlag = true;
            while(timeFlag)
            {
                if(lat != 0 && lon != 0){
                    timeFlag = false;
                    time = 0;
                    myTimeHandler.sendEmptyMessage(0);

                    break;
                }

                if (time >= 10)
                { //超过了10秒数据没反应
                    timeFlag = false;
                    time = 0;
                    myTimeHandler.sendEmptyMessage(1);
                    break;
                }

                // An interrupt is only logged; the loop goes on and the count still advances.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time++;

            }//end  while

        }
    }

    class MyTimeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 means a fix arrived and 1 means the ten-second wait ran out; other values do
            // nothing.
            switch (msg.what){
                case 0: //定位成功
                    startNavi();
                    break;
                case 1: //定位失败
                    Toast.makeText(App.this, "定位失败,请确认手机的网络或GPS是否正常！", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

        }

    }

    public void startNavi(){
        StringBuffer strBuffer = new StringBuffer("");
        // Origin is the current fix (lat,lon), destination the device position (deviceLat,deviceLon), in
        // driving mode.
        strBuffer.append("intent://map/direction?origin=");
        strBuffer.append("latlng:");
        // For example, a fix at 39.9, 116.4 gives origin=latlng:39.9,116.4.
        strBuffer.append(lat + "," + lon);
        strBuffer.append("|name:导航");
        strBuffer.append("&destination=" + deviceLat + "," + deviceLon);
        strBuffer.append("&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

        try {
            // Intent.getIntent parses the intent: URI form, whose trailing part sets the bdapp
            // scheme and the com.baidu.BaiduMap package. A malformed string raises
            // URISyntaxException, which is only logged.
            Intent intent = Intent.getIntent(strBuffer.toString());
            // The package is checked first, so a device without the app gets a toast rather than a
            // failed activity start.
            boolean installed = isInstalled("com.baidu.BaiduMap");
            if (installed) {
                // An application context has no task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } else {
                Toast.makeText(this, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void startGeoNavi(String device_address){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // 从Application启动Activity需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StringBuffer strBuffer = new StringBuffer("");
        strBuffer.append("http://maps.google.com/maps?daddr=");
        // The address is URL-encoded so spaces and non-ASCII text survive as the daddr query
        // value.
        strBuffer.append(Uri.encode(device_address));

        Uri uri = Uri.parse(strBuffer.toString());
        intent.setData(uri);
        startActivity(intent);
    }

    private boolean isInstalled(String packageName) {
        // Asks the package manager whether the app is installed.
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on, with coordinates returned in bd09ll, the same system the
        // device's bd_lonlat is read in.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A 1000 ms scan span asks for a fix about once a second, matching the polling thread's
        // one-second checks.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);
    }

}
