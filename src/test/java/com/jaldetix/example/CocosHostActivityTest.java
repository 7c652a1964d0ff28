/*
 * Tests CocosHostActivity, whose window holds the Cocos game, a React hall under the "rn" tag, a
 * "loading" layer and a "top" layer. Each test gets fresh RootView and BridgeModule emitters, a
 * re-initialised game plugin, a cleared JsbBridgeWrapper instance and a running GameServer. It
 * then waits for the React root to appear. Game messages are injected with dispatchEventToNative.
 * Messages to the game are read back from the wrapper's dispatched list as key and JSON-string
 * pairs, and replies on BASE.N2J are matched by id. Hall.open sends calls from the hall side and
 * records the events the hall receives.
 */
package com.jaldetix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cocos.lib.JsbBridgeWrapper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.imuxuan.floatingview.FloatingView;
import com.jaldetix.BuildConfig;
import com.jaldetix.Launcher;
import com.jaldetix.MainApplication;
import com.jaldetix.R;
import com.jaldetix.stub.GameServer;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.testutil.Hall;
import com.lorriria.util.SPUtil;
import com.lorriria.view.CocosView;
import com.lorriria.view.RootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CocosHostActivityTest {
    private GameServer server;
    private ActivityController<CocosHostActivity> controller;
    private CocosHostActivity host;
    private Emitter rootEmitter;
    private Emitter bridgeEmitter;

    @Before
    public void setUp() throws Exception {
        // Views and channels of other tests stay subscribed otherwise; the game adapter subscribes
        // its cocosToNative relay again.
        rootEmitter = RootView.emitter;
        bridgeEmitter = BridgeModule.emitter;
        RootView.emitter = new Emitter();
        BridgeModule.emitter = new Emitter();
        PluginMgr.getInstance().getPlugin("game").init(RuntimeEnvironment.getApplication());
        // The wrapper's static instance is set to null by reflection, so toGame does not read
        // messages dispatched during an earlier test.
        Field bridge = JsbBridgeWrapper.class.getDeclaredField("instance");
        bridge.setAccessible(true);
        bridge.set(null, null);
        server = GameServer.start();
        // The server runs before the activity is built, because setup already starts the config
        // query; the first test checks that a post reached CONFIG_PATH.
        controller = Robolectric.buildActivity(CocosHostActivity.class).setup();
        host = controller.get();
        // Waits up to 20 s of real time for the React root inside the rn layer; every test depends
        // on the hall being up.
        assertTrue(Launcher.runUntil(() -> reactRoot() != null, 20000));
    }

    @After
    public void tearDown() {
        // The activity is destroyed while its own emitters are still installed; they are swapped
        // back only afterwards.
        controller.destroy();
        server.stop();
        RootView.emitter = rootEmitter;
        BridgeModule.emitter = bridgeEmitter;
    }

    private ReactRootView reactRoot() {
        // Searches only inside the rn layer. If the layer is missing, find receives null and also
        // returns null.
        return Launcher.find(layer("rn"), ReactRootView.class);
    }

    private View layer(String tag) {
        // Matches tags with equals and returns null when no view in the window carries the tag.
        return host.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void fromGame(String key, String msg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(key, msg);
    }

    /** Sent to the game script under key. */
    private static List<JsonObject> toGame(String key) {
        List<JsonObject> list = new ArrayList<>();
        // Each entry is a key followed by a message. Entries under other keys are skipped, and
        // every kept message must parse as a JSON object.
        for (String[] m : JsbBridgeWrapper.getInstance().dispatched) {
            if (key.equals(m[0])) list.add(JsonParser.parseString(m[1]).getAsJsonObject());
        }
        return list;
    }

    private static JsonObject answer(String id) throws Exception {
        JsonObject[] found = new JsonObject[1];
        // Polls for up to 5 s; if the id appears more than once, the last message with it wins. A
        // timeout surfaces in the assertNotNull below, with the id as its message.
        Launcher.runUntil(() -> {
            for (JsonObject m : toGame("BASE.N2J")) {
                if (id.equals(m.get("id").getAsString())) found[0] = m;
            }
            return found[0] != null;
        }, 5000);
        assertNotNull(id, found[0]);
        assertEquals("response", found[0].get("type").getAsString());
        return found[0].getAsJsonObject("data");
    }

    /**
     * Counts cocosToNative events seen by the hall whose inner data equals a J2N bean for msg with
     * toChlCocos false. Gson compares objects by content, not property order. For example, one
     * relayed message counts 1, and 2 once loadGame replays it.
     */
    private static long relayed(Hall hall, String msg) {
        JsonObject bean = new JsonObject();
        bean.addProperty("channel", "J2N");
        bean.addProperty("data", msg);
        bean.addProperty("toChlCocos", false);
        return hall.events(RootView.Data_cocosToNative.EVENT).stream().filter(e -> bean.equals(e.getAsJsonObject("data").get("data"))).count();
    }

    private static long gameEvents(String event) {
        // Counts modoOnEvent messages to the game whose inner event is exactly this one, such as
        // btnBack or logout; any extra field keeps a message from matching.
        JsonObject m = json("{\"event\":\"modoOnEvent\",\"data\":{\"event\":\"" + event + "\"}}");
        return toGame("N2J").stream().filter(m::equals).count();
    }

    private boolean jsReady() throws Exception {
        // Reads the private isJsReady flag of the Channel_cocos held by the first CocosView in the
        // window; renaming either field breaks this helper.
        Field channel = CocosView.class.getDeclaredField("channelCocos");
        Field ready = Channel_cocos.class.getDeclaredField("isJsReady");
        channel.setAccessible(true);
        ready.setAccessible(true);
        return ready.getBoolean(channel.get(Launcher.find(host.getWindow().getDecorView(), CocosView.class)));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void gameMessagesGoBothWaysAndAreReplayedAfterLoadGame() throws Exception {
        assertFalse(server.posts(GameServer.CONFIG_PATH).isEmpty());
        assertEquals(View.VISIBLE, layer("loading").getVisibility());
        Hall hall = Hall.open(host);
        String early = "{\"event\":\"login\",\"id\":\"g1\",\"data\":{}}";
        String ready = "{\"event\":\"doJsReady\",\"id\":\"g2\",\"data\":{}}";
        fromGame("J2N", early);
        // A login message alone does not mark the channel ready.
        assertFalse(jsReady());
        fromGame("J2N", ready);
        // Both messages reach the hall once each, including the one sent before doJsReady.
        assertEquals(1, relayed(hall, early));
        assertEquals(1, relayed(hall, ready));
        assertTrue(jsReady());

        hall.call("game", "cocos", "loadGame", json("{\"content\":\"game\"}"));
        // loadGame replays the game's earlier messages to the hall, so each count goes from 1 to
        // 2. The wait is on the later message, then the earlier one is checked.
        assertTrue(Launcher.runUntil(() -> relayed(hall, ready) == 2, 5000));
        assertEquals(2, relayed(hall, early));
        // loadGame also stores key_agree as true.
        assertTrue(SPUtil.getInstance(host).getBoolean("key_agree"));

        hall.call("game", "cocos", "toCocos", json("{\"message\":\"{\\\"event\\\":\\\"hi\\\"}\"}"));
        // toCocos takes message as a JSON string and forwards it parsed on N2J, so the escaped
        // text arrives as the object {"event":"hi"}.
        assertTrue(toGame("N2J").contains(json("{\"event\":\"hi\"}")));
        // What the game sent is relayed to the hall only, not echoed back to the game.
        assertFalse(toGame("N2J").toString().contains("g1"));
    }

    @Test
    public void getEntryInfoIsAnsweredWithTheEntryConfigAfterTheQuery() throws Exception {
        // The config query count is taken first, because getEntryInfo triggers exactly one fresh
        // query before it answers.
        int queries = server.posts(GameServer.CONFIG_PATH).size();
        fromGame("BASE.J2N", "{\"event\":\"getEntryInfo\",\"id\":\"e1\",\"data\":{}}");
        JsonObject entry = answer("e1");
        assertEquals(queries + 1, server.posts(GameServer.CONFIG_PATH).size());
        // The first cdnList entry is GameServer's base URL, and the path is /game/.
        assertEquals(server.baseUrl(), entry.getAsJsonArray("cdnList").get(0).getAsString());
        assertEquals("/game/", entry.get("path").getAsString());
        JsonObject appInfo = entry.getAsJsonObject("appInfo");
        assertEquals(host.getPackageName(), appInfo.get("packageName").getAsString());
        assertEquals(1002000, appInfo.get("appVersionNum").getAsInt());
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), appInfo.get("appVersionCode").getAsString());
        assertEquals(PluginMgr.getInstance().onDeviceCallback.result(), appInfo.get("deviceId").getAsString());
    }

    @Test
    public void setProgressIsAcknowledgedAndShown() throws Exception {
        fromGame("BASE.J2N", "{\"event\":\"setProgress\",\"id\":\"p1\",\"data\":{\"phase\":\"fetchRes\",\"curCount\":5,\"totalCount\":10}}");
        // A status of 1 acknowledges setProgress.
        assertEquals(1, answer("p1").get("status").getAsInt());
        ViewGroup loading = (ViewGroup) layer("loading");
        // fetchRes half done (9) + hall bundle in place (20) + 11
        assertEquals(40, Launcher.find(loading, ProgressBar.class).getProgress());
        ArrayList<View> tips = new ArrayList<>();
        // The fetchRes phase shows the cocos_tips string at index 3 in the loading layer.
        loading.findViewsWithText(tips, host.getResources().getStringArray(R.array.cocos_tips)[3], View.FIND_VIEWS_WITH_TEXT);
        assertFalse(tips.isEmpty());
    }

    @Test
    public void layersFollowTheHall() {
        Hall hall = Hall.open(host);
        hall.call("game", "cocos", "showFloatView", null);
        // showFloatView attaches the floating view to the top layer, and hideFloatView detaches
        // it, leaving it with no parent.
        assertSame(layer("top"), FloatingView.get().getView().getParent());
        hall.call("game", "cocos", "hideFloatView", null);
        assertNull(FloatingView.get().getView().getParent());
        hall.call("game", "cocos", "hideLoadingView", null);
        // hideLoadingView uses INVISIBLE, so the layer keeps its layout space.
        assertEquals(View.INVISIBLE, layer("loading").getVisibility());
        hall.call("game", "cocos", "showLoadingView", null);
        assertEquals(View.VISIBLE, layer("loading").getVisibility());
        ProgressBar bar = Launcher.find(layer("loading"), ProgressBar.class);
        hall.call("game", "cocos", "hideLoadingViewProgress", null);
        // isShown also checks ancestors, but the loading layer is visible at this point, so this
        // reflects the bar's own visibility.
        assertFalse(bar.isShown());
        hall.call("game", "cocos", "showLoadingViewProgress", null);
        assertTrue(bar.isShown());
    }

    @Test
    public void backGoesToTheHallOrToTheGameWhenTheHallIsHidden() {
        Hall hall = Hall.open(host);
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        List<ReactContext.JsEvent> js = ((ReactApplication) host.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getJsEvents();
        // While the hall is shown, back reaches React Native as hardwareBackPress, the latest JS
        // event, and no btnBack goes to the game.
        assertEquals("hardwareBackPress", js.get(js.size() - 1).eventName);
        assertEquals(0, gameEvents("btnBack"));

        hall.call("game", "cocos", "hideReactView", null);
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once the hall is hidden, the same key goes to the game as a single btnBack.
        assertEquals(1, gameEvents("btnBack"));
    }

    @Test
    public void aRecreatedHostAloneCarriesTheMessagesBetweenHallAndGame() throws Exception {
        // The first host goes through pause, stop and destroy before a second one is built. The
        // exact counts of one below show that nothing the destroyed host subscribed still relays.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(CocosHostActivity.class).setup();
        host = controller.get();
        assertTrue(Launcher.runUntil(() -> reactRoot() != null, 20000));
        Hall hall = Hall.open(host);
        hall.call("game", "cocos", "toCocos", json("{\"message\":\"{\\\"event\\\":\\\"hi\\\"}\"}"));
        assertEquals(1, toGame("N2J").stream().filter(json("{\"event\":\"hi\"}")::equals).count());
        // and the game's messages reach the hall once
        String login = "{\"event\":\"login\",\"id\":\"g1\",\"data\":{}}";
        fromGame("J2N", login);
        assertEquals(1, relayed(hall, login));
    }

    @Test
    public void restartLogsOutOrReloadsWithOnlyRestartNet() throws Exception {
        // Without onlyRestartNet, restart sends logout to the game and removes the React root.
        Hall.open(host).call("game", "cocos", "restart", json("{}"));
        assertEquals(1, gameEvents("logout"));
        assertNull(reactRoot());

        int queries = server.posts(GameServer.CONFIG_PATH).size();
        Hall.open(host).call("game", "cocos", "restart", json("{\"onlyRestartNet\":true}"));
        // With onlyRestartNet, the hall comes back after exactly one more config query, and no
        // second logout is sent.
        assertTrue(Launcher.runUntil(() -> reactRoot() != null, 20000));
        assertEquals(queries + 1, server.posts(GameServer.CONFIG_PATH).size());
        assertEquals(1, gameEvents("logout"));
    }
}
