/*
 * Keeps a downloaded game zip extracted under an app directory, and skips the download when the
 * saved URL matches the requested one. updateGameZip downloads through FileUtil from the CDN list,
 * unzips into a directory derived from gameUrl, then saves opt.path on the UI thread and reports
 * success with code 1. A cache hit reports code 0 with the same main path. The two status strings
 * record the last download and extract outcome for callers to poll. clearCache removes both
 * directories and clears the saved URL, so the next update downloads again.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.other.ExecutorMgr;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.CacheUtils;
import com.lorriria.util.FileUtil;
import com.lorriria.util.PermissionUtil;
import com.lorriria.util.SPUtil;

import java.io.File;

/**
 * Egret游戏Zip相关工具类
 *
 */
public class GameZip {

    /**
     * Single shared instance created by getInstance.
     */
    private static GameZip mGameZip;
    private static final String EGRET_GAME = "egretGamePre";
    private static final String ZIP_NAME = "egretZipPre";
    /**
     * Empty until a download finishes, then "success" or "fail"; never reset.
     */
    private String mIsZipLoaded ="";
    private String mIsZipUnZipped ="";

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GameZip getInstance() {
        if (mGameZip == null) {
            synchronized (ExecutorMgr.class) {
                mGameZip = new GameZip();
            }
        }
        return mGameZip;
    }

    public interface OnProgressListener {
        void onHandler(ProgressInfo info);
    }

    /**
     * 输入url，获得对应的文件名
     *
     * @param url
     * @return 对应的文件名
     */
    private String getNameFromUrl(String url) {
        // Text after the last slash, e.g. "a/b/game.zip" gives "game.zip"; with no slash,
        // lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * getting the path of the egret game unzipped
     * 获得egretGame游戏路径
     *
     * @param context
     * @return 缓存目录文件
     */
    private String getEgretMainPath(Context context) {
        // Uses the external files directory when write permission is granted and storage is
        // mounted or not removable; otherwise, or on any exception, it uses the internal files
        // directory. The result always ends with a separator.
        String cachePath = "";
        try {
            if (PermissionUtil.check(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable())) {
                cachePath = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator;
            } else {
                cachePath = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
            }
        } catch (Exception e) {
            cachePath = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
        }
        createDirectoryIfNeeded(cachePath);
        return cachePath;
    }

    /**
     * Same storage rule as getEgretMainPath, for the directory holding the downloaded zip files.
     */
    private String getZipPath(Context context) {
        String cachePath = "";
        try {
            if (PermissionUtil.check(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable())) {
                cachePath = context.getExternalFilesDir(ZIP_NAME).getPath() + File.separator;
            } else {
                cachePath = context.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
            }
        } catch (Exception e) {
            cachePath = context.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
        }
        createDirectoryIfNeeded(cachePath);
        return cachePath;
    }

    /**
     * Resolves to the same directory as getEgretMainPath but does not create it; callers create
     * the subdirectory they need.
     */
    private String getEgretUnZipPath(Context context) {
        String cachePath = "";
        try {
            if (PermissionUtil.check(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable())) {
                cachePath = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator;
            } else {
                cachePath = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
            }
        } catch (Exception e) {
            cachePath = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
        }
        return cachePath;
    }

    public void updateGameZip(final Activity activity, final Plugin_game.Opt_updateGameZip opt, final Callback<Plugin_game.Result_updateGameZip> callback, final OnProgressListener listener) {
        final String name = getNameFromUrl(opt.path);
        String savedZipUrl = SPUtil.getInstance(activity).getString("key_game_zip");
        // Compares the full URL, so a changed path always downloads again even if the file name is
        // the same.
        if (!TextUtils.isEmpty(savedZipUrl) && savedZipUrl.equals(opt.path)){
            if (callback != null) {
                callback.success(new Plugin_game.Result_updateGameZip(0, "file://" + getEgretMainPath(activity)));
            }
            return;
        }

        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        downloadOpt.connectTimeout = opt.connectTimeout;
        // Passed to FileUtil.download together with the CDN list and try count.
        downloadOpt.checkExists = true;
        downloadOpt.onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo result) {
                if (listener != null) {
                    listener.onHandler(result);
                }
            }
        };

