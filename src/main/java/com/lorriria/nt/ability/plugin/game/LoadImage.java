package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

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
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : "";
    }

    /**
     * Downloads url unless it is the image already saved, then calls callback on the UI thread
     * with the saved path. An empty url or a failed download leaves the saved image as it is.
     */
    public static void saveImage(Activity activity, String url, OnSaved callback) {
        if (TextUtils.isEmpty(url)) return;
        SPUtil sp = SPUtil.getInstance(activity);
        if (url.equals(sp.getString(KEY_URL)) && !getBestLoadImage(activity).isEmpty()) {
            activity.runOnUiThread(() -> callback.onSaved(getBestLoadImage(activity)));
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad image url " + url);
            return;
        }
        File dir = new File(activity.getFilesDir(), "loadImage");
        File file = new File(dir, "loading_" + Integer.toHexString(url.hashCode()));
        FlowHttp.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        Log.e(TAG, "download failed: " + url + " HTTP " + r.code());
                        return;
                    }
                    dir.mkdirs();
                    File tmp = new File(dir, file.getName() + ".tmp");
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
                }
                sp.putString(KEY_URL, url);
                sp.putString(KEY_PATH, file.getPath());
                activity.runOnUiThread(() -> callback.onSaved(file.getPath()));
            }
        });
    }
}
