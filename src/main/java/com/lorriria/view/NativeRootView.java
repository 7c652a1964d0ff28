/*
 * Stacks four full-screen, tagged layers (background, a scroll container for the game view, a
 * loading screen and a top layer) and drives them from events on the shared RootView and Core
 * emitters. doInit builds the layers, subscribes every handler, then plays a splash video or
 * reports completion at once to the OnOPVideoPlayListener. A loadGame event creates an EgretView,
 * links the J2N/N2J message bridge, relays the view's own events onto RootView.emitter and
 * registers a Channel_egret. Other events change the loading screen, layer backgrounds and videos,
 * or exit or restart the activity. destroy removes the subscriptions made here, once.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.communication.Channel_egret;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.lorriria.nt.module.base.poster.PostLogHttp;
import com.lorriria.util.FileUtil;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Must be built on an Activity context: runOnUiThread casts getContext() to Activity, and
 * isCurrentActivity compares lifecycle events against that same instance.
 */
public class NativeRootView extends FrameLayout {

    private FrameLayout backgroundContainer;
    /**
     * Scroll container with fillViewport set, so the game view that initEgret places in it is
     * stretched to at least the container's height; tagged "egret".
     */
    private ScrollView egretContainer;
    private LoadingView loadView;
    private FrameLayout topContainer;
    /**
     * Created lazily on the first back press that reaches a booted game.
     */
    private Gson gson;
    /**
     * Replaced on each loadGame; the J2N listener reads this field when a message arrives, not
     * when it is created.
     */
    private Channel_egret channelEgret;
    private EgretView egretView;

    /**
     * Set by the first destroy call so later calls, for example a destroy event after a restart
     * has already destroyed, do nothing.
     */
    private boolean isDestroy;
    /**
     * Guards doInit so a second call, such as after the two-argument constructor has run it, adds
     * no duplicate layers or listeners.
     */
    private boolean isInited= false;
    /**
     * When there is no splash, doInit calls this synchronously, so it must be set before doInit to
     * hear that result.
     */
    private OnOPVideoPlayListener opListener;
    /**
     * Kept so initEgret can remove the previous game's N2J forwarder before adding a new one, and
     * destroy can remove the last one.
     */
    private Emitter.Listener<RootView.Data_rnToNative> rnToNativeListener;
    /**
     * Each listener this view added to RootView.emitter, with its event, so destroy can take them off.
     */
    private final Map<Emitter.Listener, String> emitterListeners = new HashMap<>();


    /**
     * Receives the outcome of the opening splash video; onPlayComplete is also called when no
     * splash is shown.
     */
    public interface OnOPVideoPlayListener{
        void onPlayComplete();

        void onPlayError();
    }
    /**
     * Leaves the view empty; doInit must be called afterwards with the launch bundle.
     */
    public NativeRootView(Activity activity) {
        super(activity);
    }
    public NativeRootView(Activity activity, Bundle bundle) {
        this(activity);
        doInit(activity, bundle);
    }

