/*
 * Lets a plugin host browse the device's photos and videos in pages, and lets it pick or capture
 * media and get back paths, sizes, dimensions and optional base64 data. open, getData and close
 * run on a shared thread pool and share one MediaStore cursor under this adapter's lock, so open
 * must come before getData for pages to return anything. choose and openCamera store their
 * callback, the requested result type and the current mode in fields, then launch the picker or
 * camera UI. The outcome comes back as an activity result, which onInit routes to
 * onActivityResult. That method sends it through onGetResult, the crop branch or onGetFailure, and
 * currentMode picks which stored callback receives the answer.
 */
package com.lorriria.nt.ability.plugin.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.permission.Plugin_permission;
import com.lorriria.rn.module.mediapicker.PickerGlideEngine;
import com.lorriria.rn.module.mediapicker.ReaderUtils;
import com.lorriria.util.PermissionUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.view.OverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two independent kinds of state: the paging cursor used by open, getData and close, and the
 * pending-request fields (mode, result type, callbacks) that choose and openCamera fill and the
 * activity-result path reads later.
 */
public class PluginAdapter_media extends PluginAdapter<Plugin_media> {

    private final static String COLUMN_DURATION = "duration";
    private static final String COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name";
    private static final String COLUMN_BUCKET_ID = "bucket_id";
    private static final String COLUMN_ORIENTATION = "orientation";
    /**
     * parseLocalMedia looks columns up by position in this array (PROJECTION[0] to
     * PROJECTION[11]), so reordering or inserting entries silently remaps every field it reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            COLUMN_BUCKET_ID,
            MediaStore.MediaColumns.DATE_ADDED,
            COLUMN_ORIENTATION,
    };

    /**
     * Written and read from pool threads, so the paging flag is atomic: getData checks and sets it
     * in one step.
     */
    private final AtomicBoolean isGetting = new AtomicBoolean();
    /**
     * Guarded by this adapter's monitor. It is null until the first open, and close leaves it
     * closed but not null, so every user checks both null and isClosed.
     */
    private Cursor dataCursor;

    /**
     * Selects the callback that onGetResult, onGetFailure and the crop branch report to. Its
     * initial value of 0 is not MODE_CHOOSE, so before any request those methods take the camera
     * branch.
     */
    private int currentMode;//当前模式：选择或拍摄
    /**
     * Only the exact value "base64" makes images come back as data URIs; any other value,
     * including null, returns file paths.
     */
    private String optResType;

    /**
     * Each new choose or openCamera call overwrites the matching field, so only the most recent
     * request of each kind receives its result.
     */
    private Callback<Plugin_media.Result_choose> callbackChoose;
    private Callback<Plugin_media.Result_openCamera> callbackOpenCamera;

