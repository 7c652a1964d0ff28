/*
 * Exercises the JS bridge end to end through the Hall test helper, which sends named messages and
 * plugin calls and returns the JSON answer holding data or err. The tests cover caching in boot
 * and bootPlugin, the separate error codes for an unknown plugin, adapter or API, a storage round
 * trip, and how a registered plugin exposes its adapters. Only adapters whose check class loads
 * are exposed, and only methods listed in apiList can be called. PluginMgr is a singleton, so the
 * device callback swapped in the boot test is restored in finally to keep later tests unaffected.
 */
package com.lorriria.nt.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.testutil.Hall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Activity activity;
    /**
     * Opened fresh for every test against the activity built in setUp.
     */
    private Hall hall;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hall = Hall.open(activity);
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Reads err.code from an answer and throws when err is absent, so use it only where an error
     * is expected.
     */
    private static String errCode(JsonObject answer) {
        return answer.getAsJsonObject("err").get("code").getAsString();
    }

    @Test
    public void bootAndBootPluginAnswerAppInfoAndPlugins_cachedUntilForced() {
        PluginMgr mgr = PluginMgr.getInstance();
        // Saved so that finally can put the original callback back on the shared singleton.
        PluginMgr.OnDeviceCallback device = mgr.onDeviceCallback;
        try {
            mgr.onDeviceCallback = () -> "device-1";
            // force:true makes boot rebuild its info, so deviceId comes from the callback set just
            // above.
            JsonObject info = hall.send("boot", json("{\"config\":{},\"force\":true}")).getAsJsonObject("data");
            assertTrue(info.getAsJsonArray("plugins").toString().contains("\"storage\""));
            assertEquals(activity.getPackageName(), info.getAsJsonObject("appInfo").get("packageName").getAsString());

            mgr.onDeviceCallback = () -> "device-2";
            String cached = "{\"config\":{}}";
            // Without force, boot returns its cached info, so deviceId is still device-1 even
            // though the callback now answers device-2; forcing again picks up device-2.
            assertEquals("device-1", hall.send("boot", json(cached)).getAsJsonObject("data")
                    .getAsJsonObject("appInfo").get("deviceId").getAsString());
            assertEquals("device-2", hall.send("boot", json("{\"config\":{},\"force\":true}")).getAsJsonObject("data")
                    .getAsJsonObject("appInfo").get("deviceId").getAsString());
        } finally {
            mgr.onDeviceCallback = device;
        }

        JsonArray list = hall.send("bootPlugin", json("{\"list\":[{\"name\":\"storage\",\"config\":{}}],\"force\":true}"))
                .getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, list.size());
        assertEquals("storage", list.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("[\"default\"]", list.get(0).getAsJsonObject().get("adapters").toString());
        // An unforced bootPlugin with an empty list answers the list cached by the forced call,
        // not an empty list.
        assertEquals(list, hall.send("bootPlugin", json("{\"list\":[]}")).getAsJsonObject("data").getAsJsonArray("list"));
    }

    @Test
    public void bootPluginAnswersAnUnknownNameWithItsErrAndBootsTheRest() {
        // An unknown name does not abort the batch. It gets its own err entry at its position, and
        // storage after it still boots with its adapters.
        JsonArray list = hall.send("bootPlugin", json("{\"list\":[{\"name\":\"nope\",\"config\":{}},"
                + "{\"name\":\"storage\",\"config\":{}}],\"force\":true}")).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals("nope", list.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("pluginNotExists", errCode(list.get(0).getAsJsonObject()));
        assertEquals("[\"default\"]", list.get(1).getAsJsonObject().get("adapters").toString());
    }

    @Test
    public void unknownPluginAdapterOrApiAnsweredWithError() {
        // Each lookup level fails with its own code, checked in order: the plugin, then the
        // adapter inside it, then the API inside the adapter.
        assertEquals("pluginNotExists", errCode(hall.call("nope", "default", "getItem", new JsonObject())));
        assertEquals("adapterNotExists", errCode(hall.call("storage", "nope", "getItem", new JsonObject())));
        assertEquals("apiNotExists", errCode(hall.call("storage", "default", "nope", new JsonObject())));
    }

    @Test
    public void storageSetThenGetItem() {
        JsonObject set = hall.call("storage", "default", "setItem", json("{\"key\":\"userLanguage\",\"value\":\"ja\"}"));
        // A successful setItem answers result 1 and carries no err.
        assertEquals(1, set.getAsJsonObject("data").get("result").getAsInt());
        assertNull(set.get("err"));
        JsonObject data = hall.call("storage", "default", "getItem", json("{\"key\":\"userLanguage\"}")).getAsJsonObject("data");
        // A hit nests the stored value under data.data. After removeItem, a miss answers result 0
        // with no inner data.
        assertEquals("ja", data.getAsJsonObject("data").get("value").getAsString());

        hall.call("storage", "default", "removeItem", json("{\"key\":\"userLanguage\"}"));
        data = hall.call("storage", "default", "getItem", json("{\"key\":\"userLanguage\"}")).getAsJsonObject("data");
        assertEquals(0, data.get("result").getAsInt());
        assertNull(data.get("data"));
    }

    /**
     * The echo call's JSON arguments arrive mapped onto these public fields. toChlRn is a boxed
     * Boolean, so an absent flag stays null, which is distinct from false.
     */
    public static class Opt_echo {
        public String text;
        public Boolean toChlRn;
    }

    /**
     * Set up in the constructor: the adapter's name, the class path checked to decide whether it
     * is enabled, and its single exposed API.
     */
    public static class EchoAdapter extends PluginAdapter<Plugin<Object>> {
        public EchoAdapter(String name, String classPath) {
            this.name = name;
            classPath2CheckEnabled = classPath;
            // Only names in apiList can be called. hidden has the same signature but is left out,
            // so calling it answers apiNotExists.
            apiList.add("echo");
        }

        public void echo(Activity activity, Opt_echo opt, Callback<Object> callback) {
            // Emits before answering; the test reads the event back through hall.events.
            emit("echoed", opt);
            callback.success(opt);
        }

        public void hidden(Activity activity, Opt_echo opt, Callback<Object> callback) {
            callback.success(opt);
        }
    }

    public static class EchoPlugin extends Plugin<Object> {
        public EchoPlugin() {
            name = "echo";
        }

        @Override
        protected void onPrepareAdapters2Register(ArrayList adapters) {
            adapters.add(new EchoAdapter("on", "java.lang.String"));
            adapters.add(new EchoAdapter("off", "no.such.Sdk"));
        }
    }

    @Test
    public void dispatchRules_enabledAdaptersApiListAndEvents() {
        EchoPlugin plugin = new EchoPlugin();
        // The plugin is initialised with the application before it is registered, the order this
        // test keeps.
        plugin.init(activity.getApplication());
        PluginMgr.getInstance().register(plugin);

        JsonObject answer = hall.call("echo", "on", "echo", json("{\"text\":\"hi\"}"));
        assertEquals("hi", answer.getAsJsonObject("data").get("text").getAsString());
        // Listed under echoed, the delivered event's event field holds the plugin's name, echo.
        assertEquals("echo", hall.events("echoed").get(0).get("event").getAsString());
        assertEquals("adapterNotExists", errCode(hall.call("echo", "off", "echo", new JsonObject())));
        assertEquals("apiNotExists", errCode(hall.call("echo", "on", "hidden", new JsonObject())));

        // the RN channel's exclude flag keeps an event from JS
        hall.call("echo", "on", "echo", json("{\"text\":\"x\",\"toChlRn\":false}"));
        // The count stays at 1 because the second echo ran with toChlRn false, so its event never
        // reached the hall.
        assertEquals(1, hall.events("echoed").size());
    }
}
