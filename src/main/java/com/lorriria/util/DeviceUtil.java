/*
 * Gathers app, device, display, locale and network facts for reporting. Each getter asks the
 * matching system service, the Build constants or the resources on its own, and they share no
 * state. getDeviceId is the exception: it may write a generated id into SPUtil and then returns
 * that same id on later calls.
 */
package com.lorriria.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * The checked exception is wrapped as an unchecked one, so the version getters need no throws
     * clause.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPhoneBrandModel() {
        // Brand and model are joined by a single space.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceCpu() {
        // The first ABI is the device's preferred one; an empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Total memory, e.g. "3.61GB".
     */
    public static String getDeviceRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Example: 3,876,000,000 bytes divided by 1024³ is 3.61, so the result is "3.61GB".
        return CacheUtils.getFormatSize(info.totalMem);
    }

    /**
     * "WIFI", "MOBILE", "OTHER" or "NONE".
     */
    public static String getDeviceNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Only the legacy WiFi and mobile types are named; every other connected type, Ethernet or
        // VPN for example, gives "OTHER".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    /**
     * The system locale as a language tag, e.g. "en-US".
     */
    public static String getSysLanguage(Context context) {
        // Reads the system-wide configuration, not the one behind the given context.
        return Resources.getSystem().getConfiguration().locale.toLanguageTag();
    }

    public static int deviceHeight(Context context) {
        // Display metrics follow the current orientation, so height and width swap when the device
        // rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getTimeZone() {
        // The zone id, e.g. "Asia/Tokyo", is the same key DomainOverrideUtil uses to pick servers.
        return TimeZone.getDefault().getID();
    }

    /**
     * ANDROID_ID, or a random id kept in the app's preferences where there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SPUtil sp = SPUtil.getInstance(context);
        id = sp.getString(KEY_DEVICE_ID);
        // The random id is generated once and stored, so later calls give the same value while the
        // app's preferences last.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier gives 0 when the framework lacks the resource. The size is the resource's
        // value whether or not the bar is showing.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isHaveNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // False when the framework flag is missing.
        return id > 0 && res.getBoolean(id);
    }
}
