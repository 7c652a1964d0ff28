/*
 * Tests the game plugin's cocos adapter against a RootView whose layers, tagged top, rn and
 * loading, sit inside a plain Activity. Layer apis show or hide those views, findView tells
 * whether a React child has focus, loadGame boots an EgretNativeAndroid, and exitGame and restart
 * end or relaunch the activity. On EgretNativeAndroid, sentToGame records what native sends and
 * fromGame injects messages from the game. Hall.open joins the hall only after the RootView has
 * been set as the content.
 */
package com.lorriria.nt.ability.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.jaldetix.Launcher;
import com.jaldetix.MainApplication;
import com.google.gson.JsonParser;
import com.imuxuan.floatingview.FloatingView;
import com.lorriria.core.Emitter;
import com.lorriria.testutil.Exits;
import com.lorriria.testutil.Hall;
import com.lorriria.util.SPUtil;
import com.lorriria.view.EgretView;
import com.lorriria.view.LoadingView;
import com.lorriria.view.RootView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PluginGameTest {
    private static final String GAME = "http://127.0.0.1:18504/game/index.html";

    private Activity activity;
    private RootView root;
    private Hall hall;

    @Before
    public void setUp() {
        RootView.emitter = new Emitter(); // RootViews of earlier tests stay subscribed otherwise
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("componentName", "jaldetix");
        LoadingView.shouldShowGameTitle(false);
        root = new RootView(activity, bundle);
        activity.setContentView(root);
        hall = Hall.open(activity);
    }

    private JsonObject call(String api, String args) {
        // Null args are passed on as null, not as an empty object.
        JsonObject answer = hall.call("game", "cocos", api, args == null ? null : JsonParser.parseString(args).getAsJsonObject());
        assertNotNull(api, answer);
        // Every call made through this helper must answer result 1; the api name labels the
        // failure.
        assertEquals(api, 1, answer.getAsJsonObject("data").get("result").getAsInt());
        return answer;
    }

    /**
     * Collects, in send order, each message sent to the game that contains text.
     */
    private static List<String> sentAs(EgretNativeAndroid egret, String text) {
        List<String> list = new ArrayList<>();
        for (String s : egret.sentToGame) {
            if (s.contains(text)) list.add(s);
        }
        return list;
    }

    @Test
    public void layerApisChangeTheRootViewLayers() {
        call("showFloatView", null);
        // While shown, the floating view hangs under the top layer; once hidden it has no parent.
        assertSame(root.findViewWithTag("top"), FloatingView.get().getView().getParent());
        call("hideFloatView", null);
        assertNull(FloatingView.get().getView().getParent());

        View rn = root.findViewWithTag("rn");
        call("hideReactView", null);
        // Hiding uses INVISIBLE rather than GONE, so the layer keeps its place in layout.
        assertEquals(View.INVISIBLE, rn.getVisibility());
        call("showReactView", null);
        assertEquals(View.VISIBLE, rn.getVisibility());

        ViewGroup loading = root.findViewWithTag("loading");
        call("hideLoadingView", null);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        call("showLoadingView", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        call("updateProgressAndState", "{\"progress\":55,\"desc\":\"Unpacking\",\"repair\":\"\"}");
        // The progress bar is reached through fixed child indexes of the loading layer (child 0,
        // then its child 0, then its child 0), so any change to that layout breaks this lookup.
        assertEquals(55, ((ProgressBar) ((ViewGroup) ((ViewGroup) loading.getChildAt(0)).getChildAt(0)).getChildAt(0)).getProgress());

        call("adjustResize", null);
        // Only the adjust bits, masked with SOFT_INPUT_MASK_ADJUST, are compared, since other soft
        // input bits may also be set.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        call("adjustNone", null);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void findViewAnswersWhetherTheReactViewHasFocus() {
        // Emitting Data_initReact puts a ReactRootView in the rn layer as its first child.
        RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, null, "{}"));
        ViewGroup rn = root.findViewWithTag("rn");
        ReactRootView reactRoot = (ReactRootView) rn.getChildAt(0);
        EditText input = new EditText(activity);
        // findView matches reactTag against the view id, so 4242 names this input.
        input.setId(4242);
        reactRoot.addView(input);
        input.requestFocus();
        call("findView", "{\"reactTag\":4242}");
        EditText other = new EditText(activity);
        other.setId(4243);
        reactRoot.addView(other);
        JsonObject args = new JsonObject();
        args.addProperty("reactTag", 4243);
        // A view that exists but lacks focus answers 0.
        assertEquals(0, hall.call("game", "cocos", "findView", args).getAsJsonObject("data").get("result").getAsInt());
    }

    @Test
    public void loadGameBootsTheEgretGameAndCarriesItsMessages() {
        // Each Launcher.record list collects the payloads emitted for one event, in order.
        List<Object> toNative = Launcher.record(RootView.Data_egretToNative.EVENT);
        List<Object> logs = Launcher.record(RootView.Data_egretLog.EVENT);
        List<Object> errors = Launcher.record(EgretView.ON_EGRET_ERROR);
        List<Object> jsErrors = Launcher.record(EgretView.ON_EGRET_JS_ERROR);
        JsonObject args = new JsonObject();
        // content is a JSON string rather than an object, carrying the game source and its config.
        args.addProperty("content", "{\"source\":\"" + GAME + "\",\"config\":{\"isShowGameLog\":true}}");
        assertEquals(1, hall.call("game", "cocos", "loadGame", args).getAsJsonObject("data").get("result").getAsInt());
        EgretNativeAndroid egret = root.getEgretNative();
        assertEquals(GAME, egret.gameUrl);

        // A plugin call from the game is answered only once the game has reported doJsReady.
        egret.fromGame("J2N", "{\"event\":\"run\",\"id\":\"g1\",\"data\":{\"plugin\":\"game\",\"adapter\":\"cocos\",\"api\":\"showLoadingView\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(sentAs(egret, "\"g1\"").isEmpty());
        egret.fromGame("J2N", "{\"event\":\"doJsReady\"}");
        assertEquals(1, sentAs(egret, "\"g1\"").size());
        assertTrue(sentAs(egret, "\"g1\"").get(0).startsWith("N2J:"));
        // Both the run message and doJsReady were passed on as egretToNative events.
        assertEquals(2, toNative.size());

        call("toCocos", "{\"message\":\"hello\"}");
        // toCocos sends the message exactly once, prefixed with N2J:.
        assertEquals(List.of("N2J:hello"), sentAs(egret, "hello"));

        egret.fromGame("LOG", "line 1");
        assertEquals(List.of("line 1"), logs);
        // @onError and @onJSError go to separate events, each with its text as the payload.
        egret.fromGame("@onError", "boom");
        egret.fromGame("@onJSError", "undefined is not a function");
        assertEquals(List.of("boom"), errors);
        assertEquals(List.of("undefined is not a function"), jsErrors);

        // Zip load mode, its zip unzipped before: the game loads from the unzipped files.
        String zip = "http://127.0.0.1:18504/game.zip";
        // key_game_zip holds the same url that the content gives as zip.path.
        SPUtil.getInstance(activity).putString("key_game_zip", zip);
        args.addProperty("content", "{\"source\":\"" + GAME + "\",\"zip\":{\"path\":\"" + zip + "\"}}");
        hall.call("game", "cocos", "loadGame", args);
        egret = root.getEgretNative();
        assertEquals(GAME, egret.gameUrl);
        // In zip mode the game url stays the source, and the files are read from the egretGamePre
        // preload folder.
        assertTrue(egret.config.preloadPath.endsWith("/egretGamePre/"));
        // The second game gets each hall message once.
        call("toCocos", "{\"message\":\"again\"}");
        assertEquals(List.of("N2J:again"), sentAs(egret, "again"));
        egret.fromGame("LOG", "line 2");
        assertEquals(List.of("line 1"), logs);

        // exitGame tells the game to exit, then ends the app.
        EgretNativeAndroid last = egret;
        // Exits.trap runs the call and must record a single 0.
        assertEquals(List.of(0), Exits.trap(() -> hall.call("game", "cocos", "exitGame", null)));
        // Telling the game to exit clears its url.
        assertNull(last.gameUrl);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartRelaunchesTheActivityWithoutSplash() {
        call("restart", "{\"gameId\":\"g7\"}");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), next.getComponent().getClassName());
        // The default true makes this fail if the showSplash extra is missing, not just when it is
        // true.
        assertEquals(false, next.getBooleanExtra("showSplash", true));
        assertEquals("g7", next.getStringExtra("gameId"));
    }
}
