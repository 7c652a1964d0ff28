package com.lorriria.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Video layer. Stand-in playback: no decoder runs here (the Robolectric host has none), so start
 * ends playback on the next main-loop turn, with playComplete for the bundled default video or an
 * existing file and playError otherwise.
 */
public class VideoView extends FrameLayout {
    private static final String DEFAULT_VIDEO = "asset://default.mp4";

    private String source;
    private OnPlayCallback playCallback;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setDefaultVideo() {
        source = DEFAULT_VIDEO;
    }

    public void setVideoPath(String path) {
        source = path;
    }

    public void setPlayCallback(OnPlayCallback callback) {
        playCallback = callback;
    }

    public void start() {
        boolean playable = DEFAULT_VIDEO.equals(source) || (source != null && new File(source).isFile());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playCallback == null) {
                return;
            }
            if (playable) {
                playCallback.playComplete();
            } else {
                playCallback.playError();
            }
        });
    }

    public interface OnPlayCallback {
        void playComplete();

        void playError();
    }
}
