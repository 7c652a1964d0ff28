/*
 * Reads locale and country information, checks installed packages and emulator builds, hides the
 * navigation bar and converts dp to pixels. Every method asks the system on its own, and no state
 * is kept between calls.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class PhoneUtil {
    /**
     * The system locale as Locale.toString() gives it, e.g. "en_US" or "zh_TW_#Hant".
     */
    public static String getSystemLanguage(Context context) {
        // Unlike DeviceUtil.getSysLanguage, this uses the underscore form of the locale, not a
        // language tag.
        return Resources.getSystem().getConfiguration().locale.toString();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or no SIM gives "".
        return tm == null || tm.getSimCountryIso() == null ? "" : tm.getSimCountryIso();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
    }

    /**
     * Upper-case country of the SIM, else of the network, else of the system locale.
     */
    public static String getCountryCode(Context context) {
        // Example: no SIM and network "jp" give "JP". With neither, the locale's country is used,
        // which can be "" and then stays "".
        String code = getSimCountryIso(context);
        if (TextUtils.isEmpty(code)) {
            code = getNetworkCountryIso(context);
        }
        if (TextUtils.isEmpty(code)) {
            code = Resources.getSystem().getConfiguration().locale.getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideVirtualNavigation(Activity activity) {
        // The layout flags keep content laid out as if the bar were hidden, and sticky immersive
        // mode hides the bar again shortly after a swipe shows it.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; example: 10 dp at density 2.75
        // is 27.5 + 0.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the build looks like an emulator's.
     */
    public static boolean isSimulator(Context context) {
        // A single matching trait is enough for true; a real device with such a build string is
        // also reported as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