    /**
     * Static, so every adapter instance shares the pool; a cached pool creates threads on demand,
     * so concurrent open/getData/close calls are not serialized by the pool itself.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public PluginAdapter_media() {
        classPath2CheckEnabled = "com.luck.picture.lib.utils.MediaUtils";
        name = "default";
        version = "1.0.0";

        // These names are the operations exposed to the host; each matches a public method below
        // with the (Activity, Opt, Callback) shape.
        apiList.add("open");
        apiList.add("getData");
        apiList.add("choose");
        apiList.add("close");
        apiList.add("openCamera");
    }


    /**
     * Values for currentMode; onGetFailure and the result methods compare only against
     * MODE_CHOOSE, so anything else is treated as camera mode.
     */
    private static final int MODE_CHOOSE = 1;
    private static final int MODE_CAMERA = 2;

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // Without this subscription, choose and openCamera would launch their UIs but never
        // report. Every activity result reaches onActivityResult, which ignores request codes it
        // does not own.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String key, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });

    }

    /**
     * The query runs on a pool thread rather than the caller's, and the callback fires from that
     * thread. It reports success with 1 whether the query found rows, found none or returned no
     * cursor.
     */
    public void open(Activity activity, Plugin_media.Opt_open opt, Callback<Plugin_media.Result_open> callback) {
        cachedThreadPool.execute(() -> {
            // The cursor stays open across calls: open positions it, getData pages through it and
            // close releases it. Calling open again closes the earlier cursor first. All three hold
            // this adapter's lock while they use the cursor, so none closes it under another.
            synchronized (this) {
                if (dataCursor != null && !dataCursor.isClosed()) {
                    dataCursor.close();
                }
                // Queries all external files and keeps only rows whose media type matches the two
                // bound arguments (image, then video), newest modification first.
                dataCursor = activity.getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        PROJECTION,
                        getSelectionArgsForAllMediaCondition(),
                        new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                // Positions on row 0 so the first getData reads from the start. An empty cursor is
                // left before the first row, and getData skips it through its own getCount check.
                if (dataCursor != null && !dataCursor.isClosed()) {
                    if (dataCursor.getCount() > 0) {
                        dataCursor.moveToFirst();
                    }
                }
            }
            // Clears the paging flag outside the lock so a getData can start against the new
            // cursor.
            isGetting.set(false);
            if (callback != null) {
                callback.success(new Plugin_media.Result_open(1));
            }
        });
    }

    /**
     * Reads up to opt.number rows from the cursor's current position and leaves the cursor where
     * it stopped, so repeated calls return successive pages. For example, with 25 rows and number
     * 10, the calls return rows 0–9, 10–19 and 20–24. In the third call moveToNext fails on the
     * last row, and a fourth call parses past the end, gets null and returns an empty list.
     */
    public void getData(Activity activity, Plugin_media.Opt_getData opt, Callback<Plugin_media.Result_getData> callback) {
        cachedThreadPool.execute(() -> {
            // Checks and sets the flag in one step, so a second request that overlaps a running
            // one fails at once with error_is_getting_data instead of waiting for the lock.
            if (!isGetting.compareAndSet(false, true)) {
                if (callback != null) {
                    callback.fail(new Msg_media("error_is_getting_data", ""));
                }
                return;
            }

            try {
                List<LocalMediaFile> result = new ArrayList<>();
                synchronized (this) {
                    if (dataCursor != null && !dataCursor.isClosed()) {
                        if (dataCursor.getCount() > 0) {
                            // A number of zero or less yields an empty list. Rows that fail to
                            // parse are dropped but still count toward number, so a page can hold
                            // fewer items even when more rows remain.
                            for (int i = 0; i < opt.number; i++) {
                                LocalMediaFile localMedia = parseLocalMedia(activity, dataCursor);
                                if (localMedia != null) {
                                    result.add(localMedia);
                                }
                                if (!dataCursor.moveToNext()) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.success(new Plugin_media.Result_getData(result));
                }
            } finally {
                // Runs even if parsing or the callback throws, so a failure in one page does not
                // block every later getData call.
                isGetting.set(false);
            }
        });
    }

    /**
     * Translates opt into picker settings, records the callback, mode and result type, and
     * launches the gallery with REQUEST_CODE_CHOOSE. The selection, a cancel or a crop result
     * arrives later through onActivityResult.
     */
    public void choose(Activity activity, Plugin_media.Opt_choose opt, Callback<Plugin_media.Result_choose> callback) {
        callbackChoose = callback;

        optResType = opt.resType;

        currentMode = MODE_CHOOSE;

        //配置参数
        int maxSelectCount = 1;//最大可选数量
        // A count of zero or less falls back to a single item.
        if (opt.count > 0) {
            maxSelectCount = opt.count;
        }

        boolean isDisplayCamera = false;//是否显示相机图标
        if (opt.sourceType != null) {
            // Any "camera" entry in sourceType adds the camera tile to the gallery grid; null or
            // absent means no tile.
            for (String type : opt.sourceType) {
                if ("camera".equals(type)) {
                    isDisplayCamera = true;
                    break;
                }
            }
        }

        boolean isGif = true;//是否允许gif
        if (opt.excludeFormat != null) {
            // GIFs are allowed unless excludeFormat contains "gif".
            for (String type : opt.excludeFormat) {
                if ("gif".equals(type)) {
                    isGif = false;
                    break;
                }
            }
        }

        // Both "image" and "video", neither, an empty list or a null list all give ofAll. For
        // example, ["image"] gives ofImage and ["video", "audio"] gives ofVideo.
        int mediaType = SelectMimeType.ofAll();
        if (opt.mediaType != null) {
            boolean image = false;
            boolean vidio = false;
            for (String type : opt.mediaType) {
                if ("image".equals(type)) {
                    image = true;
                }
                if ("video".equals(type)) {
                    vidio = true;
                }
            }

            if (image && vidio) {
                mediaType = SelectMimeType.ofAll();
            }
            if (image && !vidio) {
                mediaType = SelectMimeType.ofImage();
            }
            if (!image && vidio) {
                mediaType = SelectMimeType.ofVideo();
            }
        }

        //视频压缩
        int videoQuality = 0;
        // Any value other than "hd", including null, leaves the quality at 0.
        if ("hd".equals(opt.videoQuality)) {
            videoQuality = 1;
        }

        String confirmBtnStr = opt.confirmBtnStr;//确定按钮文字

        int mRecordVideoSecond = opt.maxDuration;//最大录制秒数

        boolean isCameraAroundState = false;
        // Only the exact value "front" selects the front camera; the isEmpty check adds nothing
        // beyond the equals test.
        if (!TextUtils.isEmpty(opt.camera) && "front".equals(opt.camera)) {
            isCameraAroundState = true;
        }

        int selectionMode = 2;//多选
        // The picker takes 1 for single and 2 for multiple selection.
        if (opt.single) {
            selectionMode = 1;//单选
        }


        // Defaults of 1 byte and Long.MAX_VALUE mean no practical lower or upper size filter
        // unless a positive limit is given.
        long filterMinFileSize = 1;
        if (opt.filterMinSize > 0) {
            filterMinFileSize = opt.filterMinSize;
        }

        long filterMaxFileSize = Long.MAX_VALUE;
        if (opt.filterMaxSize > 0) {
            filterMaxFileSize = opt.filterMaxSize;
        }

        int mStatusBarColor;
        // A non-empty themeColor goes through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse, before the picker is launched.
        if (TextUtils.isEmpty(opt.themeColor)) {
            mStatusBarColor = activity.getResources().getColor(R.color.plugin_black_tran_bc);
        } else {
            mStatusBarColor = Color.parseColor(opt.themeColor);
        }

        ImageEngine imageEngine;
        // Uses a host-supplied picker image engine when one is registered and has the right type;
        // otherwise it builds a Glide engine.
        if (PluginMgr.getInstance().pickerImageEngine != null && PluginMgr.getInstance().pickerImageEngine instanceof ImageEngine) {
            imageEngine = (ImageEngine) PluginMgr.getInstance().pickerImageEngine;
        } else {
            imageEngine = PickerGlideEngine.createGlideEngine();
        }

        PictureSelectionModel pictureSelectionModel = PictureSelector.create(activity)
                .openGallery(mediaType)
                .setImageEngine(imageEngine)
                .setCropEngine((fragment, srcUri, destinationUri, dataCropPaths, requestCode) -> {
                    ArrayList<LocalMedia> dataSource = SelectorProviders.getInstance().getSelectorConfig().getSelectedResult();
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().setResult(-2);
                        fragment.getActivity().finish();
                        // Cropping needs exactly one selected item, a cropType of "fixedRatio" or
                        // "free", and a MIME type starting with "image/"; every other selection
                        // skips cropping.
                        if (dataSource.size() == 1 && ("fixedRatio".equals(opt.cropType) || "free".equals(opt.cropType)) && dataSource.get(0).getMimeType() != null && dataSource.get(0).getMimeType().startsWith("image/")) {
                            ArrayList<String> dataCropSource = new ArrayList<>();
                            dataCropSource.add(dataSource.get(0).getAvailablePath());
                            Uri realDestinationUri = destinationUri;
                            // A PNG source gets a .png destination, and the PNG compression format
                            // set below keeps the output PNG to match.
                            if ("image/png".equals(dataSource.get(0).getMimeType())) {
                                File pngFile = new File(destinationUri.getPath().replaceAll(".jpg", ".png"));
                                realDestinationUri = Uri.fromFile(pngFile);
                            }
                            // 裁剪界面样式Ucrop.Options
                            OverlayView.cropType = opt.cropType;
                            UCrop uCrop = UCrop.of(srcUri, realDestinationUri, dataCropSource);

                            UCrop.Options options = new UCrop.Options();
                            options.setHideBottomControls(true);
                            options.setFreeStyleCropEnabled(true);
                            options.isCropDragSmoothToCenter(false);

                            // The ratio and the maximum output size both come from width and
                            // height. For example, 300 by 200 locks a 3:2 frame and caps the
                            // result at 300×200 pixels.
                            if ("fixedRatio".equals(opt.cropType)) {
                                AspectRatio aspectRatio = new AspectRatio("", opt.width, opt.height);
                                options.setAspectRatioOptions(0, aspectRatio);
                                options.withMaxResultSize(opt.width, opt.height);
                            }

                            int compressionQuality = 100;
                            if (opt.compressRatio == null) {
                                compressionQuality = 100;
                            } else {
                                // Converts a fraction to a percentage by truncation: 0.8 gives 80
                                // and 0.555 gives 55. Without a ratio the quality stays at 100.
                                compressionQuality = (int) (opt.compressRatio * 100);
                            }
                            options.setCompressionQuality(compressionQuality);
                            options.setStatusBarColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));

                            options.setMaxScaleMultiplier(100);
                            if ("image/png".equals(dataSource.get(0).getMimeType())) {
                                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                            }

                            uCrop.withOptions(options);
                            // UCrop reports back to this activity under UCrop.REQUEST_CROP, which
                            // the crop branch of onActivityResult handles.
                            uCrop.start(activity);
                        } else {
                            onGetResult(activity, dataSource);
                        }

                    }
                })
                .setMaxSelectNum(maxSelectCount)
                .setMinSelectNum(0)// 最小选择数量
                .setMaxVideoSelectNum(maxSelectCount)
                .setMinVideoSelectNum(0)
                .setImageSpanCount(4)
                .setSelectionMode(selectionMode)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isDisplayCamera(isDisplayCamera)
                .setCameraImageFormat(SdkVersionUtils.isQ() ? "image/png" : ".png")
                .isSelectZoomAnim(true)
                .setFilterMinFileSize(filterMinFileSize)
                .setFilterMaxFileSize(filterMaxFileSize)
                .isDirectReturnSingle(true)
                .setVideoQuality(videoQuality)
                .isGif(isGif)
                .isOpenClickSound(false)
                .setRecordVideoMaxSecond(mRecordVideoSecond);

        // The styles are written into the shared SelectorProviders config after the model is built
        // and before forResult launches it, so they take effect for this launch.
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setSelectNumberStyle(true);
        mainStyle.setPreviewDisplaySelectGallery(true);
        mainStyle.setSelectNormalTextColor(activity.getResources().getColor(R.color.plugin_modo_white));
        // The literal string "null" is treated the same as an absent confirm label.
        if (!TextUtils.isEmpty(confirmBtnStr) && !"null".equals(confirmBtnStr)) {
            mainStyle.setSelectText(confirmBtnStr);
            mainStyle.setSelectNormalText(confirmBtnStr);
        }
        mainStyle.setAdapterPreviewGalleryBackgroundResource(R.color.plugin_black_tran_bc);
        mainStyle.setNavigationBarColor(activity.getResources().getColor(R.color.plugin_modo_white));
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setSelectMainStyle(mainStyle);
        SelectorProviders.getInstance().getSelectorConfig().isMaxSelectEnabledMask = false;
        SelectorProviders.getInstance().getSelectorConfig().isCameraAroundState = isCameraAroundState;
        SelectorProviders.getInstance().getSelectorConfig().isCameraForegroundService = true;

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(mStatusBarColor);
        titleBarStyle.setPreviewTitleBackgroundColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setTitleBarStyle(titleBarStyle);

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewSelectTextColor(mStatusBarColor);
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));
        bottomNavBarStyle.setBottomNarBarBackgroundColor(activity.getResources().getColor(R.color.plugin_modo_white));
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setBottomBarStyle(bottomNavBarStyle);

        // 跳转选择
        pictureSelectionModel.forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Checks only the first read permission for all media types. When it is already granted, the
     * camera opens at once. Otherwise the request goes through the host's "permission" plugin, and
     * the camera opens only if the first grant result comes back as granted.
     */
    public void openCamera(Activity activity, Plugin_media.Opt_openCamera opt, Callback<Plugin_media.Result_openCamera> callback) {
        callbackOpenCamera = callback;

        optResType = opt.resType;

        currentMode = MODE_CAMERA;

        //拍摄前检查权限
        SdCardBean sdCardBean = new SdCardBean();
        // The bean is serialized to JSON for the permission plugin, so its permissions field
        // carries the request.
        sdCardBean.permissions = PermissionConfig.getReadPermissionArray(activity, SelectMimeType.ofAll());

        //开启了存储权限
        if (PermissionUtil.check(activity, sdCardBean.permissions[0])) {
            openCameraInternal(activity, opt, callback);

        } else {
            //发起权限请求
            Type type = new TypeToken<JsonObject>() {
            }.getType();
            // The round trip through Gson turns the bean into the JsonObject that PluginMgr.run
            // takes as input.
            JsonObject jsonData = new Gson().fromJson(new Gson().toJson(sdCardBean), type);
            PluginMgr.getInstance().run(activity,"permission", "default", "request", jsonData, new Callback<Plugin_permission.Result_request>() {


                @Override
                protected void onHandler(Msg msg, Plugin_permission.Result_request result) {
                    // The error and result checks are independent: an error goes straight to the
                    // caller's callback, and a non-null result is then inspected on its own.
                    if (msg != null) {
                        if (callback != null) {
                            callback.fail(msg);
                        }
                    }
                    if (result != null) {
                        // Assumes the permission plugin puts the raw permission-result event in
                        // result.data; this cast throws if it holds any other type.
                        ActivityEvent.Data_onRequestPermissionsResult permissionsResult = (ActivityEvent.Data_onRequestPermissionsResult) result.data;
                        //已授权则打开相机，否则失败
                        if (permissionsResult.grantResults.length > 0 && permissionsResult.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            openCameraInternal(activity, opt, callback);
                        } else {
                            // Denial is reported through onGetFailure, which reaches
                            // callbackOpenCamera because openCamera already set the mode to
                            // MODE_CAMERA.
                            onGetFailure("media_on_permission_deny");
                            return;
                        }
                    }
                }
            });
        }

    }

    private void openCameraInternal(Activity activity, Plugin_media.Opt_openCamera opt, Callback<Plugin_media.Result_openCamera> callback) {

        //视频压缩
        int videoQuality = 0;
        if ("hd".equals(opt.videoQuality)) {
            videoQuality = 1;
        }

        //摄像头
        boolean isCameraAroundState = false;
        if (!TextUtils.isEmpty(opt.camera) && "front".equals(opt.camera)) {
            isCameraAroundState = true;
        }

        // Only "image" selects photo capture; any other value, including null, records video.
        int mediaType = "image".equals(opt.mediaType) ? SelectMimeType.ofImage() : SelectMimeType.ofVideo();

        //跳转至 拍摄 界面
        PictureSelectionCameraModel picCapture = new PictureSelectionCameraModel(PictureSelector.create(activity),
                mediaType)
                .setCameraImageFormat(SdkVersionUtils.isQ() ? "image/png" : ".png")
                .setVideoQuality(videoQuality)
                .setRecordVideoMaxSecond(opt.maxDuration);

        // These flags live on the shared selector config and are written before the capture
        // activity starts so that it reads them.
        SelectorProviders.getInstance().getSelectorConfig().isCameraAroundState = isCameraAroundState;
        SelectorProviders.getInstance().getSelectorConfig().isCameraForegroundService = true;

        // The capture result comes back under REQUEST_CODE_OPEN_CAMERA.
        picCapture.forResultActivity(REQUEST_CODE_OPEN_CAMERA);
    }

    /**
     * Closes the cursor under the same lock as open and getData. After this, getData finds it
     * closed and returns an empty list until open is called again.
     */
    public void close(Activity activity, Plugin_media.Opt_close opt, Callback<Plugin_media.Result_close> callback) {
        cachedThreadPool.execute(() -> {
            synchronized (this) {
                if (dataCursor != null && !dataCursor.isClosed()) {
                    dataCursor.close();
                }
            }
            isGetting.set(false);
            if (callback != null) {
                callback.success(new Plugin_media.Result_close(1));
            }
        });
    }

    /**
     * Converts the cursor's current row without moving it. Any Exception or Error, such as reading
     * past the last row, is caught and returns null, and getData skips null entries.
     */
    private LocalMediaFile parseLocalMedia(Activity activity, Cursor data) {
        try {
            int _id = data.getColumnIndexOrThrow(PROJECTION[0]);
            int _dataPath = data.getColumnIndexOrThrow(PROJECTION[1]);
            int _mimeType = data.getColumnIndexOrThrow(PROJECTION[2]);
            int _width = data.getColumnIndexOrThrow(PROJECTION[3]);
            int _height = data.getColumnIndexOrThrow(PROJECTION[4]);
            int _duration = data.getColumnIndexOrThrow(PROJECTION[5]);
            int _size = data.getColumnIndexOrThrow(PROJECTION[6]);
            int _bucket_display_name = data.getColumnIndexOrThrow(PROJECTION[7]);
            int _display_name = data.getColumnIndexOrThrow(PROJECTION[8]);
            int _bucket_id = data.getColumnIndexOrThrow(PROJECTION[9]);
            int _date_added = data.getColumnIndexOrThrow(PROJECTION[10]);
            int _orientation = data.getColumnIndexOrThrow(PROJECTION[11]);

            long id = data.getLong(_id);
            long date_added = data.getLong(_date_added);
            String mimeType = data.getString(_mimeType);
            String absolutePath = data.getString(_dataPath);
            String path;
            if (SdkVersionUtils.isQ()) {
                path = MediaUtils.getRealPathUri(id, mimeType);
            } else {
                path = absolutePath;
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = PictureMimeType.ofJPEG();
            }
            int width = data.getInt(_width);
            int height = data.getInt(_height);
            int orientation = data.getInt(_orientation);
            // A rotated image reports upright dimensions. For example, a 4000×3000 row with
            // orientation 90 comes out as width 3000 and height 4000.
            if (orientation == 90 || orientation == 270) {
                width = data.getInt(_height);
                height = data.getInt(_width);
            }
            long duration = data.getLong(_duration);
            long size = data.getLong(_size);
            String parentFolder = data.getString(_bucket_display_name);
            String fileName = data.getString(_display_name);
            long bucketId = data.getLong(_bucket_id);

            if (TextUtils.isEmpty(fileName)) {
                //有些东西没有文件名
                fileName = PictureMimeType.getUrlToFileName(absolutePath);
            }

            LocalMediaFile localMedia = new LocalMediaFile();
            localMedia.setId(id);
            localMedia.setBucketId(bucketId);
            localMedia.setPath(path);
            localMedia.setRealPath("file://" + absolutePath);
            localMedia.setFileName(fileName);
            localMedia.setParentFolderName(parentFolder);
            // Milliseconds become whole seconds by truncation: 12345 gives 12.
            localMedia.setDuration((long) (duration / 1000F));

            localMedia.setMimeType(mimeType);

            localMedia.setWidth(width);
            localMedia.setHeight(height);
            // Bytes become whole kilobytes by truncation: 2048 gives 2 and 1500 gives 1.
            localMedia.setSize((long) (size / 1024F));
            localMedia.setDateAddedTime(date_added);

            // Each video row extracts a frame and writes a JPEG cover file, so a page with many
            // videos costs one decode and one file write per video.
            if (mimeType.startsWith("video/")) {
                String coverPath = getVideoCover(activity, absolutePath);
                if (!TextUtils.isEmpty(coverPath)) {
                    localMedia.setThumbTempFilePath("file://" + coverPath);
                }
            }

            return localMedia;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SQL AND binds tighter than OR, so the clause reads as (image OR (video AND duration between
     * 1 and Long.MAX_VALUE)) AND _size of at least 1024 bytes. The duration bound therefore
     * applies only to videos, and the size bound applies to both types.
     */
    private static String getSelectionArgsForAllMediaCondition() {
        String durationRange = String.format(Locale.CHINA, "%d <%s duration and duration <= %d", 1, "=", Long.MAX_VALUE);
        String all = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + durationRange + ")";
        return all + " AND " + String.format(Locale.CHINA, "%d <%s _size and _size <= %d", 1024, "=", Long.MAX_VALUE);
    }

    /**
     * Request codes that onActivityResult uses to tell which launch a result belongs to; the crop
     * code is UCrop's own.
     */
    private static final int REQUEST_CODE_CHOOSE = 188;
    private static final int REQUEST_CODE_OPEN_CAMERA = 909;
    private static final int REQUEST_CODE_CROP = UCrop.REQUEST_CROP;

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // RESULT_OK is processed on a pool thread because building results can decode images and
        // extract video frames. The -2 sent by the crop engine is ignored, and any other code
        // counts as a cancel.
        if (requestCode == REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                cachedThreadPool.execute(() -> {
                    ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                    onGetResult(activity, result);
                });
            } else if (resultCode != -2) {
                // -2 表示已转入裁剪流程，不视为取消
                onGetFailure("media_on_cancel");
            }
        }

        if (requestCode == REQUEST_CODE_OPEN_CAMERA) {
            // Unlike the choose branch, every code other than RESULT_OK counts as a cancel here.
            if (resultCode == Activity.RESULT_OK) {
                cachedThreadPool.execute(() -> {
                    ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                    onGetResult(activity, result);
                });
            } else {
                onGetFailure("media_on_cancel");
            }
        }

        // Builds a single-entry result from UCrop's extras on the thread that delivered the event,
        // not on the pool. Base64 encoding, when requested, also runs here.
        if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                List<ChooseMediaFile> chooseMediaFiles = new ArrayList<ChooseMediaFile>();

                ChooseMediaFile chooseMediaFile = new ChooseMediaFile();

                // The extras are read by UCrop's key strings and unboxed from Integer; a missing
                // extra leaves the field at its default.
                Object width = data.getExtras().get("com.yalantis.ucrop.ImageWidth");
                if (width != null) {
                    chooseMediaFile.width = (int) width;
                }
                Object height = data.getExtras().get("com.yalantis.ucrop.ImageHeight");
                if (height != null) {
                    chooseMediaFile.height = (int) height;
                }

                Object tempFilePath = data.getExtras().get("com.yalantis.ucrop.OutputUri");
                if (tempFilePath != null) {
                    chooseMediaFile.mediaType = "image";

                    // Strips the file scheme to get a filesystem path, so length() can give the
                    // size in truncated kilobytes.
                    String filePath = tempFilePath.toString().replaceAll("file://", "");
                    File file = new File(filePath);
                    chooseMediaFile.size = (long) (file.length() / 1024F);

                    if ("base64".equals(optResType)) {
                        chooseMediaFile.base64 = getBase64StringFromFile(activity, filePath);
                    } else {
                        chooseMediaFile.tempFilePath = tempFilePath.toString();
                    }
                }
                chooseMediaFiles.add(chooseMediaFile);

                // A crop is only started from choose, but the report still goes through
                // currentMode and therefore follows whichever request ran last.
                if (currentMode == MODE_CHOOSE) {
                    if (callbackChoose != null) {
                        callbackChoose.success(new Plugin_media.Result_choose(1, chooseMediaFiles));


                    }
                } else {
                    if (callbackOpenCamera != null) {
                        callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, chooseMediaFiles));


                    }
                }


            } else {
                onGetFailure("media_on_cancel");
            }
        }
    }

    /**
     * Wraps the reason code in Msg_media and sends it to the callback for the current mode. When
     * that callback is null, the failure is dropped.
     */
    private void onGetFailure(String msg) {
        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.fail(new Msg_media(msg));


            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.fail(new Msg_media(msg));


            }
        }
    }

    /**
     * Builds video entries from the selector list in an activity-result intent. Entries with an
     * empty path are skipped, so the list can be shorter than the selection.
     */
    private void onGetVideoResult(Activity activity, Intent data) {
        List<LocalMedia> selectedVideos = PictureSelector.obtainSelectorList(data);
        List<ChooseMediaFile> chooseVideos = new ArrayList<ChooseMediaFile>();
        if (selectedVideos != null) {
            for (LocalMedia media : selectedVideos) {
                if (TextUtils.isEmpty(media.getPath())) {
                    continue;
                } else {
                    ChooseMediaFile mediaFile = getVideoResult(activity, media);
                    chooseVideos.add(mediaFile);
                }
            }
        }

        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.success(new Plugin_media.Result_choose(1, chooseVideos));


            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, chooseVideos));


            }
        }

    }


    /**
     * Classifies each item by its MIME prefix: "image/" goes through getImageResult and everything
     * else through getVideoResult. A null or empty selection still reports success with an empty
     * list.
     */
    private void onGetResult(Activity activity, List<LocalMedia> result) {
        List<ChooseMediaFile> chooseMore = new ArrayList<ChooseMediaFile>();

        boolean isBase64 = "base64".equals(optResType);

        if (result != null) {
            for (LocalMedia selectMedia : result) {
                // getMimeType is dereferenced directly, so every selected item needs a non-null
                // MIME type here.
                if (selectMedia.getMimeType().startsWith("image/")) {
                    chooseMore.add(getImageResult(activity, selectMedia, isBase64));
                } else {
                    chooseMore.add(getVideoResult(activity, selectMedia));
                }
            }
        }

        // 成功
        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.success(new Plugin_media.Result_choose(1, chooseMore));

            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, chooseMore));
            }
        }
    }

    /**
     * Uses the picker's dimensions when both are non-zero. Otherwise it reads them from the file's
     * metadata, and any failure there leaves width and height at 0.
     */
    private ChooseMediaFile getVideoResult(Activity activity, LocalMedia selectMedia) {
        String path;
        if (SdkVersionUtils.isQ()) {
            // Q及以上版本使用真实路径
            path = selectMedia.getRealPath();
        } else {
            path = selectMedia.getPath();
        }

        ChooseMediaFile mediaFile = new ChooseMediaFile();
        mediaFile.tempFilePath = "file://" + path;

        File file = new File(path);
        mediaFile.size = (long) (file.length() / 1024F);


        if (selectMedia.getWidth() != 0 && selectMedia.getHeight() != 0) {
            mediaFile.width = selectMedia.getWidth();
            mediaFile.height = selectMedia.getHeight();
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever is released in the finally block whether or not reading succeeded;
                // release is declared to throw IOException, so it has its own catch.
                retriever.setDataSource(path);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);


                if (!TextUtils.isEmpty(w)) {
                    mediaFile.width = Integer.parseInt(w);
                }
                if (!TextUtils.isEmpty(h)) {
                    mediaFile.height = Integer.parseInt(h);
                }
            } catch (Exception | Error e) {
                mediaFile.width = 0;
                mediaFile.height = 0;
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A cover file is written for every video result, and a failed extraction just leaves
        // thumbTempFilePath unset.
        String coverPath = getVideoCover(activity, path);
        if (!TextUtils.isEmpty(coverPath)) {
            mediaFile.thumbTempFilePath = "file://" + coverPath;
        }
        // Milliseconds become whole seconds by truncation: 4999 gives 4.
        mediaFile.duration = (long) (selectMedia.getDuration() / 1000F);
        mediaFile.mediaType = "video";

        return mediaFile;
    }

    /**
     * Reads only the image header to get dimensions, so no pixel memory is allocated. If the file
     * cannot be decoded, BitmapFactory reports -1 for both, and those values are passed through.
     * Size is in truncated kilobytes.
     */
    private ChooseMediaFile getImageResult(Activity activity, LocalMedia selectMedia, Boolean isBase64) {
        String realPath;
        if (SdkVersionUtils.isQ()) {
            // Q及以上版本使用真实路径
            realPath = selectMedia.getRealPath();
        } else {
            realPath = selectMedia.getPath();
        }

        int mWidth = 0;
        int mHeight = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        mWidth = options.outWidth;
        mHeight = options.outHeight;

        ChooseMediaFile mediaFile = new ChooseMediaFile();
        mediaFile.width = mWidth;
        mediaFile.height = mHeight;
        mediaFile.mediaType = "image";

        File imageFile = new File(realPath);
        mediaFile.size = (long) (imageFile.length() / 1024F);

        // Base64 mode leaves tempFilePath unset, and path mode leaves base64 unset.
        if (isBase64) {
            mediaFile.base64 = getBase64StringFromFile(activity, realPath);
        } else {
            mediaFile.tempFilePath = "file://" + realPath;
        }

        return mediaFile;
    }


    /**
     * Tries the string as a plain file path first. If that file is not found, it treats the string
     * as a URI and resolves it through ReaderUtils. Either way, failure returns null, and the
     * whole file is held in memory before encoding.
     */
    private String getBase64StringFromFile(Activity activity, String filePath) {
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            try {
                fis = new FileInputStream(new File(ReaderUtils.getRealPathFromUri(activity, Uri.parse(filePath))));
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        byte[] buf = new byte[8192];
        int len = 0;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The try-with-resources closes whichever stream was opened, including the one from the
        // URI fallback.
        try (FileInputStream in = fis) {
            while ((len = in.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = outputStream.toByteArray();

        // The MIME label depends only on the path ending: "a.PNG" is labelled image/png, while any
        // other extension, such as .webp, is labelled image/jpeg.
        if (filePath.toLowerCase().endsWith("png")) {
            return "data:image/png;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        } else {
            return "data:image/jpeg;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        }

    }

    //根据本地视频路径获取视频封面
    private String getVideoCover(Activity activity, String videoPath) {
        // Grabs a frame chosen by the retriever and writes it as a JPEG at quality 30 under the
        // external cache's cover folder, returning that path. Any failure, such as a null cache
        // directory or a null frame, ends in null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            String cacheDir = activity.getExternalCacheDir().getAbsolutePath();
            // A random name makes each call write a new file, so repeated calls on the same video
            // leave separate covers; nothing here deletes them.
            String thumbName = "thumb-" + UUID.randomUUID().toString();
            String dirFile = cacheDir + "/cover/" + thumbName + ".jpg";

            File file = new File(dirFile);
            // mkdir creates only the last directory level, which is enough because the cache
            // directory itself already exists when getExternalCacheDir returns it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            }
            return dirFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
