/*
 * Drives the report plugin's adjust and gravity adapters and checks their answers. The Adjust test
 * runs the real SDK offline with loopback endpoints and preloads a stored activity state, so get
 * can return a known device id. The gravity tests check init from a background thread, repeated
 * init, several send types whose effects show up in get, and the failure shape for an unsupported
 * get.
 */
package com.lorriria.nt.ability.plugin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.ActivityState;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ReportPluginTest extends HallTestBase {

    /**
     * Reads data.result, where 1 means success in every call below.
     */
    private int result(JsonObject answer) {
        return answer.getAsJsonObject("data").get("result").getAsInt();
    }

    @Test
    public void adjustSendSendAdAndGet() throws Exception {
        // the real Adjust SDK: kept offline and pointed at loopback, so nothing leaves the machine
        AdjustTestOptions options = new AdjustTestOptions();
        // All endpoints point at loopback, and offline mode below keeps the SDK from sending
        // anyway.
        options.baseUrl = "http://127.0.0.1:18507";
        options.gdprUrl = options.baseUrl;
        options.subscriptionUrl = options.baseUrl;
        options.purchaseVerificationUrl = options.baseUrl;
        options.tryInstallReferrer = false;
        Adjust.setTestOptions(options);
        Adjust.setOfflineMode(true);
        // Without INTERNET granted, send would not start the SDK, and the stored adid would never
        // be loaded.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET); // Adjust starts only with it
        // an adid kept from an earlier run, which the SDK loads after its asynchronous startup
        Constructor<ActivityState> make = ActivityState.class.getDeclaredConstructor();
        make.setAccessible(true);
        ActivityState state = make.newInstance();
        Field adid = ActivityState.class.getDeclaredField("adid");
        adid.setAccessible(true);
        adid.set(state, "adid-7");
        // Written before the first send so the SDK finds this state when it starts; mode 0 is
        // Context.MODE_PRIVATE.
        try (ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput("AdjustIoActivityState", 0))) {
            out.writeObject(state);
        }

        assertEquals(1, result(hall.call("report", "adjust", "send", json("{appToken:'abcdefghijkl',eventToken:'abc123'}"))));
        // The adid loads asynchronously after startup, so polling waits up to 500 × 10 ms = 5 s
        // before moving on.
        for (int i = 0; i < 500 && Adjust.getAdid() == null; i++) Thread.sleep(10);
        assertEquals(1, result(hall.call("report", "adjust", "sendAd", json("{revenue:0.02,networkName:'max',adUnitId:'u1',placement:'p1'}"))));
        JsonObject get = hall.call("report", "adjust", "get", json("{}")).getAsJsonObject("data");
        assertEquals("get", get.get("type").getAsString());
        assertEquals(1, get.get("result").getAsInt());
        // get nests the SDK's values in an inner data object; deviceId is the adid loaded from the
        // stored state.
        assertEquals("adid-7", get.getAsJsonObject("data").get("deviceId").getAsString());
    }

    @Test
    public void gravityInitFromABackgroundThread() throws Exception {
        // Built by hand because the adapter is called directly, bypassing the bridge.
        Plugin_report.Opt_init opt = new Plugin_report.Opt_init();
        opt.accessToken = "gtok";
        opt.userClientId = "c2";
        // -1 stays if the callback never runs, so the assertion tells "not answered" apart from a
        // failed result.
        int[] answered = {-1};
        Thread thread = new Thread(() -> new GravityAdapter_report().init(activity, opt, new Callback<Plugin_report.Result_init>() {
            @Override
            protected void onHandler(Msg msg, Plugin_report.Result_init data) {
                answered[0] = data.result;
            }
        }));
        thread.start();
        // The wait is bounded, so a hang fails the assertion below instead of the whole run.
        thread.join(5000);
        // Runs anything the adapter posted to the main looper, which is where the callback is
        // expected to be delivered.
        ShadowLooper.idleMainLooper();
        assertEquals(1, answered[0]);
    }

    @Test
    public void gravityInitSendAndGet() {
        String init = "{accessToken:'gtok',userClientId:'c1',userClientName:'Ann',channel:'google',gravityEnableAutoTrack:true}";
        assertEquals(1, result(hall.call("report", "gravity", "init", json(init))));
        // the client id is remembered: a second init answers at once
        assertEquals(1, result(hall.call("report", "gravity", "init", json(init))));

        // Sets level to 3; the increment below adds 2, which is why queryUserInfo later reports 5.
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'user_set',gravityCommonParam:'{\"level\":3}'}"))));
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'user_increment',gravityCommonName:'level',gravityCommonNum:2}"))));
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'setSuperProperties',gravityCommonParam:'{\"vip\":true}'}"))));
        // No gravityType, so this is sent as a plain track event named open_shop.
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityCommonName:'open_shop'}"))));

        JsonObject user = hall.call("report", "gravity", "get", json("{gravityType:'queryUserInfo'}")).getAsJsonObject("data");
        assertEquals("c1", user.getAsJsonObject("data").get("client_id").getAsString());
        // Checks that user_set and user_increment were applied in order: 3 + 2 = 5.
        assertEquals(5, user.getAsJsonObject("data").getAsJsonObject("properties").get("level").getAsInt());
        JsonObject props = hall.call("report", "gravity", "get", json("{gravityType:'getSuperProperties'}")).getAsJsonObject("data");
        assertTrue(props.getAsJsonObject("data").get("vip").getAsBoolean());

        // an empty type is "track", which get does not offer
        JsonObject bad = hall.call("report", "gravity", "get", json("{}"));
        // A failed get carries both the error code and data.result 0, not just one of them.
        assertEquals(Msg_report.CODE_reportFailed, bad.getAsJsonObject("err").get("code").getAsString());
        assertEquals(0, bad.getAsJsonObject("data").get("result").getAsInt());
    }
}
