/*
 * Robolectric tests, run with MainApplication as the app, that start NewFlowActivity through
 * Launcher and check how RootView routes input and events. They cover the back key, activity
 * lifecycle and results reaching Core.emitter and the React instance, video and restart events,
 * the loading-view title and progress bar, and the floating button. Most checks read the React
 * context's recorded JS events or subscribe to an Emitter through record. RootView.emitter is
 * static, so root views from earlier tests stay subscribed. The video test therefore swaps in a
 * fresh Emitter and restores the shared one in finally.
 */
package com.lorriria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.google.gson.JsonParser;
import com.imuxuan.floatingview.EnFloatingView;
import com.imuxuan.floatingview.FloatingView;
import com.jaldetix.Launcher;
import com.jaldetix.MainApplication;
import com.jaldetix.newflow.NewFlowActivity;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RootViewTest {

    /**
     * The returned list fills as the emitter fires, and the listener is never removed, so the list
     * keeps growing for the emitter's lifetime.
     */
    static List<Object> record(Emitter emitter, String event) {
        List<Object> list = new ArrayList<>();
        emitter.on(event, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String e, Object data, Emitter em) {
                list.add(data);
            }
        });
        return list;
    }

    private static RootView rootView(Activity activity) {
        // RootView is expected as the first child of the content frame; anything else gives null,
        // which launch keeps polling on.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        return child instanceof RootView ? (RootView) child : null;
    }

    private static ReactRootView reactRoot(RootView root) {
        // The React view sits inside the view tagged rn; after the activity is destroyed no
        // ReactRootView child remains and this returns null.
        ViewGroup rn = root.findViewWithTag("rn");
        for (int i = 0; i < rn.getChildCount(); i++) {
            if (rn.getChildAt(i) instanceof ReactRootView) return (ReactRootView) rn.getChildAt(i);
        }
        return null;
    }

    /** Launches the launcher activity until the root view shows with the React hall started. */
    private static ActivityController<NewFlowActivity> launch() throws InterruptedException {
        ActivityController<NewFlowActivity> controller = Launcher.start(new Intent());
        // Waits, up to the given limit, until both the RootView and its ReactRootView exist; the
        // assertion fails if they never do.
        assertTrue(Launcher.runUntil(() -> rootView(controller.get()) != null && reactRoot(rootView(controller.get())) != null, 20000));
        return controller;
    }

    private static ReactInstanceManager manager() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    private static ReactContext.JsEvent lastJsEvent() {
        List<ReactContext.JsEvent> events = manager().getCurrentReactContext().getJsEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void backKeyGoesToReactOrToTheBootedGame() throws Exception {
        NewFlowActivity activity = launch().get();
        RootView root = rootView(activity);
        // While the React view is in front, the back key reaches JS as hardwareBackPress.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("hardwareBackPress", lastJsEvent().eventName);

        // Hiding the React view and loading a game moves the back key to the game, so the JS event
        // count must not change.
        RootView.emitter.emit(RootView.Data_hideReactView.EVENT, new RootView.Data_hideReactView(activity));
        RootView.emitter.emit(RootView.Data_loadGame.EVENT, new RootView.Data_loadGame(activity, "{\"source\":\"http://127.0.0.1:18504/game/index.html\"}"));
        int jsEvents = manager().getCurrentReactContext().getJsEvents().size();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(jsEvents, manager().getCurrentReactContext().getJsEvents().size());
        // Exactly one message goes to the game: N2J: followed by JSON, compared after parsing so
        // that key order does not matter.
        List<String> sent = root.getEgretNative().sentToGame;
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("N2J:"));
        assertEquals(JsonParser.parseString("{\"event\":\"modoOnEvent\",\"data\":{\"status\":\"1\",\"event\":\"btnBack\"}}"),
                JsonParser.parseString(sent.get(0).substring(4)));
    }

    @Test
    public void activityEventsReachCoreAndTheReactLayer() throws Exception {
        ActivityController<NewFlowActivity> controller = launch();
        NewFlowActivity activity = controller.get();
        RootView root = rootView(activity);
        // The React instance follows the activity: pause gives BEFORE_RESUME and resume gives
        // RESUMED.
        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, manager().getLifecycleState());
        controller.resume();
        assertEquals(LifecycleState.RESUMED, manager().getLifecycleState());

        // A VIEW intent delivered to the running activity reaches JS as a url event carrying the
        // URI text.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jaldetix://open")));
        assertEquals("url", lastJsEvent().eventName);
        assertEquals("jaldetix://open", lastJsEvent().data);

        // Subscribed before the call, since record only sees events emitted after it.
        List<Object> results = record(Core.emitter, ActivityEvent.Data_onActivityResult.EVENT);
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(7, ((ActivityEvent.Data_onActivityResult) results.get(0)).requestCode);

        // Code 8 was not requested through React, so its result goes to Core.emitter.
        List<Object> grants = record(Core.emitter, ActivityEvent.Data_onRequestPermissionsResult.EVENT);
        String[] permissions = {"android.permission.CAMERA"};
        activity.onRequestPermissionsResult(8, permissions, new int[]{0});
        assertEquals(8, ((ActivityEvent.Data_onRequestPermissionsResult) grants.get(0)).requestCode);
        List<Integer> reactGrants = new ArrayList<>();
        // Code 9, requested with a React listener, goes to that listener only: reactGrants gets
        // [9] and grants keeps its single entry.
        activity.requestPermissions(permissions, 9, (code, p, g) -> reactGrants.add(code));
        activity.onRequestPermissionsResult(9, permissions, new int[]{0});
        assertEquals(List.of(9), reactGrants);
        assertEquals(1, grants.size());

        // Destroying the activity removes the ReactRootView from the rn group.
        controller.pause().stop().destroy();
        assertNull(reactRoot(root));
    }

    @Test
    public void aRecreatedRootViewAloneHandlesVideoAndRestart() throws Exception {
        Emitter shared = RootView.emitter;
        RootView.emitter = new Emitter(); // root views of the other tests stay subscribed otherwise
        try {
            // The first root view is built and torn down on the fresh emitter; the second launch
            // gives the root view that alone must answer the events below.
            launch().pause().stop().destroy();
            NewFlowActivity activity = launch().get();
            View background = rootView(activity).findViewWithTag("background");
            RootView.emitter.emit(RootView.Data_playVideo.EVENT, new RootView.Data_playVideo(activity, "asset://default.mp4", "background"));
            RootView.emitter.emit(RootView.Data_stopVideo.EVENT, new RootView.Data_stopVideo(activity, "background"));
            // Stopping the video takes the white background away, as its end does.
            assertEquals(activity.getColor(R.color.plugin_trans_background), ((ColorDrawable) background.getBackground()).getColor());

            // Restart starts NewFlowActivity once: the first getNextStartedActivity consumes that
            // intent and a second call finds none, which would fail if another root view also
            // handled the event.
            RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(activity, null, ""));
            assertEquals(NewFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            RootView.emitter = shared;
        }
    }

    @Test
    public void loadingViewsTakeTheTitleInTurnAndKeepThePercentOverANewBar() {
        // A plain Activity is enough here, since LoadingView needs no launched app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Title settings are static, so they carry over to every LoadingView built afterwards.
        LoadingView.setupGameTitle(activity, "en");
        LoadingView.shouldShowGameTitle(true);
        LoadingView first = new LoadingView(activity, null, false, LoadingView.FZLJ_STYLE);
        View title = first.getChildAt(first.getChildCount() - 1);
        // The title view is shared: building a second LoadingView moves it away from the first,
        // whose last child it was.
        LoadingView second = new LoadingView(activity, null, false, LoadingView.FZLJ_STYLE);
        assertSame(second, title.getParent());

        ProgressBar bar = new ProgressBar(activity);
        second.changeProgressBar(bar, null);
        ViewGroup frame = (ViewGroup) bar.getParent();
        // changeProgressBar wraps the bar in a frame at index 0, so any later child of that frame,
        // such as the percent text, is drawn over it.
        assertSame(bar, frame.getChildAt(0));
    }

    @Test
    public void floatButtonShowsHidesAndClicksWithTheCustomIcon() throws Exception {
        NewFlowActivity activity = launch().get();
        RootView root = rootView(activity);
        // The view from FloatingView.get() is the one the root view shows, hides and restyles, so
        // it is checked directly.
        EnFloatingView floatView = FloatingView.get().getView();
        assertEquals(R.drawable.float_icon, floatView.getIconRes());

        // Showing attaches the float view to the view tagged top; hiding detaches it so that it
        // has no parent.
        RootView.emitter.emit(RootView.Data_showFloatView.EVENT);
        assertSame(root.findViewWithTag("top"), floatView.getParent());
        List<Object> clicks = record(RootView.emitter, RootView.Data_clickFloatView.EVENT);
        // Event count before the taps, so only JS events caused by the two clicks are counted.
        int before = manager().getCurrentReactContext().getJsEvents().size();
        floatView.performClick();
        floatView.performClick();
        assertEquals(2, clicks.size());
        // Each tap reaches the hall as the game plugin's clickFloatView event.
        List<ReactContext.JsEvent> events = manager().getCurrentReactContext().getJsEvents();
        assertEquals(2, events.subList(before, events.size()).stream()
                .filter(e -> String.valueOf(e.data).contains("\"event\":\"clickFloatView\"")).count());
        RootView.emitter.emit(RootView.Data_hideFloatView.EVENT);
        assertNull(floatView.getParent());

        // With the title switched off, building another RootView changes the float icon to
        // plugin_float_icon.
        LoadingView.shouldShowGameTitle(false);
        new RootView(activity, new Bundle());
        assertEquals(R.drawable.plugin_float_icon, floatView.getIconRes());
    }
}