        String zipPath = getZipPath(activity) + name;
        FileUtil.download(
                opt.cdnList,
                opt.path,
                zipPath,
                opt.tryCount,
                downloadOpt,
                new Callback<FileUtil.DownloadResult>() {
                    @Override
                    protected void onHandler(Msg msg, FileUtil.DownloadResult result) {
                        // A non-null msg means the download failed; the unzip is not attempted and
                        // mIsZipUnZipped is left unchanged.
                        if (msg != null) {
                            mIsZipLoaded ="fail";
                            if (callback != null) {
                                callback.fail(msg);
                            }
                            return;
                        }

                        mIsZipLoaded ="success";
                        try {
                            // Extracts into a subdirectory named from gameUrl's directory part,
                            // below the shared game directory.
                            String unZipPath = getEgretUnZipPath(activity) + getFileDirByUrl(opt.gameUrl);
                            createDirectoryIfNeeded(unZipPath);
                            final File file = new File(result.realPath);
                            FileUtil.unzip(file, unZipPath, false, new Listener<ProgressInfo>() {
                                @Override
                                protected void onHandler(ProgressInfo result) {
                                    if (listener != null) {
                                        listener.onHandler(result);
                                    }

                                    // Progress is forwarded on every update, but success runs only
                                    // once extraction is complete and the activity is not
                                    // finishing; otherwise neither the callback nor the saved URL
                                    // is set.
                                    if (result.complete && !activity.isFinishing()) {
                                        activity.runOnUiThread(() -> {
                                            //settings保存游戏包的url
                                            SPUtil.getInstance(activity).putString("key_game_zip", opt.path);
                                            mIsZipUnZipped ="success";
                                            if (callback != null) {
                                                callback.success(new Plugin_game.Result_updateGameZip(1, "file://" + getEgretMainPath(activity)));
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (MsgException exception) {
                            // Only a MsgException from the unzip step reaches the callback's fail.
                            mIsZipUnZipped ="fail";
                            if (callback != null) {
                                callback.fail(exception);
                            }
                        }
                    }
                });
    }

    public String isZipLoaded(){
        return mIsZipLoaded;
    }

    public String isZipUnZipped(){
        return mIsZipUnZipped;
    }
    /**
     * 清除egret zip缓存
     */
    public void clearCache(Context context) {
        // Deletes the zip directory and the extract directory, which getZipPath creates again
        // first.
        String zipPath = getZipPath(context);
        if (!TextUtils.isEmpty(zipPath)) {
            deleteDirWihtFile(new File(zipPath));
        }
        String unzipPath = getEgretUnZipPath(context);
        if (!TextUtils.isEmpty(unzipPath)) {
            deleteDirWihtFile(new File(unzipPath));
        }

        // Clearing the saved URL keeps updateGameZip from reporting a cache hit for files that
        // were deleted.
        SPUtil.getInstance(context).putString("key_game_zip", "");
    }

    /**
     * 获得egret zip缓存大小
     */
    public String getCacheSize(Context context) {
        String zipPath = getZipPath(context);
        long cacheSize = 0;
        if (!TextUtils.isEmpty(zipPath)) {
            cacheSize += CacheUtils.getFolderSize(new File(zipPath));
        }
        String unzipPath = getEgretUnZipPath(context);
        if (!TextUtils.isEmpty(unzipPath)) {
            cacheSize += CacheUtils.getFolderSize(new File(unzipPath));
        }
        // Adds the sizes of both directories and formats the total.
        return CacheUtils.getFormatSize(cacheSize);
    }

    /**
     * Depth-first: files are deleted, subdirectories are emptied by recursion, then the directory
     * itself is deleted; a path that is not a directory is deleted directly.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            dir.delete();
            return;
        }

        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();
    }

    /**
     * Removes a single regular file, then clears FileUtil's download-size record for it.
     */
    private void deleteFile(String downloadRealPath) {
        if (TextUtils.isEmpty(downloadRealPath)) {
            return;
        }

        File file = new File(downloadRealPath);
        if (!file.isFile() || !file.exists()) {
            return;
        }
        file.delete();

        FileUtil.deleteFileDownloadSize(file);
    }

    private boolean createDirectoryIfNeeded(String dir) {
        // 创建目录
        File file = new File(dir);
        // True when the directory already exists or mkdirs created it; false when the path is an
        // existing file or creation failed.
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    private String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }
}
