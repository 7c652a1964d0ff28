/*
 * Keeps one downloaded loading image, storing its source url and file path through SPUtil.
 * getBestLoadImage reads the stored path for the current start. saveImage, given the newest url,
 * either reuses the stored file or downloads a new one and records it, so the next start finds it.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.util.FileUtil;
import com.lorriria.util.SPUtil;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * The loading screen's background image: downloaded from the package config's appLoadPageUrl
 * and kept in the files dir, so later starts show it before the config answers.
 */
public class LoadImage {
    private static final String TAG = "LoadImage";
    private static final String KEY_URL = "key_load_image_url";
    private static final String KEY_PATH = "key_load_image_path";

    public interface OnSaved {
        void onSaved(String path);
    }

    /**
     * The saved image's path, or "" while none is saved (the loading view then keeps its
     * background).
     */
    public static String getBestLoadImage(Activity activity) {
        String path = SPUtil.getInstance(activity).getString(KEY_PATH);
        // The stored path counts only while its file still exists, so a deleted file reads as
        // none.
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : "";
    }

    /**
     * Downloads url unless it is the image already saved, then calls callback on the UI thread
     * with the saved path. An empty url or a failed download leaves the saved image as it is.
     */
    public static void saveImage(Activity activity, String url, OnSaved callback) {
        if (TextUtils.isEmpty(url)) return;
        SPUtil sp = SPUtil.getInstance(activity);
        // Same url and the file is still present: no download happens, and the stored path goes
        // straight to callback.
        if (url.equals(sp.getString(KEY_URL)) && !getBestLoadImage(activity).isEmpty()) {
            activity.runOnUiThread(() -> callback.onSaved(getBestLoadImage(activity)));
            return;
        }
        // A url OkHttp cannot parse, such as one that isn't http or https, is logged and dropped
        // with no callback.
        if (HttpUrl.parse(url) == null) {
            Log.e(TAG, "bad image url " + url);
            return;
        }
        // The file name comes from the url's hash in hex, so each url gets its own file under
        // loadImage, and the previous file is left in place.
        File file = new File(new File(activity.getFilesDir(), "loadImage"), "loading_" + Integer.toHexString(url.hashCode()));
        FileUtil.download(null, url, file.getPath(), 1, new FileUtil.DownloadOpt(), new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult data) {
                if (msg != null) {
                    Log.e(TAG, "download failed: " + msg);
                    return;
                }
                // The url and path are stored only after a finished download, so a failed one
                // keeps the previous image in use.
                sp.putString(KEY_URL, url);
                sp.putString(KEY_PATH, file.getPath());
                activity.runOnUiThread(() -> callback.onSaved(file.getPath()));
            }
        });
    }
}
