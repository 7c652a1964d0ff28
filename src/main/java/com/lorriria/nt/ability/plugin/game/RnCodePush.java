/*
 * Keeps the React hall's JS bundle on disk and picks the one to load. getJSBundleFile prefers the
 * path saved after a download; otherwise it extracts, once, the built-in zip named by
 * setCompileBundleFile. updateBundle fetches a new zip, unzips it into its own folder under
 * files/rn_bundle, and saves both its zip path and bundle path in SPUtil. Both methods share those
 * keys and the bundleDir layout, so a bundle saved by updateBundle is what getJSBundleFile returns
 * next time.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.msg.Msg_http;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.FileUtil;
import com.lorriria.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The React hall's bundle: downloads and unzips the hall zip named by the package config and
 * tells the React host which bundle file to load.
 */
public class RnCodePush {
    private static final String TAG = "RnCodePush";
    /**
     * The zip path of the last successful download; updateBundle compares it with opt.path to skip
     * a repeat.
     */
    private static final String KEY_BUNDLE_ZIP = "key_rn_bundle_zip";
    /**
     * Absolute path of the last good bundle; getJSBundleFile returns it only while the file still
     * exists.
     */
    private static final String KEY_BUNDLE_FILE = "key_rn_bundle_file";
    private static final String BUNDLE_DIR = "rn_bundle";
    public static final String BUNDLE_NAME = "index.android.bundle";

    private static RnCodePush mInstance;
    private String compileBundleFile;

    public static synchronized RnCodePush getInstance() {
        if (mInstance == null) {
            mInstance = new RnCodePush();
        }
        return mInstance;
    }

    /**
     * Name of the bundle zip built into the app's assets, used until a hall zip is downloaded.
     */
    public void setCompileBundleFile(String fileName) {
        compileBundleFile = fileName;
    }

    /**
     * The bundle file for the React host: the last downloaded hall bundle, else the one from the
     * built-in zip, else null (the host then loads its default asset bundle).
     */
    public String getJSBundleFile(Context context) {
        String path = SPUtil.getInstance(context).getString(KEY_BUNDLE_FILE);
        // A saved path whose file was deleted falls through to the built-in bundle instead of
        // failing.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return path;
        }
        if (TextUtils.isEmpty(compileBundleFile)) {
            return null;
        }
        // Extraction is skipped when this file already exists, so a changed built-in zip with the
        // same name is not extracted again.
        File bundle = new File(bundleDir(context, compileBundleFile), BUNDLE_NAME);
        if (!bundle.isFile()) {
            // The asset is copied to a real file in the cache directory, since unzip is given a
            // File.
            File zip = new File(context.getCacheDir(), compileBundleFile);
            try (InputStream in = context.getAssets().open(compileBundleFile); OutputStream out = new FileOutputStream(zip)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } catch (IOException e) {
                Log.w(TAG, "no built-in bundle " + compileBundleFile);
                return null;
            }
            try {
                // The empty listener drops progress; success is checked through bundle.isFile
                // right after.
                FileUtil.unzip(zip, bundle.getParent(), true, new Listener<ProgressInfo>() {
                    @Override
                    protected void onHandler(ProgressInfo data) {
                    }
                });
            } catch (MsgException e) {
                Log.e(TAG, "built-in bundle: " + e.msg);
                return null;
            }
        }
        // A zip that unzipped without index.android.bundle still yields null here.
        return bundle.isFile() ? bundle.getPath() : null;
    }

    /**
     * Downloads opt.path from opt.cdnList and unzips it, reporting "download" then "unzip"
     * progress. Answers on the UI thread: result 0 with the bundle already in place, 1 with a
     * newly unzipped one, or a Msg when the download or unzip fails or takes longer than
     * opt.updateTimeOut ms (the previous bundle then stays in use).
     */
    public void updateBundle(Activity activity, Plugin_game.Opt_updateBundle opt, Callback<Plugin_game.Result_updateBundle> callback, GameZip.OnProgressListener progress) {
        // The name is the text after the last slash, so "v2/hall.zip" gives "hall.zip". A path
        // with no slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
        String name = opt.path.substring(opt.path.lastIndexOf('/') + 1);
        SPUtil sp = SPUtil.getInstance(activity);
        File dir = bundleDir(activity, name);
        File bundle = new File(dir, BUNDLE_NAME);
        Handler main = new Handler(Looper.getMainLooper());
        // Matches on the whole path, not just the name, and needs the unzipped bundle present.
        // This branch still answers through the main handler, so the callback never runs inside
        // this call.
        if (opt.path.equals(sp.getString(KEY_BUNDLE_ZIP)) && bundle.isFile()) {
            main.post(() -> callback.success(new Plugin_game.Result_updateBundle(0, bundle.getPath())));
            return;
        }
        // Set by whichever answers first, the timeout or the download result, so the callback runs
        // at most once.
        AtomicBoolean answered = new AtomicBoolean();
        if (opt.updateTimeOut > 0) {
            // The timeout only answers. The download keeps running and may still unzip and save
            // the bundle, so a later call can find it in place.
            main.postDelayed(() -> {
                if (answered.compareAndSet(false, true)) {
                    callback.fail(new Msg_http(Msg_http.CODE_downloadFailed, opt.path, "timeout " + opt.updateTimeOut + " ms"));
                }
            }, opt.updateTimeOut);
        }
        Listener<ProgressInfo> onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo info) {
                // Progress stops once an answer has gone out, so no report follows a timeout.
                if (progress != null && !answered.get()) {
                    progress.onHandler(info);
                }
            }
        };
        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        downloadOpt.connectTimeout = opt.connectTimeout;
        downloadOpt.onProgress = onProgress;
        File zip = new File(new File(activity.getFilesDir(), BUNDLE_DIR), "zip/" + name);
        FileUtil.download(opt.cdnList, opt.path, zip.getPath(), opt.tryCount, downloadOpt, new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult result) {
                Msg error = msg;
                if (error == null) {
                    try {
                        // Runs inside the download callback, on whatever thread FileUtil calls it
                        // from; only the answer is moved to the main thread.
                        FileUtil.unzip(new File(result.realPath), dir.getPath(), true, onProgress);
                        FileUtil.deleteFileDownloadSize(new File(result.realPath));
                        // The saved keys change only when the zip really held the bundle, so a bad
                        // zip leaves the previous bundle in use.
                        if (bundle.isFile()) {
                            sp.putString(KEY_BUNDLE_ZIP, opt.path);
                            sp.putString(KEY_BUNDLE_FILE, bundle.getPath());
                        } else {
                            error = new Msg_http(Msg_http.CODE_downloadFailed, opt.path, "no " + BUNDLE_NAME + " in zip");
                        }
                    } catch (MsgException e) {
                        error = e.msg;
                    }
                }
                final Msg finalError = error;
                main.post(() -> {
                    // Skips the answer when the timeout already answered, yet the bundle saved
                    // above stays in place for later.
                    if (!answered.compareAndSet(false, true)) return;
                    if (finalError != null) {
                        callback.fail(finalError);
                    } else {
                        callback.success(new Plugin_game.Result_updateBundle(1, bundle.getPath()));
                    }
                });
            }
        });
    }

    private static File bundleDir(Context context, String zipName) {
        // Strips only a trailing ".zip": "hall.zip" maps to files/rn_bundle/hall, while "hall.ZIP"
        // keeps its suffix.
        return new File(new File(context.getFilesDir(), BUNDLE_DIR), zipName.replaceAll("\\.zip$", ""));
    }
}
