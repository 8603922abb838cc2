package com.tx.common.util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device that MainActivity.GetSystemInfo reports.
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /** The device's brand, such as its maker's name. */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** The device's model. */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** The current language, such as "zh" or "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The Android release, such as "15". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
