package com.lorriria.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.msg.Msg_http;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.util.FileUtil;
import com.safedk.android.utils.Logger;

import java.io.File;

public class Entry {
    public String type;
    /**
     * Filled in by the caller before fetch; dir and zipPath may be null or empty.
     */
    public Config config = new Config();

    public static class Config {
        public String path;
        public String dir;
        public String zipPath;
        public String[] cdnList;
        public boolean resumeMode;
        public int tryCount;
    }

    public Entry(String _type) {
        type = _type;
    }

    public interface ProgressCallback {
        void beforeUpdate();

        void onUpdating(ProgressInfo info);
    }

    public void fetch(final Context context, final ProgressCallback progressCallback, final Callback<String> callback) {
        // 資源文件配置(如果zipPath填值，就會是在path下面解壓路徑)
        final String path = config.path;
        String dir = config.dir;
        // Makes dir end with a slash: "res" becomes "res/", while null or empty gives no prefix,
        // so path "a.json" resolves to "res/a.json" or "a.json".
        if (dir == null) {
            dir = "";
        } else if (!dir.equals("") && !dir.endsWith("/")) {
            dir += "/";
        }

        // 如果path在准包里，直接使用准包
        final String relativePath = dir + path;
        try {
            // Opening the asset is the existence test; any exception means it is not bundled, and
            // the search goes on.
            context.getAssets().open(relativePath).close();
            callback.success("asset:///" + relativePath);
            return;
        } catch (Exception ignored) {
        }

        // 检查资源是否已下载
        final String docFilePath = context.getFilesDir() + "/" + relativePath;
        if (new File(docFilePath).exists()) {
            callback.success("doc://" + relativePath);
            return;
        }

        // beforeUpdate is called only when a download is about to start, never for an asset or
        // local hit.
        if (progressCallback != null) {
            progressCallback.beforeUpdate();
        }

        downloadAndUnZip(context, context.getFilesDir() + "/" + dir, config.resumeMode, new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo data) {
                if (progressCallback != null) {
                    progressCallback.onUpdating(data);
                }
            }
        }, new Callback<Boolean>() {
            @Override
            protected void onHandler(Msg msg, Boolean data) {
                try {
                    final FileUtil.DownloadOpt opt = new FileUtil.DownloadOpt();
                    opt.checkExists = true;
                    opt.resumeMode = config.resumeMode;
                    FileUtil.download(config.cdnList, path, docFilePath, config.tryCount, opt, new Callback<FileUtil.DownloadResult>() {
                        @Override
                        protected void onHandler(Msg msg, FileUtil.DownloadResult data) {
                            if (msg == null) {
                                callback.success("doc://" + relativePath);
                            } else {
                                callback.fail(msg);
                            }
                        }
                    });
                } catch (Exception ex) {
                    callback.fail(new Msg_http(Msg_http.CODE_downloadFailed, path, ex.getMessage()));
                }
            }
        });
    }

    protected void downloadAndUnZip(final Context context, final String dir, final boolean resumeMode, final Listener<ProgressInfo> progressListener, final Callback<Boolean> callback) {
        final String zipPath = config.zipPath;
        // Without a zip this step reports false at once, and the caller goes straight to the file
        // download.
        if (zipPath == null || zipPath.equals("")) {
            callback.success(false);
            return;
        }

        // 将zip下载到entry目录
        String filePath = "entry/" + type + "/";
        // Example: type "ui" and zipPath "pack.zip" store the archive at
        // filesDir/entry/ui/pack.zip, which is then extracted into filesDir plus dir.
        String relativePath = filePath + zipPath;
        final String docFilePath = context.getFilesDir().getAbsolutePath() + "/" + relativePath;
        // 下载
        FileUtil.DownloadOpt opt = new FileUtil.DownloadOpt();
        opt.onProgress = progressListener;
        opt.resumeMode = resumeMode;
        FileUtil.download(config.cdnList, zipPath, docFilePath, config.tryCount, opt, new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult data) {
                if (msg != null) {
                    callback.fail(msg);
                    return;
                }
                // 解压
                final File file = new File(data.realPath);
                // Extraction runs before the archive is deleted and success is reported; unzip
                // progress goes to the same listener as download progress.
                FileUtil.unzip(file, dir, true, new Listener<ProgressInfo>() {
                    @Override
                    protected void onHandler(ProgressInfo data) {
                        if (progressListener != null) {
                            progressListener.run(data);
                        }
                    }
                });
                // 删除
                file.delete();
                FileUtil.deleteFileDownloadSize(file);

                callback.success(true);
            }
        });
    }

    /**
     * Always destroys the channel for key first. Returns true when no restart is wanted or no
     * PackageManager is available, and false only when mainActClz cannot be loaded or the launch
     * throws.
     */
    public boolean reBoot(Activity activity, String key, String mainActClz, boolean rebootDt) {
        JsWrapper.getInstance().channelMgr.onDestroy(key);
        if (!rebootDt) {
            return true;
        }

        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return true;
        }

        try {
            Class<?> clz = Class.forName(mainActClz);
            Intent startActivity = new Intent(activity, clz);
            // CLEAR_TOP brings an existing instance of the main activity forward and finishes the
            // activities above it.
            startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Entry.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, startActivity);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        // Logs a fixed message, then starts the activity unless the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        activity.startActivity(intent);
    }
}
