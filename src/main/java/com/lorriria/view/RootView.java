/*
 * Builds a full-screen stack of layers for a hybrid app and drives them from events: a background,
 * a scrolling host for an Egret game view, a loading screen, a React container and a top layer for
 * the float button. doInit creates the layers, reads its options from the bundle and subscribes
 * handlers to the static emitter, which every RootView shares, and to the activity lifecycle
 * events of Core.emitter. Handlers hop onto the UI thread, then show or hide layers, update
 * loading progress, play videos, set backgrounds, restart or exit. A loadGame event boots the
 * Egret view and bridges messages both ways between it and the shared emitter. destroy takes every
 * subscription off again so a later view on a new activity handles events alone.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.FileUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class RootView extends FrameLayout {
    /**
     * Static, so every RootView and outside code share it; handlers therefore check the sender's
     * activity with isCurrentActivity, and destroy must take this view's listeners off.
     */
    public static Emitter emitter = new Emitter();
    private Gson gson;
    private FrameLayout backgroundContainer;
    private ScrollView egretContainer;
    private ReactView rnContainer;
    private LoadingView loadView;
    private FrameLayout topContainer;
    private EgretView egretView;
    /**
     * Guards doInit, so a second call, such as constructor plus explicit call, builds nothing
     * twice; it is set only at the end, so a call that throws part way leaves it false.
     */
    private boolean isInited = false;
    /**
     * Makes destroy run once, even though both the restart handler and the Core ON_DESTROY
     * listener call it.
     */
    private boolean isDestroy;
    private Channel_egret channelEgret;
    private OnOPVideoPlayListener opListener;
    /**
     * Kept so the previous game's bridge listener can be replaced on each loadGame and removed in
     * destroy; it is added with emitter.on directly, not through listen.
     */
    private Emitter.Listener<Data_rnToNative> rnToNativeListener;
    /**
     * Each listener this view added to the shared emitter, with its event, so destroy can take them off.
     */
    private final Map<Emitter.Listener, String> emitterListeners = new HashMap<>();

    /**
     * Builds nothing; the caller must call doInit later, which is the only way to set an
     * OnOPVideoPlayListener first and so hear the no-splash completion.
     */
    public RootView(Activity context) {
        super(context);
    }

    /**
     * Builds at once, so opListener is still null inside doInit; without a splash no completion
     * callback fires for a listener set afterwards.
     */
    public RootView(Activity activity, Bundle bundle) {
        super(activity);
        doInit(activity, bundle);
    }

    /**
     * Reads loadingPGType (default 100), area, isCustomFloatIcon and showSplash from the bundle,
     * which must be non-null. Builds five layers, tags them, starts the float button detached,
     * subscribes the handlers and then starts or skips the splash video.
     */
    public void doInit(Activity activity, Bundle bundle) {
        if (isInited) return;

        // Every layer fills this view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.topContainer = new FrameLayout(this.getContext());
        // The view's context must be an Activity; the cast here and in runOnUiThread depend on it.
        this.rnContainer = new ReactView((Activity)this.getContext(), bundle);
        int loadingProgressStyle = bundle.getInt("loadingPGType", 100);
        int area = bundle.getInt("area", 0);
        // With area 1 the loading view gets no click listener; any other value gets one that only
        // logs.
        if (area == 1) {
            this.loadView = new LoadingView(this.getContext(), null, true, loadingProgressStyle);
        } else {
            this.loadView = new LoadingView(this.getContext(), (_v) -> Log.e("onClickListenerXXX", "Data_clickFixButton.EVENT"), false, loadingProgressStyle);
        }

        this.loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));
        this.egretContainer = new ScrollView(this.getContext());
        this.backgroundContainer = new FrameLayout(this.getContext());

        // Adding in this order stacks later layers on top; the setZ values below give the same
        // order, background lowest and top highest, on Lollipop and later.
        this.addView(backgroundContainer, layoutParams);
        this.addView(egretContainer, layoutParams);
        this.addView(loadView, layoutParams);
        this.addView(rnContainer, layoutParams);
        this.addView(topContainer, layoutParams);

        // These tags are the names that event payloads pass as attachContainer, for example
        // "egret", and findViewWithTag resolves them back to a layer.
        topContainer.setTag("top");
        rnContainer.setTag("rn");
        loadView.setTag("loading");
        egretContainer.setTag("egret");
        backgroundContainer.setTag("background");

        // Makes the scroll view stretch its child to the full height when the game view is shorter
        // than the screen.
        egretContainer.setFillViewport(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            topContainer.setZ(90000);
            rnContainer.setZ(40000);
            loadView.setZ(30000);
            egretContainer.setZ(20000);
            backgroundContainer.setZ(10000);
        }

        backgroundContainer.setOnClickListener((_v) -> Log.e("ReactNativeJS", "background"));

        // The float button starts off the top layer and is attached only when a showFloatView
        // event arrives.
        FloatView.detach(topContainer);

        // On a tap, the soft keyboard is hidden first if the activity is still running and has a
        // focused view, then clickFloatView is emitted with no payload.
        FloatView.initFloatView(() -> {
            if (!activity.isFinishing() && activity.getCurrentFocus() != null) {
                InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }

            emitter.emit(Data_clickFloatView.EVENT);
        });
        if (bundle.getBoolean("isCustomFloatIcon", false)) {
            // getIdentifier returns 0 when the app has no drawable named float_icon, and the
            // default icon is then kept.
            int resId = activity.getResources().getIdentifier("float_icon", "drawable", activity.getPackageName());
            if (resId != 0) {
                FloatView.setIcon(resId);
            }
        }

        // Runs after the layers exist, since handlers touch rnContainer, loadView and
        // topContainer; the Core listener fields are already set because field initializers run
        // before the constructor calls doInit.
        this.registerEmitter();

        if (bundle.getBoolean("showSplash")) {
            // opListener is read when playback ends, not now, so a listener set after doInit but
            // before the video finishes is still told.
            DkVideoView.show(activity, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {
                    if (RootView.this.opListener != null) {
                        RootView.this.opListener.onPlayComplete();
                    }
                }

                @Override
                public void playError() {
                    if (RootView.this.opListener != null) {
                        RootView.this.opListener.onPlayError();
                    }
                }
            });
        } else if (opListener != null) {
            opListener.onPlayComplete();
        }
        isInited = true;
    }

    public void setOnOPVideoPlayListener(OnOPVideoPlayListener opListener) {
        this.opListener = opListener;
    }

    /**
     * url must be non-null; an empty url keeps the current FlowGame.SDK_URL. Nothing is queried
     * when the activity is null or finishing, so onInitCallback is then never called.
     */
    public void setQueryParams(Activity activity, String url, String appId, String language, OnInitCallback onInitCallback) {
        if (activity == null || activity.isFinishing()) return;

        if (!url.isEmpty()) FlowGame.SDK_URL = url;

        FlowGame.queryPackageConfig(activity, appId, language, onInitCallback);
    }

    public void updateEquipment() {
        if (rnContainer != null) {
            rnContainer.updateEquipment();
        }
    }

    /**
     * The override flag is static and set globally, before the delegate's activity check, so it
     * changes even when no query runs; the SDK list for the current time zone is installed only
     * when the flag is true.
     */
    public void setQueryParams(Activity activity, String url, boolean isEnable, String appId, String language, OnInitCallback onInitCallback) {
        DomainOverrideUtil.ENABLE = isEnable;

        if (DomainOverrideUtil.ENABLE) {
            FlowGame.setOverrideSdkUrlList(DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone());
        }

        this.setQueryParams(activity, url, appId, language, onInitCallback);
    }

    /**
     * Records the pair so destroy can remove it; the map is keyed by listener, which works because
     * each handler below is its own instance.
     */
    private void listen(String event, Emitter.Listener listener) {
        emitterListeners.put(listener, event);
        emitter.on(event, listener);
    }

    private void registerEmitter() {
        listen(Data_loadGame.EVENT, new Emitter.Listener<Data_loadGame>() {
            @Override
            public void onEvent(String event, Data_loadGame data, Emitter emitter) {
                // Emitter callbacks may arrive on any thread, so this handler and the others move
                // their work onto the UI thread.
                RootView.this.runOnUiThread(() -> {
                    // Stores a true userAgreementResult before loading the game.
                    SPUtil.getInstance(data.activity).putBoolean("userAgreementResult", true);
                    RootView.this.initEgret(data);
                });
            }
        });
        listen(Data_exitGame.EVENT, new Emitter.Listener<Data_exitGame>() {
            @Override
            public void onEvent(String event, Data_exitGame data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.egretView != null) {
                        RootView.this.egretView.nativeAndroid.exitGame();
                    }

                    // System.exit ends the process right after finish, so nothing queued after
                    // this runs.
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });
        listen(Data_showReactView.EVENT, new Emitter.Listener() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                if (RootView.this.rnContainer != null) {
                    RootView.this.runOnUiThread(() -> {
                        // The React layer becomes visible while the loading warning is removed;
                        // hideReactView reverses both, keeping the layer's size by using INVISIBLE
                        // rather than GONE.
                        FloatView.detachWarning(false);
                        RootView.this.rnContainer.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
        listen(Data_hideReactView.EVENT, new Emitter.Listener<Data_hideReactView>() {
            @Override
            public void onEvent(String event, Data_hideReactView data, Emitter emitter) {
                if (RootView.this.rnContainer != null) {
                    RootView.this.runOnUiThread(() -> {
                        RootView.this.rnContainer.setVisibility(View.INVISIBLE);
                        FloatView.attachWarning(data.activity);
                    });
                }
            }
        });
        listen(Data_playVideo.EVENT, new Emitter.Listener<Data_playVideo>() {
            @Override
            public void onEvent(String event, Data_playVideo data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> RootView.this.initVideo(data.path, data.attachContainer));
            }
        });
        listen(Data_stopVideo.EVENT, new Emitter.Listener<Data_stopVideo>() {
            @Override
            public void onEvent(String event, Data_stopVideo data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // The payload names a layer by tag; an empty name or unknown tag stops the
                    // handler quietly.
                    if (TextUtils.isEmpty(data.attachContainer)) {
                        return;
                    }

                    ViewGroup videoContainer = RootView.this.findViewWithTag(data.attachContainer);
                    if (videoContainer == null) {
                        return;
                    }
                    // Walking backwards keeps removals from shifting children not yet visited; the
                    // first index equals the child count, where getChildAt gives null and the
                    // instanceof test skips it.
                    for (int i = videoContainer.getChildCount(); i >= 0; --i) {
                        View view = videoContainer.getChildAt(i);
                        if (view instanceof VideoView) {
                            videoContainer.removeView(view);
                            // As when playback ends, the container loses the white background.
                            videoContainer.setBackgroundColor(RootView.this.getResources().getColor(R.color.plugin_trans_background));
                        }
                    }
                });
            }
        });
        listen(Data_setBgImage.EVENT, new Emitter.Listener<Data_setBgImage>() {
            @Override
            public void onEvent(String event, Data_setBgImage data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // Both a layer tag and an image path are required; the path goes through
                    // FileUtil.resolvePath before decoding, and the result replaces the layer's
                    // whole background.
                    if (!TextUtils.isEmpty(data.attachContainer) && !TextUtils.isEmpty(data.path)) {
                        ViewGroup container = RootView.this.findViewWithTag(data.attachContainer);
                        if (container == null) {
                            return;
                        }

                        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.resolvePath(Core.getAppContext(), data.path));
                        container.setBackground(new BitmapDrawable(RootView.this.getContext().getResources(), bitmap));
                    }
                });
            }
        });
        listen(Data_clearBgImage.EVENT, new Emitter.Listener<Data_clearBgImage>() {
            @Override
            public void onEvent(String event, Data_clearBgImage data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.attachContainer)) {
                        return;
                    }

                    ViewGroup container = RootView.this.findViewWithTag(data.attachContainer);
                    if (container == null) {
                        return;
                    }

                    // Clearing leaves the layer with no background at all, not the transparent
                    // colour that video playback restores.
                    container.setBackground(null);
                });
            }
        });
        listen(Data_restart.EVENT, new Emitter.Listener<Data_restart>() {
            @Override
            public void onEvent(String event, Data_restart data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // Tear down first so this instance's emitter and Core lifecycle listeners are
                    // gone before the replacement activity starts. The restart path only runs when
                    // getPackageManager() is non-null.
                    RootView.this.destroy();
                    if (data.activity.getPackageManager() != null) {
                        data.activity.finish();

                        // A restartClass that is empty, cannot be found or fails to load falls
                        // back to the current activity's class; Error is caught too, so a failing
                        // static initializer also falls back.
                        Class cls;
                        if (!TextUtils.isEmpty(data.restartClass)) {
                            try {
                                cls = Class.forName(data.restartClass);
                            } catch (Error | Exception e) {
                                e.printStackTrace();
                                cls = data.activity.getClass();
                            }
                        } else {
                            cls = data.activity.getClass();
                        }

                        Intent intent = new Intent(data.activity, cls);
                        // CLEAR_TOP brings an existing instance of the target to the front with
                        // those above it cleared, and showSplash false matches the bundle key
                        // doInit reads to decide on the splash video.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("showSplash", false);
                        // The gameId extra is added only when given; onlyRestartNet is not read
                        // here.
                        if (!TextUtils.isEmpty(data.gameId)) {
                            intent.putExtra("gameId", data.gameId);
                        }

                        data.activity.startActivity(intent);
                        // Zero for both animations makes the swap to the new activity happen
                        // without a transition.
                        data.activity.overridePendingTransition(0, 0);
                    }
                });
            }
        });
        listen(Data_showFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                // The float button lives on the top layer, above every other layer; hideFloatView
                // detaches it the same way.
                RootView.this.runOnUiThread(() -> FloatView.attach(RootView.this.topContainer));
            }
        });
        listen(Data_hideFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> FloatView.detach(RootView.this.topContainer));
            }
        });
        listen(Data_initReact.EVENT, new Emitter.Listener<Data_initReact>() {
            @Override
            public void onEvent(String event, Data_initReact data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // Since the emitter is shared, only the view whose context is the sending
                    // activity builds its React content from err and res.
                    if (RootView.this.rnContainer != null && RootView.this.isCurrentActivity(data.activity)) {
                        RootView.this.rnContainer.addReactView(data.err, data.res);
                    }
                });
            }
        });
        listen(Data_showLoadingView.EVENT, new Emitter.Listener<Data_showLoadingView>() {
            @Override
            public void onEvent(String event, Data_showLoadingView data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.loadView != null) {
                        RootView.this.loadView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        listen(Data_hideLoadingView.EVENT, new Emitter.Listener<Data_hideLoadingView>() {
            @Override
            public void onEvent(String event, Data_hideLoadingView data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.loadView != null) {
                        RootView.this.loadView.setVisibility(View.INVISIBLE);
                        // Hiding the loading view also takes the warning off, as a progress of 90
                        // or more does below.
                        FloatView.detachWarning(true);
                    }
                });
            }
        });
        listen(Data_updateProgressView.EVENT, new Emitter.Listener<Data_updateProgressView>() {
            @Override
            public void onEvent(String event, Data_updateProgressView data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.loadView != null && data.activity != null && !data.activity.isFinishing()) {
                        RootView.this.loadView.setProgressAndTip(data.progress, data.desc);
                        RootView.this.loadView.setBtnFixLabel(data.repair);
                        // For example a progress of 95 removes the warning while the loading view
                        // stays visible with the new tip and fix label.
                        if (data.progress >= 90) {
                            FloatView.detachWarning(true);
                        }
                    }
                });
            }
        });
        listen(Data_loadImage.EVENT, new Emitter.Listener<Data_loadImage>() {
            public void onEvent(String event, final Data_loadImage data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.loadView != null && data.activity != null && !data.activity.isFinishing()) {
                        // A resId of 0 asks for the best image again; any other id is applied and
                        // this listener removes itself, so later loadImage events no longer change
                        // the background. Inside the lambda this is still the listener.
                        if (data.resId == 0) {
                            RootView.this.loadView.setLoadingBg(LoadImage.getBestLoadImage(data.activity));
                        } else {
                            RootView.emitter.off(Data_loadImage.EVENT, this);
                            RootView.this.loadView.setLoadingBg(data.resId);
                        }
                    }

                });
            }
        });
        listen(Data_updateBundleProgress.EVENT, new Emitter.Listener<Data_updateBundleProgress>() {
            public void onEvent(String event, final Data_updateBundleProgress data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    if (RootView.this.loadView != null && data.activity != null && !data.activity.isFinishing()) {
                        try {
                            if ("download".equals(data.progressInfo.type)) {
                                if (data.progressInfo.complete) {
                                    RootView.this.loadView.setProgressAndTip(20, "");
                                } else {
                                    // Maps download progress into the 11..19 band of the loading
                                    // bar: 10 plus cur/max scaled to 8 steps, plus 1. For example,
                                    // cur=50 and max=100 give 10 + 4 + 1 = 15, and a finished
                                    // download jumps straight to 20. A max of 0 or less (size
                                    // unknown) counts no steps.
                                    RootView.this.loadView.setProgressAndTip(10 + (data.progressInfo.max > 0 ? (int) ((data.progressInfo.cur * 1.0f / data.progressInfo.max) * 8) : 0) + 1, "");
                                }
                            } else {
                                // Non-download steps fill the 21..29 band the same way, then 30
                                // when complete. For example cur=25 and max=100 give 20 + 2 + 1 =
                                // 23.
                                if (data.progressInfo.complete) {
                                    RootView.this.loadView.setProgressAndTip(30, "");
                                } else {
                                    RootView.this.loadView.setProgressAndTip(20 + (int) ((data.progressInfo.cur * 1.0f / data.progressInfo.max) * 8) + 1, "");
                                }
                            }

                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        listen(Data_showR18Float.EVENT, new Emitter.Listener<Data_showR18Float>() {
            @Override
            public void onEvent(String event, Data_showR18Float data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // Runs once per view: the listener removes itself after showing the warning
                    // with the given resource.
                    FloatView.initR18Warning(data.activity, data.res);
                    FloatView.attachWarning(data.activity);
                    RootView.emitter.off(Data_showR18Float.EVENT, this);
                });
            }
        });

        // Lifecycle events come from Core for any activity; each listener below filters by
        // isCurrentActivity before acting.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * Each call builds a fresh EgretView, replacing any earlier one in the egret layer, and parses
     * data.content into the boot content. Bridge listeners are added before boot so early messages
     * are caught, and a new channel is registered after boot with its ready flag false.
     */
    private void initEgret(Data_loadGame data) {
        this.egretView = new EgretView(data.activity, data.activity);
        this.egretContainer.removeAllViews();
        this.egretContainer.addView(this.egretView);
        EgretView.Content content = JsonUtil.fromJson(data.content, EgretView.Content.class);
        this.egretView.addEgretJsBridgeListener("J2N", new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            public void onEvent(String event, final EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                // A message containing the quoted word doJsReady marks the channel ready; the null
                // check covers the channel not existing yet. Every message, ready or not, is
                // passed on as egretToNative carrying the bridge event data.
                if (RootView.this.channelEgret != null && data != null && data.message != null && data.message.contains("\"doJsReady\"")) {
                    RootView.this.channelEgret.setJsReady(true);
                }

                RootView.emitter.emit(Data_egretToNative.EVENT, data);
            }
        });
        // The listener of the game loaded before is taken off, so each message reaches the game once.
        emitter.off(Data_rnToNative.EVENT, rnToNativeListener);
        emitter.on(Data_rnToNative.EVENT, rnToNativeListener = new Emitter.Listener<Data_rnToNative>() {
            @Override
            public void onEvent(String event, Data_rnToNative data, Emitter emitter) {
                RootView.this.runOnUiThread(() -> {
                    // Empty messages are dropped; others go to the game on the N2J bridge.
                    if (TextUtils.isEmpty(data.message)) return;
                    RootView.this.egretView.sendToEgretJs("N2J", data.message);
                });
            }
        });
        this.egretView.nativeAndroid.setExternalInterface("LOG", message -> {
            // isShowGameLog is a Boolean checked for null first, so a missing config or flag keeps
            // game logs from being emitted; when on, the message string is the payload.
            if (content.config != null && content.config.isShowGameLog != null && content.config.isShowGameLog) {
                RootView.emitter.emit(Data_egretLog.EVENT, message);
            }
        });
        // These forwarders re-emit the game view's own events on the shared emitter under the same
        // names, so outside code listens in one place; destroy removes them with offAll.
        this.egretView.emitter.on(EgretView.ON_EGRET_JS_BRIDGE, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_BRIDGE, data);
            }
        });
        this.egretView.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_ERROR, data);
            }
        });
        this.egretView.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_STATE, data);
            }
        });
        this.egretView.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_ERROR, data);
            }
        });
        this.egretView.emitter.on(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED, new Emitter.Listener() {
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED);
            }
        });
        this.egretView.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener() {
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_INITIALIZE_FAILED);
            }
        });
        this.egretView.boot(content);
        this.channelEgret = new Channel_egret(this.egretView.nativeAndroid);
        this.channelEgret.setJsReady(false);
        JsWrapper.getInstance().channelMgr.register(this.channelEgret);
    }

    private void initVideo(String filePath, String attachContainer) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // attachContainer is a layer tag as in doInit; without a path or a matching layer nothing
        // plays.
        final ViewGroup tagContainer = this.findViewWithTag(attachContainer);
        if (tagContainer == null) {
            return;
        }

        // The layer turns white while the video plays and goes back to the transparent colour when
        // playback completes or fails.
        tagContainer.setBackgroundColor(this.getResources().getColor(R.color.plugin_modo_white));

        final VideoView videoView = new VideoView(this.getContext());

        // This exact path selects the built-in default video instead of a file path.
        if (filePath.equals("asset://default.mp4")) {
            videoView.setDefaultVideo();
        } else {
            videoView.setVideoPath(FileUtil.resolvePath(Core.getAppContext(), filePath));
        }

        videoView.setPlayCallback(new VideoView.OnPlayCallback() {
            @Override
            public void playComplete() {
                this.onPlayFinish();
            }

            @Override
            public void playError() {
                this.onPlayFinish();
            }

            private void onPlayFinish() {
                tagContainer.setBackgroundColor(RootView.this.getResources().getColor(R.color.plugin_trans_background));
                tagContainer.removeView(videoView);
            }
        });
        // Playback is started before the view is added, and the view fills the layer.
        videoView.start();
        tagContainer.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns null until a loadGame event has built the game view.
     */
    public EgretNativeAndroid getEgretNative() {
        if (this.egretView != null) {
            return this.egretView.nativeAndroid;
        }

        return null;
    }

    /**
     * Runs once, and only this view's own listeners are removed, so subscriptions held by other
     * code on the shared emitter stay.
     */
    private void destroy() {
        if (isDestroy) return;
        isDestroy = true;
        FloatView.detach(this.topContainer);
        FloatView.detachWarning(true);

        if (this.rnContainer != null) {
            this.rnContainer.removeReactView();
        }

        if (this.egretView != null) {
            this.egretView.emitter.offAll();
        }

        // This view's listeners leave the shared emitter, so a view created later handles its
        // events alone.
        for (Map.Entry<Emitter.Listener, String> listener : emitterListeners.entrySet()) {
            emitter.off(listener.getValue(), listener.getKey());
        }
        // Taken off separately because it was added with emitter.on, not through listen.
        emitter.off(Data_rnToNative.EVENT, rnToNativeListener);

        Core.emitter.off(Core.ON_BACK, onBackListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * The instanceof test guards the identity check; a view whose context is not an Activity
     * matches nothing.
     */
    private boolean isCurrentActivity(Activity activity) {
        return this.getContext() instanceof Activity && this.getContext() == activity;
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
     * otherwise.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            ((Activity)this.getContext()).runOnUiThread(runnable);
        }

    }

    /**
     * Back goes to the React layer when it is visible; otherwise, once the game has booted, it is
     * sent to the game as JSON with event "modoOnEvent" and data holding status "1" and event
     * "btnBack". In any other state the press is ignored here.
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data)) {
                if (RootView.this.rnContainer != null && RootView.this.rnContainer.getVisibility() == View.VISIBLE) {
                    RootView.this.rnContainer.onBackPressed();
                } else if (RootView.this.egretView != null && RootView.this.egretView.isBooted) {
                    // Gson is created on the first back press that reaches the game and reused
                    // after that.
                    if (RootView.this.gson == null) {
                        RootView.this.gson = new Gson();
                    }

                    Data_back backData = new Data_back();
                    backData.event = "modoOnEvent";
                    Map<String, String> btnData = new HashMap();
                    btnData.put("status", "1");
                    btnData.put("event", "btnBack");
                    backData.data = btnData;
                    RootView.this.egretView.sendToEgretJs("N2J", RootView.this.gson.toJson(backData));
                }
            }

        }
    };
    /**
     * Pause, resume, new intent and activity result are forwarded to the React container only for
     * this view's activity.
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data)) {
                RootView.this.rnContainer.onPause();
            }

        }
    };
    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data)) {
                RootView.this.rnContainer.onResume();
            }

        }
    };
    /**
     * The activity's own destroy event tears this view down, removing its listeners from both
     * emitters.
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data)) {
                RootView.this.destroy();
            }

        }
    };
    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        public void onEvent(String event, Core.Data_new_intent data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data.activity)) {
                RootView.this.rnContainer.onNewIntent(data.intent);
            }

        }
    };
    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
            if (RootView.this.isCurrentActivity(data.activity)) {
                RootView.this.rnContainer.onActivityResult(data);
            }

        }
    };

    /**
     * Passed to FlowGame.queryPackageConfig through setQueryParams.
     */
    public interface OnInitCallback {
        void finish();
    }

    public interface OnInitWithDataCallback {
        void finish(String path, String data);
    }

    /**
     * Reports how the splash video ended; with no splash, onPlayComplete is called during doInit
     * if a listener is already set.
     */
    public interface OnOPVideoPlayListener {
        void onPlayComplete();

        void onPlayError();
    }

    /**
     * Serialized by Gson in the back handler into the message sent to the game.
     */
    public static class Data_back {
        public String event;
        public Object data;

        public Data_back() {
        }
    }

    /**
     * The payload classes hold the sending activity in a transient field and their event name in a
     * static EVENT; Gson skips both when serializing.
     */
    public static class Data_clearBgImage {
        public transient Activity activity;
        public static String EVENT = "clearBgImage";
        public String attachContainer;

        public Data_clearBgImage(Activity activity, String attachContainer) {
            this.activity = activity;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_setBgImage {
        public transient Activity activity;
        public static String EVENT = "setBgImage";
        public String path;
        public String attachContainer;

        public Data_setBgImage(Activity activity, String path, String attachContainer) {
            this.activity = activity;
            this.path = path;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_playVideo {
        public transient Activity activity;
        public static String EVENT = "playVideo";
        public String path;
        public String attachContainer;

        public Data_playVideo(Activity activity, String path, String attachContainer) {
            this.activity = activity;
            this.path = path;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_stopVideo {
        public transient Activity activity;
        public static String EVENT = "stopVideo";
        public String attachContainer;

        public Data_stopVideo(Activity activity, String attachContainer) {
            this.activity = activity;
            this.attachContainer = attachContainer;
        }
    }

    /**
     * res is the resource shown in the warning by FloatView.initR18Warning.
     */
    public static class Data_showR18Float {
        public transient Activity activity;
        public static String EVENT = "showR18Float";
        public int res;

        public Data_showR18Float(Activity activity, int res) {
            this.activity = activity;
            this.res = res;
        }
    }

    /**
     * The one-argument form sets resId to 0, which asks the handler to pick the best loading image
     * again.
     */
    public static class Data_loadImage {
        public transient Activity activity;
        public static String EVENT = "loadImage";
        public int resId;

        public Data_loadImage(Activity activity) {
            this.resId = 0;
            this.activity = activity;
        }

        public Data_loadImage(Activity activity, int resId) {
            this.activity = activity;
            this.resId = resId;
        }
    }

    /**
     * type "download" maps into the 11..20 range of the loading bar, any other type into 21..30.
     */
    public static class Data_updateBundleProgress {
        public transient Activity activity;
        public static String EVENT = "updateBundleProgress";
        public ProgressInfo progressInfo;

        public Data_updateBundleProgress(Activity activity, ProgressInfo progressInfo) {
            this.activity = activity;
            this.progressInfo = progressInfo;
        }
    }

    /**
     * A progress of 90 or more also removes the warning; repair becomes the fix button's label.
     */
    public static class Data_updateProgressView {
        public transient Activity activity;
        public static String EVENT = "updateProgressView";
        public int progress;
        public String desc;
        public String repair;

        public Data_updateProgressView(Activity activity, int progress, String desc, String repair) {
            this.activity = activity;
            this.progress = progress;
            this.desc = desc;
            this.repair = repair;
        }
    }

    public static class Data_hideLoadingViewProgress {
        public transient Activity activity;
        public static String EVENT = "hideLoadingViewProgress";

        public Data_hideLoadingViewProgress(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showLoadingViewProgress {
        public transient Activity activity;
        public static String EVENT = "showLoadingViewProgress";

        public Data_showLoadingViewProgress(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideLoadingView {
        public transient Activity activity;
        public static String EVENT = "hideLoadingView";

        public Data_hideLoadingView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showLoadingView {
        public transient Activity activity;
        public static String EVENT = "showLoadingView";

        public Data_showLoadingView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showFloatView {
        public transient Activity activity;
        public static String EVENT = "showFloatView";

        public Data_showFloatView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideFloatView {
        public transient Activity activity;
        public static String EVENT = "hideFloatView";

        public Data_hideFloatView(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * The three-argument form leaves onlyRestartNet false; an empty restartClass restarts the
     * current activity class.
     */
    public static class Data_restart {
        public transient Activity activity;
        public static String EVENT = "restart";
        public String restartClass;
        public String gameId;
        public boolean onlyRestartNet;

        public Data_restart(Activity activity, String cls, String gameId) {
            this.activity = activity;
            this.restartClass = cls;
            this.gameId = gameId;
        }

        public Data_restart(Activity activity, String cls, String gameId, boolean onlyRestartNet) {
            this.activity = activity;
            this.restartClass = cls;
            this.gameId = gameId;
            this.onlyRestartNet = onlyRestartNet;
        }
    }

    public static class Data_queryError {
        public transient Activity activity;
        public static String EVENT = "queryError";

        public Data_queryError(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_querySdkMaintenance {
        public transient Activity activity;
        public static String EVENT = "querySdkMaintenance";

        public Data_querySdkMaintenance(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_querySuccess {
        public transient Activity activity;
        public static String EVENT = "querySuccess";
        public String err;
        public String res;

        public Data_querySuccess(Activity ctx, String errMsg, String content) {
            this.activity = ctx;
            this.err = errMsg;
            this.res = content;
        }
    }

    /**
     * Handled only by the RootView whose context is this activity; err and res go to
     * ReactView.addReactView unchanged.
     */
    public static class Data_initReact {
        public transient Activity activity;
        public static String EVENT = "initReact";
        public String err;
        public String res;

        public Data_initReact(Activity activity, String errMsg, String content) {
            this.activity = activity;
            this.err = errMsg;
            this.res = content;
        }
    }

    public static class Data_hideReactView {
        public transient Activity activity;
        public static String EVENT = "hideReactView";

        public Data_hideReactView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showReactView {
        public transient Activity activity;
        public static String EVENT = "showReactView";

        public Data_showReactView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_exitGame {
        public transient Activity activity;
        public static String EVENT = "exitGame";

        public Data_exitGame(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * The log event's payload is the message string from the game, not an instance of this class.
     */
    public static class Data_egretLog {
        public static String EVENT = "egretLog";

        public Data_egretLog() {
        }
    }

    /**
     * Emitted with no payload when the float button is tapped, after the keyboard is hidden.
     */
    public static class Data_clickFloatView {
        public transient Activity activity;
        public static String EVENT = "clickFloatView";

        public Data_clickFloatView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_clickFixButton {
        public transient Activity activity;
        public static String EVENT = "clickFixButton";

        public Data_clickFixButton(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * content is JSON parsed into EgretView.Content before boot.
     */
    public static class Data_loadGame {
        public transient Activity activity;
        public static String EVENT = "loadGame";
        public String content;

        public Data_loadGame(Activity activity, String content) {
            this.activity = activity;
            this.content = content;
        }
    }

    public static class Data_cocosToNative {
        public transient Activity activity;
        public static String EVENT = "cocosToNative";
        public String message;

        public Data_cocosToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }

    /**
     * initEgret emits this event with an EgretView.EventData_ON_EGRET_JS_BRIDGE as payload rather
     * than this class.
     */
    public static class Data_egretToNative {
        public transient Activity activity;
        public static String EVENT = "egretToNative";
        public String message;

        public Data_egretToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }

    /**
     * Only the listener of the most recent loadGame handles this event; an empty message is
     * dropped.
     */
    public static class Data_rnToNative {
        public transient Activity activity;
        public static String EVENT = "rnToNative";
        public String message;

        public Data_rnToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }
}
