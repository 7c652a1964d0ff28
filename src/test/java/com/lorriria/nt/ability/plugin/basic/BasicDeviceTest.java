/*
 * Drives the basic device plugin's APIs through helpers inherited from HallTestBase, checking each
 * answer against Robolectric shadows of the system services involved. Inputs are loose JSON with
 * unquoted keys and single-quoted strings. Shadows are configured before the call that reads them.
 * The tests also trap the deferred process exit, and check that lifecycle and back-key events are
 * forwarded to the hall.
 */
package com.lorriria.nt.ability.plugin.basic;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.lorriria.testutil.Exits;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BasicDeviceTest extends HallTestBase {

    @Test
    public void vibrateBatteryClipboardOrientationAndScreen() {
        assertEquals(1, result("vibrate", "{ms:300}"));
        // The vibrator shadow records the requested duration, so 300 ms must reach the service
        // unchanged.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Level 50 on a scale of 200 gives 50 * 100 / 200 = 25 percent, and a status of CHARGING
        // sets isCharging to true.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JsonObject battery = call("getBatteryInfo", "{}");
        assertEquals(25, battery.get("percent").getAsInt());
        assertTrue(battery.get("isCharging").getAsBoolean());

        // content:'old' is passed alongside data, and the read back answers the value of data,
        // code 42.
        call("setClipboardData", "{data:'code 42',content:'old'}");
        assertEquals("code 42", call("getClipboardData", "{}").get("data").getAsString());

        // Orientation 1 gives SCREEN_ORIENTATION_PORTRAIT.
        call("setRequestedOrientation", "{orientation:1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Turning the flag off first proves that the later call really adds FLAG_KEEP_SCREEN_ON
        // rather than finding it already set.
        call("setKeepScreenOn", "{on:false}");
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertEquals(1, result("setKeepScreenOn", "{on:true}"));
        assertTrue((activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void noticeLocationInstalledAppsAndFonts() {
        // Notifications start enabled in the shadow, so queryNotice answers 1 until they are
        // switched off.
        assertEquals(1, result("queryNotice", "{}"));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(0, result("queryNotice", "{}"));

        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // 'gps' and 'net' query the GPS and network providers, enabled and disabled just above.
        assertEquals(1, result("queryLocation", "{type:'gps'}"));
        assertEquals(0, result("queryLocation", "{type:'net'}"));
        assertEquals(1, result("jumpLocation", "{}"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        assertEquals(1, result("queryAppInstalled", "{packageName:'" + activity.getPackageName() + "'}"));
        assertEquals(0, result("queryAppInstalled", "{packageName:'com.example.none'}"));

        // TestSans.ttf is a test resource
        assertEquals(1, result("queryFont", "{fontFamily:'TestSans.ttf'}"));
        assertEquals(0, result("queryFont", "{fontFamily:'Missing.ttf'}"));
    }

    @Test
    public void exitAppAnswersThenEndsTheApp() {
        // exitApp answers 1 at once but defers the exit, so the activity is not yet finishing.
        assertEquals(1, result("exitApp", "{}"));
        assertFalse(activity.isFinishing());
        // Exits.trap runs the 500 ms idle and returns the status codes of the exit calls it
        // caught. Exactly one exit with status 0 is expected, after which the activity is
        // finishing.
        assertEquals(List.of(0), Exits.trap(() -> ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAndBackButtonReachTheHall() {
        // A pause followed by a resume sends onAppResume to the hall exactly once.
        controller.pause().resume();
        assertEquals(1, hall.events("onAppResume").size());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key reaches the hall only after boot turns on backButtonListenerEnabled;
        // onKeyDown then consumes it and returns true.
        hall.send("boot", json("{config:{backButtonListenerEnabled:true},force:true}"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, hall.events("onBackButton").size());
    }
}
