/*
 * Puts a full-window VideoView onto the activity's decor view and routes every way it can end
 * through one wrapper callback: completion, player error, a tap and an optional timer. The
 * wrapper's ended flag lets only the first of these remove the view and reach the caller's
 * callback; later ones are dropped.
 */
package com.lorriria.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The splash (OP) video: plays the bundled default video over the whole window, then takes itself
 * away and reports to the callback exactly once.
 */
public class DkVideoView {

    /**
     * Tapping skips the video; it runs to its end with no time cap.
     */
    public static void show(Activity activity, VideoView.OnPlayCallback callback) {
        // No time cap, tap to skip, screen kept on.
        show(activity, 0, true, true, callback);
    }

    /**
     * @param maxSeconds   ends the video as complete after this many seconds; 0 lets it run to its end
     * @param skippable    a tap ends the video as complete
     * @param keepScreenOn keeps the screen on while the video shows
     */
    public static void show(Activity activity, int maxSeconds, boolean skippable, boolean keepScreenOn, VideoView.OnPlayCallback callback) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        VideoView videoView = new VideoView(activity);
        VideoView.OnPlayCallback once = new VideoView.OnPlayCallback() {
            // Set by the first end, so a tap after the timer, or completion after a tap, reports
            // nothing more.
            private boolean ended;

            @Override
            public void playComplete() {
                if (end()) {
                    callback.playComplete();
                }
            }

            @Override
            public void playError() {
                if (end()) {
                    callback.playError();
                }
            }

            private boolean end() {
                if (ended) {
                    return false;
                }
                ended = true;
                // The view is removed before the caller hears, so the caller already sees the
                // window without the video.
                decor.removeView(videoView);
                return true;
            }
        };
        videoView.setDefaultVideo();
        videoView.setPlayCallback(once);
        videoView.setKeepScreenOn(keepScreenOn);
        if (skippable) {
            videoView.setOnClickListener(v -> once.playComplete());
        }
        decor.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (maxSeconds > 0) {
            // For example, maxSeconds 5 posts playComplete 5000 ms later; the long multiply keeps
            // large values from overflowing int. If the video has already ended, the ended flag
            // turns the post into a no-op.
            new Handler(Looper.getMainLooper()).postDelayed(once::playComplete, maxSeconds * 1000L);
        }
        // Playback starts only after the source, callback and view are in place, so even an
        // immediate error goes through the wrapper.
        videoView.start();
    }
}
