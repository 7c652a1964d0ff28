/*
 * Drives NewFlowActivity under Robolectric for the tests and the start command. start and launch
 * set the activity up and remember it. runUntil moves the main looper clock forward in 50 ms
 * steps, and after each step it ends any video playing in the remembered activity. find walks a
 * view tree depth first, and record collects RootView.emitter payloads. The remembered activity is
 * static and never cleared here, so tests that build other activities directly still get looper
 * stepping but no video ending for their own window.
 */
package com.jaldetix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.facebook.react.ReactRootView;
import com.jaldetix.newflow.NewFlowActivity;
import com.lorriria.core.Emitter;
import com.lorriria.view.RootView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the launcher activity under Robolectric the way the tests and StartApp need it.
 */
public class Launcher {

    /**
     * Set by start and never reset in this class; runUntil looks for playing videos only inside
     * this activity's window.
     */
    private static NewFlowActivity launched;

    public static ActivityController<NewFlowActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its decor view
        // exists before runUntil or find search it.
        ActivityController<NewFlowActivity> controller = Robolectric.buildActivity(NewFlowActivity.class, intent).setup();
        launched = controller.get();
        return controller;
    }

    public static NewFlowActivity launch(Intent intent) {
        return start(intent).get();
    }

    /**
     * Runs the main looper (50 ms of clock a step) until done, for at most maxMs of real time.
     */
    public static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // maxMs bounds wall-clock time, not looper time. Each pass advances the clock 50 ms and
        // also sleeps at least 5 ms, so looper time can reach up to ten times maxMs.
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // returns true even with maxMs 0; false always means the deadline passed first.
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (launched != null) endVideos(launched.getWindow().getDecorView());
            // The real sleep lets work on other threads make progress before the next looper step.
            Thread.sleep(5);
        }
        return true;
    }

    /**
     * The host has no video decoder: a video that plays in the launched activity is played to its end.
     */
    private static void endVideos(View root) {
        VideoView player = find(root, VideoView.class);
        // Only the first VideoView found is checked, and only if it is playing and has a
        // completion listener. stopPlayback comes first so the next pass no longer sees it
        // playing, then the listener runs with a null player.
        if (player != null && player.isPlaying() && shadowOf(player).getOnCompletionListener() != null) {
            player.stopPlayback();
            shadowOf(player).getOnCompletionListener().onCompletion(null);
        }
    }

    /**
     * Every payload emitted on RootView.emitter under event from now on.
     */
    public static <T> List<T> record(String event) {
        // A copy-on-write list, so the test can iterate it while events may still be added.
        List<T> list = new CopyOnWriteArrayList<>();
        // The listener is never removed, so it records for as long as this RootView.emitter
        // instance is in use.
        RootView.emitter.on(event, new Emitter.Listener<T>() {
            @Override
            public void onEvent(String e, T data, Emitter emitter) {
                list.add(data);
            }
        });
        return list;
    }

    /**
     * The first view of that class under root (root included), or null.
     */
    public static <T extends View> T find(View root, Class<T> cls) {
        // Preorder with children in index order, so the match returned is the first one in that
        // walk.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static ReactRootView hall(NewFlowActivity activity) {
        return find(activity.getWindow().getDecorView(), ReactRootView.class);
    }
}
