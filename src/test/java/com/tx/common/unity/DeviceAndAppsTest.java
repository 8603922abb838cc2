/*
 * Checks MainActivity's device and app features through game messages: the GetSystemInfo report,
 * the Wi-Fi address, battery bands, installed-app queries, launching, downloading or installing
 * another app, external links, exit and the web view. Robolectric shadows supply the state, from
 * packages in the shadow package manager and a sticky battery broadcast to a set Wi-Fi connection
 * and the shadow DownloadManager. Answers are read from CallNativeInterface's return value or, for
 * later results, from the messages logged to the game.
 */
package com.tx.common.unity;

import static com.tx.common.unity.GameSide.call;
import static com.tx.common.unity.GameSide.last;
import static com.tx.common.unity.GameSide.send;
import static com.tx.common.unity.GameSide.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.net.InetAddress;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndAppsTest {

    /**
     * Registers a package with versionName 2.1, versionCode 21 and the given label in the shadow
     * package manager, so lookups by package name find it.
     */
    private static PackageInfo install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void systemInfoComesFromTheDevice() throws Exception {
        // Level 45 on a scale of 50 is 90 percent, reported as the string "90".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        install("com.example.chat", "微信");
        install("com.example.pay", "支付宝");
        MainActivity activity = start(null);
        JSONObject info = new JSONObject(call(activity, "GetSystemInfo", "{}"));
        assertEquals(Build.VERSION.RELEASE, info.getString("systenVersion"));
        assertEquals(Build.BRAND, info.getString("phoneCompany"));
        assertEquals(Build.MODEL, info.getString("deviceName"));
        assertEquals(Locale.getDefault().getLanguage(), info.getString("phoneLanguage"));
        assertEquals(36, info.getString("uuid").length());
        assertEquals("90", info.getString("electricity"));
        assertEquals("192.168.0.1", info.getString("wifi"));
        assertEquals(3, info.getInt("install"));
    }

    @Test
    public void wifiAnswersTheConnectedAddress() throws Exception {
        // The BSSID is set too, but the reply carries only the IP address in dotted form.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.1.2.3"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        assertEquals("{\"wifi\":\"10.1.2.3\"}", call(start(null), "getWifi", "{}"));
    }

    @Test
    public void batteryBandsAndChargingMark() {
        MainActivity activity = start(null);
        // The level over the scale is placed in fifths, a level at a band's top staying in it (20
        // gives 0.2, 40 gives 0.4, 80 gives 0.8) and one above moving up (41 gives 0.6, 81 gives
        // 1); the mark after | is 2 while charging and 0 for full, not charging or unknown.
        assertEquals("0.2|0", activity.notifyBattery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("0.4|0", activity.notifyBattery(40, 100, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("0.6|0", activity.notifyBattery(41, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertEquals("0.8|2", activity.notifyBattery(80, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("1|0", activity.notifyBattery(81, 100, BatteryManager.BATTERY_STATUS_UNKNOWN));
    }

    @Test
    public void appInfoTellsInstalledFromMissing() throws Exception {
        install("com.example.other", "Other");
        MainActivity activity = start(null);
        // An installed package reports installed 1 with its versions; an unknown one reports
        // installed 0.
        JSONObject installed = new JSONObject(call(activity, "GetAppInfo", "{\"packageName\":\"com.example.other\"}"));
        assertEquals(1, installed.getInt("installed"));
        assertEquals("2.1", installed.getString("versionName"));
        assertEquals(21, installed.getInt("versionCode"));
        JSONObject missing = new JSONObject(call(activity, "GetAppInfo", "{\"packageName\":\"com.example.none\"}"));
        assertEquals(0, missing.getInt("installed"));
    }

    @Test
    public void openAppLaunchesAnInstalledGameWithItsData() {
        install("com.example.game", "Game");
        // Gives the package a MAIN/LAUNCHER activity; OpenApp then starts that component with
        // openUrl as the data extra.
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        MainActivity activity = start(null);
        send(activity, "OpenApp", "{\"gameName\":\"g\",\"openUrl\":\"game://room/9\",\"packageName\":\"com.example.game\","
                + "\"downloadUrl\":\"http://127.0.0.1/g.apk\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertEquals("game://room/9", started.getStringExtra("data"));
    }

    /** Ends the one queued download with this status, as DownloadManager does, and returns what the game was told. */
    private static JSONObject finishDownload(MainActivity activity, int status) throws Exception {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        GameSide.idle();
        return last("OnNewDownloadStat").getJSONArray("newDownloadStat").getJSONObject(0);
    }

    @Test
    public void openAppDownloadsAMissingGameOnceAndReportsItsProgress() throws Exception {
        MainActivity activity = start(null);
        String open = "{\"gameName\":\"fish\",\"openUrl\":\"\",\"packageName\":\"com.example.fish\","
                + "\"downloadUrl\":\"http://127.0.0.1/dl/fish.apk\"}";
        send(activity, "OpenApp", open);
        // Sending OpenApp twice for the same missing package queues only one download request.
        send(activity, "OpenApp", open);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // Progress reports arrive without the main looper being idled, so this polls for up to 50
        // × 100 ms, 5 s; the first one only needs gameName and loadedSize.
        for (int i = 0; i < 50 && last("OnNewDownloadStat") == null; i++) {
            Thread.sleep(100);
        }
        JSONObject loading = last("OnNewDownloadStat").getJSONArray("newDownloadStat").getJSONObject(0);
        assertEquals("fish", loading.getString("gameName"));
        assertTrue(loading.has("loadedSize"));

        // Success reports the status and then starts an installer intent typed as an Android
        // package archive.
        JSONObject done = finishDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("fish", done.getString("gameName"));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, done.getInt("stat"));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void aFailedDownloadIsReportedAsFailed() throws Exception {
        MainActivity activity = start(null);
        send(activity, "OpenApp", "{\"gameName\":\"eel\",\"openUrl\":\"\",\"packageName\":\"com.example.eel\","
                + "\"downloadUrl\":\"http://127.0.0.1/dl/eel.apk\"}");
        // A failed download reports STATUS_FAILED and starts no installer.
        JSONObject done = finishDownload(activity, DownloadManager.STATUS_FAILED);
        assertEquals("eel", done.getString("gameName"));
        assertEquals(DownloadManager.STATUS_FAILED, done.getInt("stat"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openAppInstallsAnApkAlreadyDownloaded() throws Exception {
        MainActivity activity = start(null);
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "crab.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        send(activity, "OpenApp", "{\"gameName\":\"crab\",\"openUrl\":\"\",\"packageName\":\"com.example.crab\","
                + "\"downloadUrl\":\"http://127.0.0.1/crab.apk\"}");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void linksOpenAndExitEndsTheProcess() {
        MainActivity activity = start(null);
        send(activity, "joinQQGroup", "{\"qq\":\"K123\"}");
        // The group key appears percent-encoded at the end of the opened link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3DK123"));
        send(activity, "showReviewAlert", "{}");
        // showReviewAlert opens the store's details page for the app's own package.
        assertEquals("market://details?id=com.tx.wujin", shadowOf(activity).getNextStartedActivity().getDataString());
        // Checking that the process is still alive first shows the kill comes from OnExitGame.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        send(activity, "OnExitGame", "{}");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Returns the first WebView directly under the content view, or null when none was added.
     */
    private static WebView webView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void openUrlLoadsThePageInTheWebView() {
        MainActivity activity = start(null);
        send(activity, "DoOpenUrl", "{}");
        // A DoOpenUrl without url adds no web view; with one, the URL is loaded as given.
        assertNull(webView(activity));
        send(activity, "DoOpenUrl", "{\"url\":\"https://pay.example/page?id=3\"}");
        assertNotNull(webView(activity));
        assertEquals("https://pay.example/page?id=3", shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
