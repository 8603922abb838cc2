/*
 * Bridges a Unity game and Android: Unity calls the public methods that take a JSONObject, and
 * results go back either as JSON strings or through AndroidNDKHelper callbacks that
 * UnityMessageTransfer sends to the ExternalInterface object. Account, payment, share and order
 * calls go to one lazily created SdkPluginBase, which onActivityResult may drop so the next call
 * builds a new one. Room cards from deep links are held in joinRoom until GetRoomCard hands them
 * over. App downloads go through DownloadManager: DownloadApk records each id in loadingFiles, a
 * one-second poller reports progress, and the completion receiver installs the APK and stops the
 * poller once nothing is left.
 */
package com.tx.common.unity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tx.common.easySdk.AndroidNDKHelper;
import com.tx.common.plugin.SdkPluginBase;
import com.tx.common.plugin.SdkPluginGoogle;
import com.tx.common.util.SystemUtil;
import com.tx.net.gree.unitywebview.CWebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity  {
    /**
     * Tag used for most log lines in this class.
     */
    private final static String TAG = "MainActivity";
    /**
     * Static handle to the running activity, set in onCreate.
     */
    public static MainActivity mainActivity;
    /**
     * Unity GameObject that receives messages; it is passed to UnityMessageTransfer,
     * SendUnityMessage and the web view plugin.
     */
    private String unityReciveGameObjectName = "ExternalInterface";
    private String unityReciveMethodName = "OnSdkMessage";
    private String joinRoom = "";

    /**
     * Owned by the main thread: the poller never reads this map directly but gets copies through
     * UpdateLoadingFiles after every put and remove.
     */
    private HashMap<Long, String> loadingFiles = new HashMap<Long, String>(); // downloadId--> gameName
    private ScheduledExecutorService scheduledExecutorService = null;
    /**
     * True while a scheduled executor is polling download status; StartDownloadStatQuery sets it
     * and StopDownloadStatQuery clears it.
     */
    private boolean isRunning = false;
    /**
     * Runnable run on the scheduler thread; it keeps its own copy of loadingFiles so the two
     * threads never share one map.
     */
    private QueryDownloadStat queryDownloadStat = new QueryDownloadStat(this);

    /**
     * Lazily created by the SDK entry points and dropped to null in onActivityResult once the
     * plugin reports it is finished.
     */
    private SdkPluginBase sdkPluginBase;
    private CWebViewPlugin webViewPlugin;
    private Future future;

    /**
     * The platform argument is only logged; every call returns a new SdkPluginGoogle bound to this
     * activity.
     */
    private SdkPluginBase GetSdkPlugin(int platform) {
        Log.i(TAG, "platfrom: " + platform);
        return new SdkPluginGoogle(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the receiver before any SDK call so that callbacks from AndroidNDKHelper reach
        // Unity's ExternalInterface.OnSdkMessage.
        AndroidNDKHelper.SetNDKReciever(this, new UnityMessageTransfer(unityReciveGameObjectName, unityReciveMethodName));
        mainActivity = this;
        sdkPluginBase = GetSdkPlugin(10);
        // Handles ACTION_DOWNLOAD_COMPLETE broadcasts; ids missing from loadingFiles, including
        // the default 0, are ignored, so downloads started by other code produce no message.
        downloadBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG,"onReceive");
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                String gameName = loadingFiles.get(downloadId);
                if (gameName != null) {
                    try {
                        // The entry is removed before anything else so a failed install or JSON
                        // error cannot leave the id in the map, which would block DownloadApk for
                        // that game.
                        loadingFiles.remove(downloadId);
                        queryDownloadStat.UpdateLoadingFiles(loadingFiles);
                        // With the last download done the poller is stopped; DownloadApk starts a
                        // new one when another download is queued.
                        if (IsQueryDownladStat() && loadingFiles.size() == 0) {
                            StopDownloadStatQuery();
                        }
                        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Returns null when the download did not succeed; InstallApk then does
                        // nothing and the status reported below becomes STATUS_FAILED.
                        Uri uri = dManager.getUriForDownloadedFile(downloadId);
                        InstallApk(uri);

                        // send the finished download stat to unity
                        JSONObject parameters = new JSONObject();
                        JSONArray stats = new JSONArray();
                        JSONObject stat = new JSONObject();
                        stat.put("gameName", gameName);
                        stat.put("stat", uri != null ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                        stats.put(stat);
                        parameters.put("newDownloadStat", stats);
                        // Uses the same message name and array shape as the poller, so Unity
                        // handles final and in-progress states the same way.
                        AndroidNDKHelper.SendMessageWithParameters("OnNewDownloadStat", parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        //根据Schema判断是否通过短链打开
        Intent intent = getIntent();
        // Only a launch with ACTION_VIEW carries a deep link; a plain launcher start skips the
        // room card check.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //获取Data的Uri
            Uri uri = intent.getData();
            if (uri != null && uri.getQueryParameter("roomcard") != null) {
                String roomcard = uri.getQueryParameter("roomcard");
                Log.e(TAG, roomcard);
                AndroidNDKHelper.OnJoinRomm(roomcard);
                // Kept so GetRoomCard can send the card again if Unity was not ready to receive
                // the first OnJoinRomm.
                joinRoom = roomcard;
            }
        }
        // Registered at the end of onCreate and unregistered in onDestroy, so completions are only
        // seen while this activity exists.
        registerReceiver(downloadBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        queryDownloadStat = new QueryDownloadStat(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new deep link instead of the one that first
        // launched the activity.
        setIntent(intent);
        //获取Uri
        Log.e(TAG,"onNewIntent");
        Uri uri = getIntent().getData();
        if(uri != null && uri.getQueryParameter("roomcard") != null) {
            Log.e("从后台加入uri", uri.toString());
            String roomcard = uri.getQueryParameter("roomcard");

            Log.e("从后台加入", roomcard);
            joinRoom = roomcard;
            AndroidNDKHelper.OnJoinRomm(roomcard);
        }
    }

    private BroadcastReceiver downloadBroadcastReceiver = null;
    /**
     * Reads the api_key entry from the application meta-data; it returns null when the package
     * lookup fails.
     */
    public String GetAppKey() {
        String key = null;
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            key = metaData.getString("api_key");
            Log.d(TAG," app key : " + key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Sends a pending room card to Unity, then resets joinRoom to the empty string so a later call
     * does not send it again.
     */
    public void GetRoomCard(JSONObject parameters){
        if (joinRoom!="") {
            AndroidNDKHelper.OnJoinRomm(joinRoom);
            joinRoom = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the plugin was dropped are ignored.
        if(sdkPluginBase==null){
            return;
        }
        // A true result means the plugin has finished its flow; it is uninitialised and released,
        // and the next SDK call creates a fresh one through GetSdkPlugin.
        if (sdkPluginBase.onActivityResult(requestCode, resultCode, data)){
            sdkPluginBase.UnInit();
            sdkPluginBase = null;
        }
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The download poller is stopped here as well, so its thread does not outlive the
        // activity.
        unregisterReceiver(downloadBroadcastReceiver);
        StopDownloadStatQuery();
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.i(TAG, "finish");
        super.finish();
    }

    /**
     * Passes a raw game message through to AndroidNDKHelper without parsing it.
     */
    public void OnGameMessage(String message) {
        Log.i(TAG, "OnGameMessage: " + message);
        AndroidNDKHelper.RecieveGameMessage(message);
    }

    public String CallNativeInterface(String message) {
        return AndroidNDKHelper.CallNativeInterface(message);
    }

    /**
     * The target object is always unityReciveGameObjectName; only the method name varies.
     */
    protected void SendUnityMessage(String methodName, String message){
        UnityPlayer.UnitySendMessage(this.unityReciveGameObjectName, methodName, message);
    }

    /**
     * 复制信息到粘贴板
     * @param parameters:数据包
     */
    public void CopyTextToClipboard(JSONObject parameters) {
        Log.i(TAG,"CopyTextToClipboard");
        ClipboardTools.getInstance().CopyTextToClipboard(parameters);
    }
    /**
     * 获取粘贴板上的信息
     * @param parameters:数据包
     */
    public String GetCopeTextToClipboard(JSONObject parameters){
        Log.i(TAG,"GetCopyTextToClipboard");
        String copyInfo = null;
        try {
            String str = ClipboardTools.getInstance().GetTextFromClipboard();
            JSONObject roomJson = new JSONObject();
            roomJson.put("room", str);
            copyInfo = roomJson.toString();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }

        return copyInfo;

    }

    /**
     * All SDK entry points follow the same pattern: read "platform" (a missing key throws and is
     * caught), reuse or create the plugin, then forward the whole JSON as a string.
     */
    public void refreshOrder(JSONObject parameters) {
        Log.i(TAG,"refreshOrder");
        try {
            int platform = parameters.getInt("platform");
            if (sdkPluginBase != null) {
                sdkPluginBase.RefreshOrder(parameters.toString());
            } else {
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    return;
                }
                sdkPluginBase.RefreshOrder(parameters.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnExitGame(JSONObject parameters) {
        // Kills the process at once, so onDestroy does not run and the receiver and poller are not
        // cleaned up by this path.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void joinQQGroup(JSONObject parameters){
        Log.i(TAG,"joinQQGroup");
        try{
            // The "qq" value is appended unencoded to the end of the fixed intent URI; any
            // exception, including a missing key or no matching activity, is swallowed.
            String id = parameters.getString("qq");
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+id));
            startActivity(intent);
        }catch (Exception e){

        }

    }

    /**
     * 获取手机系统参数
     * @param parameters:数据包
     */
    public String GetSystemInfo(JSONObject parameters) {
        Log.i(TAG , "系统参数");
        Log.i("系统参数","手机厂商："+SystemUtil.getDeviceBrand());
        Log.i("系统参数","手机型号："+SystemUtil.getSystemModel());
        Log.i("系统参数","手机当前系统语言："+SystemUtil.getSystemLanguage());
        Log.i("系统参数","Android系统版本号："+SystemUtil.getSystemVersion());

        /* uuid */
        UUID uuid = UUID.randomUUID();
        // The UUID is random on every call, so it does not identify the device across calls.
        String strRandom = uuid.toString();
        Log.i("系统参数","uuid："+strRandom);
        /* wifi */
        Log.i("系统参数","wifi："+ipAddress());
        String systemInfo = null;
        try {
            JSONObject systemParameters = new JSONObject();
            systemParameters.put("systenVersion",SystemUtil.getSystemVersion());
            systemParameters.put("phoneCompany",SystemUtil.getDeviceBrand());
            systemParameters.put("deviceName",SystemUtil.getSystemModel());
            systemParameters.put("phoneLanguage", SystemUtil.getSystemLanguage());
            systemParameters.put("uuid",strRandom);
            // MonitorBatteryState returns a percent string, or "-1" when no level or scale is
            // available.
            systemParameters.put("electricity",MonitorBatteryState());
            systemParameters.put("wifi",ipAddress());
            systemParameters.put("install",GetAllPackageName());
            systemInfo = systemParameters.toString();
        } catch (Exception e) {
            Log.i("系统参数", e.getMessage());
            e.printStackTrace();
        }

        return systemInfo;
    }

    /**
     * 获取电池信息
     */


    public String MonitorBatteryState() {
        Log.i(TAG, "获取电池信息中");
        String battery = "0";
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatusIntent = getApplicationContext().registerReceiver(null, intentFilter);

        /**当前电量*/
        int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        //status：电池状态，（充电？充满？），获取当前电池状态(这个也可以不需要)
        int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        //总电量
        int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        /**表示电池的健康状态 ，电池是否完好，比如好，烧坏，过热*/
        int health = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

        //获取电池电压
        int voltage = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        //获取电池温度
        double temperature = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;

        /**当前电量百分比*/
        if (level > 0 && scale > 0) {
            // Integer percent, for example level 45 with scale 100 gives 45, and level 3 with
            // scale 4 gives 75.
            int percent = level * 100 / scale;
            battery = String.valueOf(percent);
            Log.i(TAG, "现在的电量是:" + percent + "%");
            Log.i(TAG, "当前电量:" + percent + "|总容量：" + scale + "|充电状态：" + status + "|电压:"+ voltage + "电池健康状态：" + health + "温度:" + temperature + " 现在的电量是:" + percent + "%");
        } else {
            battery = "-1";
            Log.i(TAG, "获取不到电池信息:");
        }
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            Log.i(TAG, "电池状态很好");
        }
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            Log.i(TAG, "电池充电中");
        } else {
            Log.i(TAG, "电池放电中");
        }
         return battery;
    }

    /**
     *
     * level：当前电量
     *
     * scale：总容量
     *
     * status：电池状态，（充电？充满？），获取当前电池状态(这个也可以不需要)
     */
    public String notifyBattery(int level, int scale, int status) {

        //当前电量
        String percent = "";
        //根据当前电量设置动画背景
        if (level <= scale / 5) {
            Log.i(TAG, "手机电量低于1/5");

            percent = percent + "0.2|";
        } else if (level > scale / 5 && level <= scale / 5 * 2) {
            Log.i(TAG, "手机电量低于2/5");

            percent = percent + "0.4|";
        } else if (level > scale / 5 * 2 && level <= scale / 5 * 3) {
            Log.i(TAG, "手机电量低于3/5");

            percent = percent + "0.6|";
        } else if (level > scale / 5 * 3 && level <= scale / 5 * 4) {
            Log.i(TAG, "手机电量低于4/5");

            percent = percent + "0.8|";
        } else {
            Log.i(TAG, "手机电量充足");

            percent = percent + "1|";
        }
        // Only STATUS_CHARGING gives 2; full, discharging, not charging and unknown all end with 0
        // and differ only in what is logged.
        if ((status == BatteryManager.BATTERY_STATUS_CHARGING)) {
            Log.i(TAG, "充电中，电量背景为animation");

            //手机充电中，电量背景为animation
            percent = percent + "2";

            Log.i(TAG, "电池充电中");
        } else {

            if (status == BatteryManager.BATTERY_STATUS_FULL) {

                Log.i(TAG, "满电量");
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {

                Log.i(TAG, "未充电");
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {


                Log.i(TAG, "放电中");
            }
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {

                Log.i(TAG, "状态未知");
            }


            percent = percent + "0";//手机放电中
        }

        Log.i(TAG, "电量" + percent);
        return percent;


    }

   
	/**获取wifi信息
	 * 
	 * 
	 * @return
	 */
	private String ObtainWifiInfo() {
		// Returns the signal level 0 to 4 from calculateSignalLevel as a string, or "0" when no
		// access point BSSID is reported.
		String wifi = "0";
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);// 获取当前wifi
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getBSSID() != null) {
		
            //计算信号强度,为5个等级：0<1<2<3<4
            int signal_strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
           
            //连接速度
            int link_speed = wifiInfo.getLinkSpeed();
            
            //连接wifi名称
            String wifi_name = wifiInfo.getSSID();

            //获取ip地址
            int ip_address_in = wifiInfo.getIpAddress();

            //获取mac地址
            String mac_address = wifiInfo.getMacAddress();

            //信号强度，ip地址，mac地址，wifi名称
            String wifi_charging = signal_strength + "|" + intToIp(ip_address_in) + "|" + mac_address + "|" + wifi_name;
            //返回wifi的信号强度等级
            wifi = (signal_strength) + "";

        } else {
            wifi = "0";
        }
		
		Log.i(TAG, "wifi--" + wifi);
		return wifi;

	}
    /**
     *获取手机本地ip地址
     */
    public String ipAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);// 获取当前wifi
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getBSSID() != null) {
            //获取ip地址
            int ip_address_in = wifiInfo.getIpAddress();
            //获取ip地址转整型工具
            return intToIp(ip_address_in);
        } else {
            return "192.168.0.1";
        }
    }
    /**
     * Wraps ipAddress() as {"wifi": address}; on a JSON error it returns the empty string.
     */
    public String getWifi(JSONObject parameters){
        String wifiInfo = "";
        try {
            JSONObject wifiJson = new JSONObject();
            wifiJson.put("wifi",ipAddress());
            wifiInfo = wifiJson.toString();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }
       return wifiInfo;
    }

    public void showReviewAlert(JSONObject parameters){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }


   /* 将整数转成ip地址的字符串
    *
     */
    private String intToIp( int i ){
        return ( i & 0xFF)+ "." +
                (( i >> 8) & 0xFF) + "." +
                (( i >> 16) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }
    /**
     * 获取手机中所有已安装的应用程序包名
     */

    public int GetAllPackageName() {
        PackageManager pm = this.getPackageManager();
        List<String> packageNames = new ArrayList<String>();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        int wechat = 0; //是否安装微信
        int alipay = 0; //是否安装支付宝
        for(int i = 0; i < packageInfos.size(); i++){
            PackageInfo packageInfo = packageInfos.get(i);
            Log.i(TAG,"sourceDir:"+packageInfo.applicationInfo.sourceDir+ " apkName:"+packageInfo.applicationInfo.loadLabel(pm));
            // Matching uses the visible label, not the package name, so a renamed or differently
            // localised label is not counted.
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            if(appName.equals("微信")){
                Log.i(TAG,"已安装微信");
                wechat ++;
            }

            if(appName.equals("支付宝")){
                Log.i(TAG,"已安装支付宝");
                alipay++;
            }
        }
        // wechat counts 1, alipay counts 2
        return wechat + alipay * 2;
    }
    /**
     * 外部调用接口
     */
    public void DoLogin(JSONObject parameters){
        Log.i(TAG, "DoLogin");
        try{
            // A missing "platform" key throws JSONException, which the outer catch logs, so no
            // failure callback is sent in that case.
            int platform = parameters.getInt("platform");
            if (sdkPluginBase == null){
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    try {
                        // Reports an unknown platform to Unity through the login-failed callback
                        // with code -2.
                        AndroidNDKHelper.OnLoginFailed("String",-2,"unknow platform");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            sdkPluginBase.DoLogin(parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public void DoSmallProgram(JSONObject parameters){
        Log.i(TAG, "OpenSmallProgram");
        try{
            int platform = parameters.getInt("platform");
            if (sdkPluginBase == null){
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    try {
                        // Failures here are also reported through OnLoginFailed, the same callback
                        // DoLogin uses.
                        AndroidNDKHelper.OnLoginFailed("google",-2,"unknow platform");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            sdkPluginBase.DoSmallProgram(parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    public void DoLogout(JSONObject parameters){
        // Log out
        try{
            int platform = parameters.getInt("platform");
            if (sdkPluginBase != null){
                sdkPluginBase.DoLogout();
            }
            else{
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    try {
                        JSONObject recieveParameters = new JSONObject();
                        //return platform
                        recieveParameters.put("platform", platform);
                        // Builds the same OnLogoutFinish message shape Unity expects from a normal
                        // logout, with oper 2 and code 1 to mark the failure.
                        recieveParameters.put("oper",2);
                        //returnVal
                        recieveParameters.put("code",1);
                        //error message
                        recieveParameters.put("msg", "unknow platform");
                        AndroidNDKHelper.SendMessageWithParameters("OnLogoutFinish", recieveParameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                sdkPluginBase.DoLogout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    };
    public void DoPay(JSONObject parameters){
        try {
            int platform = parameters.getInt("platform");
            if (sdkPluginBase != null) {
                sdkPluginBase.DoPay(parameters.toString());
            } else {
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    try {
                        //error message
                        AndroidNDKHelper.OnPayFinish("google", 1, "unknow platform","","","","");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                sdkPluginBase.DoPay(parameters.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public void DoSendUserInfo(JSONObject parameters){
        try {
            int platform = parameters.getInt("platform");
            if (sdkPluginBase != null) {
                sdkPluginBase.sendRoleInfo(parameters.toString());
            } else {
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    // Unlike the other entry points, an unknown platform here is only logged and
                    // Unity gets no callback.
                    return;
                }
                sdkPluginBase.sendRoleInfo(parameters.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public void DoShare(JSONObject parameters){
        try {
            int platform = parameters.getInt("platform");
            if (sdkPluginBase != null) {
                sdkPluginBase.DoShare(parameters.toString());
            } else {
                sdkPluginBase = GetSdkPlugin(platform);
                if (sdkPluginBase == null) {
                    Log.i(TAG, "unknow platform:" + platform);
                    try {
                        // The share failure callback receives the numeric platform rather than a
                        // name string.
                        AndroidNDKHelper.OnShareFinish(platform, 1, "unknow platform");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                sdkPluginBase.DoShare(parameters.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public void DoOpenUrl(JSONObject parameters){
        // Without a "url" key nothing is created and nothing is loaded.
        if (!parameters.has("url")){
            Log.i(TAG, "DoOpenUrl failed with none url!");
            return;
        }

        // One web view plugin is created on first use and then reused for every later URL.
        if(webViewPlugin == null){
            webViewPlugin = new CWebViewPlugin();
            webViewPlugin.Init(unityReciveGameObjectName, true);
        }
        try {
            webViewPlugin.LoadURL(parameters.getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    };

    /**
     * Needs the gameName, openUrl, packageName and downloadUrl keys; a missing key throws before
     * TryOpenApp runs, and the error is only logged.
     */
    public void OpenApp(JSONObject parameters){
        try {
            String gameName = parameters.getString("gameName");
            String scheme = parameters.getString("openUrl");
            String packageName = parameters.getString("packageName");
            String downloadUrl = parameters.getString("downloadUrl");
            TryOpenApp(this, gameName,packageName, scheme, downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //主要Toast要在主线程中弹出，所以需要加runOnUiThread
    // 功能描述：弹出Toast消息（可在非主线程中调用）
    protected void ToastMsg(final String msg) {
        // Toasts must be shown on the UI thread, so this can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Scans all installed packages for an exact packageName match and reports installed as 1 or 0;
     * with no match the version fields stay "" and 0, and any exception makes the result null.
     */
    public String GetAppInfo(JSONObject parameters){
        String appInfo = null;
        try {
            String packageName = parameters.getString("packageName");
            Log.i(TAG, "GetAppInfo: " + packageName);
            String versionName = "";
            int versionCode = 0;
            int installed = 0;
            // 获取packagemanager
            PackageManager packageManager = this.getPackageManager();
            // 获取所有已安装程序的包信息
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    Log.i(TAG, packageInfo.packageName);
                    if (packageName.equals(packageInfo.packageName)) {
                        versionName = packageInfo.versionName;
                        versionCode = packageInfo.versionCode;
                        installed = 1;
                        break;
                    }
                }
            }

            JSONObject json = new JSONObject();
            json.put("packageName", packageName);
            json.put("installed", installed);
            json.put("versionName",versionName);
            json.put("versionCode",versionCode);
            appInfo = json.toString();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }

        return appInfo;
    }
    public void TryOpenApp(Context ctx, String gameName, String packageName, String scheme, String downloadUrl) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; both cases lead to a download.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The scheme string is handed to the target app as the "data" extra and is not used as
            // the intent's data URI.
            intent.putExtra("data", scheme);
            ctx.startActivity(intent);
        } else {
            // not installed, start download
            DownloadApk(ctx, gameName, downloadUrl);
        }
    }

    public void DownloadApk(Context ctx, String gameName, String downloadUrl) {
        // Only one download is allowed per game name; repeat requests are dropped while the first
        // is still in loadingFiles.
        if (loadingFiles.containsValue(gameName)){
            Log.i(TAG, downloadUrl + " for " + gameName + " is already in downloading queue");
            return;
        }
        // The file name is everything after the last '/', for example .../files/game.apk gives
        // game.apk, and it is the same name used for the destination below, so a finished file is
        // found on the next call.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        String filePath = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
        File file = new File(filePath);
        Log.i(TAG, "filePath: " + filePath);
        if (file.isFile() && file.exists()) {
            Log.i(TAG, "file exist install: " +filePath);
            InstallApk(Uri.parse("file://" + filePath));
            return;
        }
        DownloadManager dManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        // Downloads run only on Wi-Fi and never while roaming, so on mobile data they stay
        // pending.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setAllowedOverRoaming(false);
        //创建目录
        request.setDestinationInExternalFilesDir(ctx,
                Environment.DIRECTORY_DOWNLOADS, filename);
        // The id returned by enqueue is the key the completion receiver and the poller use to find
        // the game name.
        final Long downloadId = dManager.enqueue(request);
        loadingFiles.put(downloadId, gameName);
        queryDownloadStat.UpdateLoadingFiles(loadingFiles);
        // The poller is started only if none is running; a second download shares the existing
        // poller.
        if (!IsQueryDownladStat()){
            StartDownloadStatQuery();
        }
    }

    /**
     * A null URI, which is what a failed download gives, is ignored so no installer is launched.
     */
    private void InstallApk(Uri uri) {
        Log.i(TAG, "InstallApk: " + uri);
        //安装apk
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    uri, "application/vnd.android.package-archive");
            // NEW_TASK is set because the installer is started from the broadcast receiver path as
            // well as from the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    public boolean IsQueryDownladStat() {
        return isRunning;
    }

    private void StartDownloadStatQuery() {
        if (isRunning) {
            return;
        }
        // A new executor is created on each start, because StopDownloadStatQuery shuts down the
        // old one and sets it to null.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        isRunning = true;
        Log.i(TAG, "scheduledExecutorService.scheduleWithFixedDelay");
        // Polls every second after a one-second delay; scheduleWithFixedDelay waits for each run
        // to finish before timing the next.
        future = scheduledExecutorService.scheduleWithFixedDelay(queryDownloadStat, 1, 1, TimeUnit.SECONDS);
    }

    private void StopDownloadStatQuery() {
        // Also called from onDestroy when no poller was ever started, so a null executor returns
        // early.
        if (null == scheduledExecutorService) {
            return;
        }
        if (scheduledExecutorService.isShutdown() || scheduledExecutorService.isTerminated()) {
            return;
        }
        // shutdown stops further periodic runs under the executor's default policy, but a run
        // already in progress is allowed to finish.
        scheduledExecutorService.shutdown();
        Log.i(TAG, "scheduledExecutorService.scheduleWithFixedDelay stop");

        isRunning = false;
        scheduledExecutorService = null;
    }
    /*query download stat*/
    private class QueryDownloadStat implements Runnable {
        private Context context = null;
        /**
         * Shadows the activity's map and holds a private copy, so run never iterates a map the
         * main thread is changing.
         */
        private HashMap<Long, String> loadingFiles = null;

        public QueryDownloadStat(Context context) {
            this.context = context;
        }

        /**
         * Takes a copy under the same lock as run, so a refresh cannot happen in the middle of a
         * poll.
         */
        public synchronized void UpdateLoadingFiles(HashMap<Long, String> loadingFiles) {
            this.loadingFiles = new HashMap<Long, String>(loadingFiles);
        }

        @Override
        public synchronized void run() {
            // Null until the first UpdateLoadingFiles call, so a run scheduled before that does
            // nothing.
            if (this.loadingFiles == null) {
                return;
            }
            DownloadManager dManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

            // The ids are copied to a list before the loop.
            List<Long> tmpList = new ArrayList<>(loadingFiles.keySet());
            try {
                JSONObject parameters = new JSONObject();
                JSONArray stats = new JSONArray();
                for (int i = 0; i < tmpList.size(); ++i) {
                    Long downloadId = tmpList.get(i);
                    DownloadManager.Query query = new DownloadManager.Query()
                            .setFilterById(downloadId);
                    Cursor cursor = dManager.query(query);
                    // Ids that DownloadManager no longer knows return no row and are left out of
                    // the report instead of failing the poll.
                    if (cursor != null && cursor.moveToFirst()) {
                        JSONObject stat = new JSONObject();
                        stat.put("gameName", loadingFiles.get(downloadId));
                        // Byte counts are read with getInt, and the total is reported as given by
                        // DownloadManager, which may be -1 before the size is known.
                        int loadedSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        stat.put("loadedSize", loadedSize);
                        stat.put("totalSize", totalSize);
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        stat.put("stat", status);
                        stats.put(stat);
                    }
                    if (cursor != null) {
                        // The cursor is closed on every pass, including when it had no row.
                        cursor.close();
                    }
                }
                // When no id returned a row, nothing is sent, so Unity gets no empty update.
                if (stats.length() > 0) {
                    parameters.put("newDownloadStat", stats);
                    AndroidNDKHelper.SendMessageWithParameters("OnNewDownloadStat", parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public String GetPlatfrom(JSONObject parameters){
        // Always reports "google", to match the plugin that GetSdkPlugin always builds.
        return "google";
    }

    public String GetVersion(JSONObject parameters){
        // Returns a fixed version string rather than reading the package's versionName.
        return "0.0.1";
    };

}
