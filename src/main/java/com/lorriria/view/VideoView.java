/*
 * A black FrameLayout around the platform VideoView. It plays a chosen source and reports
 * completion and errors through OnPlayCallback; the source and callback are set before start.
 */
package com.lorriria.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lorriria.modolibrary.R;

/**
 * Video layer: plays the bundled default video or a video file with the platform's player.
 */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView player;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setDefaultVideo() {
        // The android.resource URI addresses the raw resource by its id within this app's package.
        player.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.default_video));
    }

    public void setVideoPath(String path) {
        player.setVideoPath(path);
    }

    public void setPlayCallback(OnPlayCallback callback) {
        player.setOnCompletionListener(mp -> callback.playComplete());
        player.setOnErrorListener((mp, what, extra) -> {
            callback.playError();
            // Returning true stops the platform VideoView from showing its own error dialog, whose
            // dismissal would also call the completion listener.
            return true;
        });
    }

    public void start() {
        player.start();
    }

    public interface OnPlayCallback {
        void playComplete();

        void playError();
    }
}