    /**
     * bundle must be non-null. Keys read: loadingPGType (default 100), area (1 gives a loading
     * view with no click handler), and showSplash (false when absent).
     */
    public void doInit(Activity activity, Bundle bundle){
        if (isInited) {
            return;
        }
        // A single MATCH_PARENT params object is shared by all four layers added below.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        topContainer = new FrameLayout(this.getContext());
        int loadingType = bundle.getInt("loadingPGType", 100);
        if (bundle.getInt("area", 0) == 1) {
            loadView = new LoadingView(getContext(), null, true, loadingType);
        } else {
            // This fix-button handler only writes a log line.
            loadView = new LoadingView(getContext(), v -> {
                Log.e("onClickListenerXXX","Data_clickFixButton.EVENT");
            },false, loadingType);
        }
        loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));
        egretContainer = new ScrollView(this.getContext());

        backgroundContainer = new FrameLayout(this.getContext());
        // The order of addView sets the drawing order: background, then game, then loading, then
        // top, each drawn over the one before.
        this.addView(backgroundContainer, lp);
        this.addView(egretContainer, lp);
        this.addView(loadView, lp);
        this.addView(topContainer, lp);
        // These tags are the names event payloads pass as attachContainer; findViewWithTag
        // resolves them among this view and its descendants.
        topContainer.setTag("top");
        loadView.setTag("loading");
        egretContainer.setTag("egret");
        backgroundContainer.setTag("background");
        egretContainer.setFillViewport(true);
        // From API 21, Z repeats the same order explicitly: 90000 above 30000 above 20000 above
        // 10000, so top covers loading, which covers the game, which covers the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topContainer.setZ(90000F);
            loadView.setZ(30000F);
            egretContainer.setZ(20000F);
            backgroundContainer.setZ(10000F);
        }
        // Handlers are subscribed before the splash starts, so loading events emitted during the
        // video are already handled.
        registerEmitter();
        boolean isShowSplash = bundle.getBoolean("showSplash");
        // Either branch ends with opListener told: later by the video callback on completion or
        // error, or immediately in the else branch.
        if (isShowSplash) {
            DkVideoView.show(activity, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {
                    if(opListener != null){
                        opListener.onPlayComplete();
                    }
                }

                @Override
                public void playError() {
                    if(opListener != null){
                        opListener.onPlayError();
                    }

                }
            });
        }else{
            if(opListener != null){
                opListener.onPlayComplete();
            }
        }

        isInited = true;
    }
    public void setOnOPVideoPlayListener(OnOPVideoPlayListener listener){
        opListener = listener;

    }
    /**
     * Returns without effect for a null or finishing activity. FlowGame.SDK_URL is static, so a
     * non-empty url changes it for every later caller; the config query then receives
     * initCallback.
     */
    public void setQueryParams(Activity activity, String url, String appId, String language, RootView.OnInitCallback initCallback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // url must not be null. An empty string keeps the current FlowGame.SDK_URL.
        if (!url.isEmpty()) {
            FlowGame.SDK_URL = url;
        }
        FlowGame.queryPackageConfig(activity, appId, language, initCallback);
    }


    /**
     * For a back press from this view's own activity, once the game has booted, sends the game
     * over N2J a Gson-serialized Data_back with event "onEvent" and a data map of status "1" and
     * event "btnBack". Before boot the press is not forwarded.
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (!isCurrentActivity(activity)) {
                return;
            }
            if (egretView != null && egretView.isBooted) {
                if (gson == null) {
                    gson = new Gson();
                }
                RootView.Data_back data = new RootView.Data_back();
                data.event = "onEvent";
                Map map = new HashMap<>();
                map.put("status", "1");
                map.put("event", "btnBack");
                data.data = map;
                egretView.sendToEgretJs("N2J", gson.toJson(data));
            }
        }
    };
    /**
     * The pause, resume, new-intent and activity-result listeners do nothing, but they are still
     * subscribed and later removed in destroy.
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
        }
    };
    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
        }
    };
    /**
     * Only the destroy of the activity hosting this view tears it down; destroy events from other
     * activities are skipped.
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (!isCurrentActivity(activity)) {
                return;
            }
            destroy();
        }
    };

    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        @Override
        public void onEvent(String event, Core.Data_new_intent data, Emitter emitter) {
        }
    };

    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
        }
    };

    /**
     * Records the listener against its event, keyed by listener; each call here passes a new
     * object, so no entry overwrites another. destroy walks this map to unsubscribe.
     */
    private void listen(String event, Emitter.Listener listener) {
        emitterListeners.put(listener, event);
        RootView.emitter.on(event, listener);
    }

    /**
     * Called once from doInit. Handlers that touch views go through runOnUiThread, so they work
     * when the event is emitted from a background thread.
     */
    private void registerEmitter() {
        // showErrorDialog posts to the UI thread itself, so this handler adds no extra hop.
        listen(Data_loadError.EVENT, new Emitter.Listener<Data_loadError>() {
            @Override
            public void onEvent(String event, Data_loadError data, Emitter emitter) {
                showErrorDialog(data.activity, data.errMsg);
            }
        });

        listen(Data_loadGame.EVENT, new Emitter.Listener<Data_loadGame>() {
            @Override
            public void onEvent(String event, Data_loadGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    initEgret(data);
                });
            }
        });

        // Stops the game engine if one was loaded, finishes the payload's activity, then ends the
        // whole process.
        listen(RootView.Data_exitGame.EVENT, new Emitter.Listener<RootView.Data_exitGame>() {
            @Override
            public void onEvent(String event, RootView.Data_exitGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (egretView != null) {
                        egretView.nativeAndroid.exitGame();
                    }
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });

        // Plays the payload's video inside the layer whose tag is attachContainer; see initVideo.
        listen(RootView.Data_playVideo.EVENT, new Emitter.Listener<RootView.Data_playVideo>() {
            @Override
            public void onEvent(String event, RootView.Data_playVideo data, Emitter emitter) {
                runOnUiThread(() -> {
                    initVideo(data.path, data.attachContainer);
                });
            }
        });

        // Removes every VideoView from the tagged layer; an empty tag or an unknown tag is
        // ignored.
        listen(RootView.Data_stopVideo.EVENT, new Emitter.Listener<RootView.Data_stopVideo>() {
            @Override
            public void onEvent(String event, RootView.Data_stopVideo data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.attachContainer)) {
                        return;
                    }
                    ViewGroup container = findViewWithTag(data.attachContainer);
                    if (container == null) {
                        return;
                    }
                    // Counting down keeps the indexes of unvisited children valid after
                    // removeView. The first index equals childCount, one past the last child;
                    // getChildAt returns null there, and null fails instanceof.
                    for (int i = container.getChildCount(); i >=0; i--) {
                        View child = container.getChildAt(i);
                        if (child instanceof VideoView) {
                            container.removeView(child);
                            // As when playback ends, the container loses the white background.
                            container.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
                        }
                    }
                });
            }
        });

        listen(RootView.Data_setBgImage.EVENT, new Emitter.Listener<RootView.Data_setBgImage>() {
            @Override
            public void onEvent(String event, RootView.Data_setBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    // Both a container tag and an image path are required; either one empty makes
                    // this a no-op.
                    if (TextUtils.isEmpty(data.attachContainer) || TextUtils.isEmpty(data.path)) {
                        return;
                    }
                    ViewGroup container = findViewWithTag(data.attachContainer);
                    if (container == null) {
                        return;
                    }
                    // The path goes through FileUtil.resolvePath with the app context. decodeFile
                    // returns null for a missing or undecodable file.
                    Bitmap bmp = BitmapFactory.decodeFile(FileUtil.resolvePath(Core.getAppContext(), data.path));
                    container.setBackground(new BitmapDrawable(getContext().getResources(), bmp));
                });
            }
        });

        listen(RootView.Data_clearBgImage.EVENT, new Emitter.Listener<RootView.Data_clearBgImage>() {
            @Override
            public void onEvent(String event, RootView.Data_clearBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.attachContainer)) {
                        return;
                    }
                    ViewGroup container = findViewWithTag(data.attachContainer);
                    if (container == null) {
                        return;
                    }
                    // Null removes any background, including the white one that initVideo sets.
                    container.setBackground(null);
                });
            }
        });

        // Tears down this view, finishes the activity and starts a fresh instance, with no
        // transition animation.
        listen(RootView.Data_restart.EVENT, new Emitter.Listener<RootView.Data_restart>() {
            @Override
            public void onEvent(String event, RootView.Data_restart data, Emitter emitter) {
                runOnUiThread(() -> {
                    // destroy runs first, so this view's emitter and Core listeners are removed
                    // before the restarted activity registers its own.
                    destroy();

                    if (data.activity.getPackageManager() != null) {
                        data.activity.finish();

                        // Defaults to relaunching the same activity class; a restartClass that
                        // cannot be loaded is logged and the default is kept.
                        Class<?> clz = data.activity.getClass();
                        if (!TextUtils.isEmpty(data.restartClass)) {
                            try {
                                clz = Class.forName(data.restartClass);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }

                        Intent intent = new Intent(data.activity, clz);
                        // CLEAR_TOP removes activities above an existing instance of the target in
                        // the task. showSplash false is the key doInit reads, so a view
                        // initialized from these extras skips the splash.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("showSplash", false);
                        if (!TextUtils.isEmpty(data.gameId)) {
                            intent.putExtra("gameId", data.gameId);
                        }
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(data.activity, intent);
                        // Zero enter and exit animations make the new activity appear in place of
                        // the old one.
                        data.activity.overridePendingTransition(0, 0);
                    }
                });
            }
        });

        listen(RootView.Data_showLoadingView.EVENT, new Emitter.Listener<RootView.Data_showLoadingView>() {
            @Override
            public void onEvent(String event, RootView.Data_showLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(VISIBLE);
                    }
                });
            }
        });

        // INVISIBLE hides the loading screen but keeps its layout space; the FloatView warning is
        // detached along with it.
        listen(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<RootView.Data_hideLoadingView>() {
            @Override
            public void onEvent(String event, RootView.Data_hideLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(INVISIBLE);
                        FloatView.detachWarning(true);
                    }
                });
            }
        });

        // Skipped when the payload's activity is null or finishing; otherwise the progress, tip
        // text and fix-button label are updated together.
        listen(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<RootView.Data_updateProgressView>() {
            @Override
            public void onEvent(String event, RootView.Data_updateProgressView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView == null || data.activity == null || data.activity.isFinishing()) {
                        return;
                    }
                    loadView.setProgressAndTip(data.progress, data.desc);
                    loadView.setBtnFixLabel(data.repair);
                });
            }
        });
        listen(RootView.Data_loadImage.EVENT, new Emitter.Listener<RootView.Data_loadImage>() {
            @Override
            public void onEvent(String event, RootView.Data_loadImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView == null || data.activity == null || data.activity.isFinishing()) {
                        return;
                    }
                    // 0 is never a valid Android resource id, so it means "use the best default
                    // load image for this activity".
                    if (data.resId == 0) {
                        loadView.setLoadingBg(LoadImage.getBestLoadImage(data.activity));
                    } else {
                        loadView.setLoadingBg(data.resId);
                    }
                });
            }
        });

        // Lifecycle subscriptions on the global Core emitter; each one is taken off again in
        // destroy.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * activity is transient, so Gson leaves it out when the payload is serialized; only content is
     * carried.
     */
    public static class Data_loadGame {
        public static String EVENT = "loadGame";
        public transient Activity activity;
        public EgretView.Content content;
        public Data_loadGame(Activity activity, EgretView.Content content) {
            this.activity = activity;
            this.content = content;
        }
    }

    public static class Data_loadError {
        public static String EVENT = "loadError";
        public transient Activity activity;
        public String errMsg;
        public Data_loadError(Activity activity, String errMsg) {
            this.activity = activity;
            this.errMsg = errMsg;
        }
    }

    /**
     * Runs on the UI thread. Each call replaces egretView and channelEgret and clears the
     * container first, so only one game view is attached at a time.
     */
    private void initEgret(Data_loadGame data) {
        egretView = new EgretView(data.activity, data.activity);
        egretContainer.removeAllViews();
        egretContainer.addView(egretView);
        EgretView.Content content = data.content;
        // Every message from the game's JS is re-emitted on RootView.emitter. When a channel
        // exists it also goes to BridgeModule, and a message containing the quoted token
        // "doJsReady" marks the channel ready.
        egretView.addEgretJsBridgeListener("J2N", new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                if (channelEgret != null && data != null && data.message != null) {
                    if (data.message.contains("\"doJsReady\"")) {
                        channelEgret.setJsReady(true);
                    }
                    BridgeModule.send("J2N", data.message);
                }
                RootView.emitter.emit(RootView.Data_egretToNative.EVENT, data);
            }
        });

        // The listener of the game loaded before is taken off, so each message reaches the game once.
        RootView.emitter.off(RootView.Data_rnToNative.EVENT, rnToNativeListener);
        // The assignment inside the call keeps this exact instance for later removal. egretView is
        // read when a message arrives, so messages go to the game view current at that time.
        RootView.emitter.on(RootView.Data_rnToNative.EVENT, rnToNativeListener = new Emitter.Listener<RootView.Data_rnToNative>() {
            @Override
            public void onEvent(String event, RootView.Data_rnToNative data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.message)) {
                        return;
                    }
                    egretView.sendToEgretJs("N2J", data.message);
                });
            }
        });

        // Log lines are forwarded only when config.isShowGameLog is true; a null config or a null
        // flag both mean off.
        egretView.nativeAndroid.setExternalInterface("LOG", message -> {
            if (content.config != null && content.config.isShowGameLog != null && content.config.isShowGameLog) {
                RootView.emitter.emit(RootView.Data_egretLog.EVENT, message);
            }
        });

        // These relays re-emit the game view's events on RootView.emitter under the same names, so
        // subscribers there need not know which EgretView is current. destroy drops them with
        // offAll.
        egretView.emitter.on(EgretView.ON_EGRET_JS_BRIDGE, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_BRIDGE, data);
            }
        });
        egretView.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_ERROR, data);
            }
        });
        egretView.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_STATE, data);
            }
        });

        // Besides the relay, each engine error is posted as an error log along with the current
        // native instance.
        egretView.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_ERROR, data);

                // 提交错误日志
                PostLogHttp.getInstance().postErrorLog(getContext(), getEgretNative(), data);
            }
        });

        // The payload is dropped; only the event name is passed on, and the same holds for the
        // initialize-failed relay.
        egretView.emitter.on(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED);
            }
        });
        egretView.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_INITIALIZE_FAILED);
            }
        });
        // The game boots before the channel below is created and registered.
        egretView.boot(content);



        // 初始化channel
        channelEgret = new Channel_egret(egretView.nativeAndroid);
        // Starts not ready; the J2N listener above sets it ready when the JS side sends doJsReady.
        channelEgret.setJsReady(false);
        JsWrapper.getInstance().channelMgr.register(channelEgret);
    }

    /**
     * An empty path or an unknown container tag does nothing. The container turns white while the
     * video plays and returns to the transparent background when playback ends or fails.
     */
    private void initVideo(String path, String attachContainer) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        ViewGroup container = findViewWithTag(attachContainer);
        if (container == null) {
            return;
        }

        container.setBackgroundColor(getResources().getColor(R.color.plugin_modo_white));

        VideoView videoView = new VideoView(getContext());
        // This exact string selects the bundled default video; any other path is resolved through
        // FileUtil.
        if (path.equals("asset://default.mp4")) {
            videoView.setDefaultVideo();
        } else {
            videoView.setVideoPath(FileUtil.resolvePath(Core.getAppContext(), path));
        }

        videoView.setPlayCallback(new VideoView.OnPlayCallback() {
            @Override
            public void playComplete() {
                onPlayFinish();
            }

            @Override
            public void playError() {
                onPlayFinish();
            }

            // Shared by both outcomes, so success and error leave the container in the same state.
            private void onPlayFinish() {
                container.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
                container.removeView(videoView);
            }
        });
        videoView.start();
        // The video fills its container and is added after start is called.
        container.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The dialog cannot be dismissed: the user must pick exit, which ends the process, or retry,
     * which asks NativeEventProcessor to restart the game on the same activity.
     */
    private void showErrorDialog(Activity activity, String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BasicAlertDialog(activity)
                        .builder()
                        .setTitle(activity.getString(R.string.failed_to_connect))
                        .setMsg(errorMsg)
                        .setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.exit_btn_text), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.exit(0);
                            }
                        })
                        .setPositiveButton(activity.getString(R.string.retry_btn_text), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NativeEventProcessor.restartGame(activity);
                            }
                        }).show();
            }
        });
    }

    /**
     * Returns null until the first loadGame has created a game view.
     */
    public EgretNativeAndroid getEgretNative() {
        if (egretView != null) {
            return egretView.nativeAndroid;
        } else {
            return null;
        }
    }

    /**
     * Runs only once. It detaches the float warning, clears the relays on the game view's emitter,
     * then removes every RootView and Core subscription this view made.
     */
    private void destroy() {
        if (isDestroy) {
            return;
        }
        isDestroy = true;
        FloatView.detachWarning(true);
        if (egretView != null) {
            egretView.emitter.offAll();
        }
        // This view's listeners leave RootView.emitter, so a view created later handles its events
        // alone.
        for (Map.Entry<Emitter.Listener, String> listener : emitterListeners.entrySet()) {
            RootView.emitter.off(listener.getValue(), listener.getKey());
        }
        // This forwarder is not recorded by listen, so it is taken off here separately.
        RootView.emitter.off(RootView.Data_rnToNative.EVENT, rnToNativeListener);
        Core.emitter.off(Core.ON_BACK, onBackListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * True only when this view was built on that very Activity instance.
     */
    private boolean isCurrentActivity(Activity activity) {
        return getContext() instanceof Activity && getContext() == activity;
    }

    /**
     * Null runnables are ignored; the cast fails unless the view's context is an Activity.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            ((Activity)getContext()).runOnUiThread(runnable);
        }
    }

    // Logs the call through SafeDK, then starts the activity unless the intent is null
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        // Writes a debug log line naming the startActivity call before starting it.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}
