package com.lorriria.nt.ability.plugin.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.PluginMgr;

import org.junit.Test;

public class BasicDeviceTest extends HallTestBase {

    @Test
    public void vibrateBatteryClipboardOrientationAndScreen() {
        assertEquals(1, call("vibrate", "{ms:300}").get("result").getAsInt());
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JsonObject battery = call("getBatteryInfo", "{}");
        assertEquals(25, battery.get("percent").getAsInt());
        assertTrue(battery.get("isCharging").getAsBoolean());

        // data is the newer name of content and wins over it
        call("setClipboardData", "{data:'code 42',content:'old'}");
        assertEquals("code 42", call("getClipboardData", "{}").get("data").getAsString());

        call("setRequestedOrientation", "{orientation:1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        call("setRequestedOrientation", "{orientation:0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        call("setKeepScreenOn", "{on:false}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1, call("setKeepScreenOn", "{on:true}").get("result").getAsInt());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void noticeLocationInstalledAppsAndFonts() {
        assertEquals(1, call("queryNotice", "{}").get("result").getAsInt());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(0, call("queryNotice", "{}").get("result").getAsInt());

        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(1, call("queryLocation", "{type:'gps'}").get("result").getAsInt());
        assertEquals(0, call("queryLocation", "{type:'net'}").get("result").getAsInt());
        assertEquals(1, call("jumpLocation", "{}").get("result").getAsInt());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertEquals(1, call("queryAppInstalled", "{packageName:'com.example.other'}").get("result").getAsInt());
        assertEquals(0, call("queryAppInstalled", "{packageName:'com.example.none'}").get("result").getAsInt());

        // src/test/resources/assets/fonts/TestSans.ttf stands for a font packed in the app
        assertEquals(1, call("queryFont", "{fontFamily:'TestSans.ttf'}").get("result").getAsInt());
        assertEquals(0, call("queryFont", "{fontFamily:'Missing.ttf'}").get("result").getAsInt());
    }

    @Test
    public void exitAppAnswersBeforeTheDelayedExit() {
        assertEquals(1, call("exitApp", "{}").get("result").getAsInt());
        // finish and System.exit wait 500 ms on the main looper; the clock stays put here
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeAndBackButtonReachTheHall() {
        controller.pause().resume();
        assertEquals(1, hall.events("onAppResume").size());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        hall.send("boot", json("{config:{backButtonListenerEnabled:true},force:true}"));
        assertTrue(PluginMgr.getInstance().doBackBtn(activity, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, hall.events("onBackButton").size());
    }
}
