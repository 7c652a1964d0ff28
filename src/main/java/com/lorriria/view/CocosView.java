/*
 * Hosts a Cocos game screen inside an Activity and bridges messages between the game channel and a
 * React Native layer. It stacks a loading view, a React container and a top container for the
 * floating button, and sets its own Z order above the game SurfaceView. Messages the game sends on
 * "J2N" are forwarded to RootView.emitter, and buffered until the React side reports loadGame.
 * Messages on "BASE.J2N" are dispatched by event name to getEntryInfo or setProgress, which answer
 * on "BASE.N2J". RootView and Core listeners are added in the constructor and removed in
 * onDetachedFromWindow.
 */
package com.lorriria.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.imuxuan.floatingview.EnFloatingView;
import com.imuxuan.floatingview.FloatingMagnetView;
import com.imuxuan.floatingview.FloatingView;
import com.lorriria.core.Core;
import com.lorriria.core.EasyEmitter;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.event.Events;
import com.lorriria.nt.ability.plugin.game.FlowBundle;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.InitConfigExt;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.nt.ability.plugin.game.ProgressBean;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;
import com.lorriria.nt.ability.plugin.game.RecordTimes;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FrameLayout whose three children and the external game view are ordered by Z, and whose
 * listeners tie the Cocos channel, the React container and the shared emitters together.
 */
public class CocosView extends FrameLayout {

    /**
     * Created lazily by whichever method first needs to parse or serialize JSON.
     */
    private Gson gson;
    /**
     * Chooses the entry-config source in handleEntryConfig: stored debug settings when true, the
     * queried package otherwise.
     */
    private boolean debug;
    /**
     * Set by the loadGame event and cleared by destroy; while false, each J2N message is also
     * buffered for replay.
     */
    private boolean isRnReady;
    /**
     * Sent as the "appVersionCode" string in appInfo.
     */
    private int buildCode;
    /**
     * Saved by setQueryParams and added to appInfo as "language" when non-empty.
     */
    private String userLanguage;
    private Channel_cocos channelCocos;
    /**
     * Makes destroy run once; the initReact handler clears it so the next destroy works again.
     */
    private volatile boolean isDestroy;
    private Handler handler;
    /**
     * Progress captions indexed 0 to 4: 0 for bundle download, 1 for the other bundle stage, and 2
     * to 4 for the game phases in setProgress; initReact also uses index 3.
     */
    private String[] tips;
    /**
     * The pending getEntryInfo request; a later successful query fills its data and sends it back
     * as a response.
     */
    private Body bodyGetEntryInfo;

    private FrameLayout topContainer;
    private ReactView rnContainer;
    private LoadingView loadView;
    /**
     * Game-loading share of the bar, 0 to 18 when counts stay within their totals, written by
     * setProgress.
     */
    private volatile int prgGame;
    /**
     * Bundle share of the bar: 0 to 9 for download, 10 to 19 for the other stage, 20 once the
     * React view is re-added.
     */
    private volatile int prgBundle;
    /**
     * Caption shown with the combined progress in setRealProgress.
     */
    private volatile String prgTip = "";

    // Filled by the channel listener on the UI thread and emptied by the replay task on a pool
    // thread.
    private List<String> beforeRnReadyCmd = new CopyOnWriteArrayList<>();
    /**
     * Each listener this view added to RootView.emitter, with its event, taken off when the view
     * is detached.
     */
    private final Map<Emitter.Listener, String> emitterListeners = new HashMap<>();

    /**
     * The context must be an Activity, because runOnUiThread and isCurrentActivity rely on
     * getContext() being one.
     */
    public CocosView(Activity context, SurfaceView gameView, ProgressBar progressBar, ViewGroup.LayoutParams lp, Bundle cocosBundle, Channel_cocos channelCocos, int buildCode, String[] tips) {
        super(context);
        this.onInit(context, gameView, progressBar, lp, cocosBundle, channelCocos, buildCode, tips);
    }


    /**
     * Builds the layers, attaches the floating button and its click action, then registers every
     * listener; a splash video plays if the bundle asks for one.
     */
    private void onInit(Activity context, SurfaceView gameView, ProgressBar progressBar, ViewGroup.LayoutParams lp, Bundle cocosBundle, Channel_cocos channelCocos, int buildCode, String[] tips) {
        this.channelCocos = channelCocos;
        this.buildCode = buildCode;
        this.tips = tips;
        this.handler = new Handler(context.getMainLooper());

        // The game view gets a background colour and a Z value here but is not added to this
        // layout.
        gameView.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
        //1.所有视图铺满父容器
        FrameLayout.LayoutParams matchLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        //2.顶层容器，用于放置浮点
        topContainer = new FrameLayout(getContext());
        //3.加载RN的View
        rnContainer = new ReactView(context, cocosBundle);
        //4.loading
        loadView = new LoadingView(getContext(), v -> Log.e("onClickListenerXXX", "Data_clickFixButton.EVENT"));
        // The loading view takes its background from LoadImage and adopts the caller's ProgressBar
        // with its layout params.
        loadView.setLoadingBg(LoadImage.getBestLoadImage(context));
        loadView.changeProgressBar(progressBar, lp);
        loadView.changeFont(8, true);


        // Adding children in this order also stacks them when setZ is not available: loading at
        // the bottom, the React view above it, and the floating-button container on top.
        addView(loadView, matchLp);
        addView(rnContainer, matchLp);
        addView(topContainer, matchLp);

        topContainer.setTag("top");
        rnContainer.setTag("rn");
        loadView.setTag("loading");


        // On API 21 and later Z decides the stacking: top container 90000, React 40000, loading
        // 30000, game view 20000, so the floating button stays above everything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topContainer.setZ(90000);
            rnContainer.setZ(40000);
            loadView.setZ(30000);
            gameView.setZ(20000);
        }


        //设置浮点并添加监听
        FloatView.detach(topContainer);
        // Detaching first keeps the button hidden until a showFloatView event attaches it to
        // topContainer.
        FloatView.initFloatView(() -> {
            // Hides the soft keyboard before notifying listeners, but only when the activity is
            // alive and some view holds focus.
            if (!context.isFinishing() && context.getCurrentFocus() != null) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                }
            }
            // The click itself is handled by whoever listens for Data_clickFloatView on
            // RootView.emitter.
            RootView.emitter.emit(RootView.Data_clickFloatView.EVENT);
        });
        // Places the floating button at the right edge and sets the library's edge margin to zero.
        changeFloatViewPosition(context);

        // Registration happens once per view; each RootView listener is recorded so
        // onDetachedFromWindow can remove it.
        registerEmitter(context, channelCocos);
        //是否播放启动视频
        if (cocosBundle.getBoolean("showSplash")) {
            // Both callbacks are empty, so nothing here waits for the splash to finish or fail.
            DkVideoView.show(context, 2, false, true, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {

                }

                @Override
                public void playError() {

                }
            });
        }
    }


    /**
     * Passes the update to the React container when it exists.
     */
    public void updateEquipment() {
        if (rnContainer != null) {
            rnContainer.updateEquipment();
        }
    }


    private void changeFloatViewPosition(Activity context) {
        refreshFloatPos(context);
        // Set after positioning; FloatingMagnetView.MARGIN_EDGE is a static, so the zero applies
        // to every magnet view.
        FloatingMagnetView.MARGIN_EDGE = 0;
    }

    //开启调试模式
    public void setDebug() {
        // Debug mode cannot be switched off again on this instance.
        debug = true;
    }

    /**
     * The map is keyed by listener, so adding one listener object twice keeps only its latest
     * event for removal.
     */
    private void listen(String event, Emitter.Listener listener) {
        emitterListeners.put(listener, event);
        RootView.emitter.on(event, listener);
    }

    /**
     * Channel listeners handle game-to-native traffic, RootView listeners handle React and UI
     * commands, and Core listeners follow the Activity lifecycle.
     */
    private void registerEmitter(Activity context, Channel_cocos channelCocos) {

        //监听cocos环境sdk发送到具体游戏的数据
        channelCocos.register("J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String msg) {
                // Each game message is forwarded at once below even before React is ready; the
                // buffered copy is emitted a second time when loadGame arrives.
                Log.e("cocos normal J2N:::", msg);

                if (!isRnReady) {
                    beforeRnReadyCmd.add(msg);
                }

                //检测到游戏命令.doJsReady
                if (!TextUtils.isEmpty(msg) && msg.contains("\"event\":\"doJsReady\"")) {
                    // A plain substring test on the raw JSON, so the key and value must appear
                    // with exactly this spacing to mark the game's JS ready.
                    channelCocos.setJsReady(true);
                }
                RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, msg);
            }
        });
        channelCocos.register("BASE.J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String msg) {
                // Base-channel requests are routed by their event name through reflection in
                // runningEvents.
                runningEvents(msg);
            }
        });


        //监听rn环境将消息发送到bridge=>cocos 关键函数
        listen(RootView.Data_rnToNative.EVENT, new Emitter.Listener<RootView.Data_rnToNative>() {
            // Messages go to the game on the UI thread; empty ones are logged and dropped instead
            // of being sent.
            @Override
            public void onEvent(String event, RootView.Data_rnToNative data, Emitter emitter) {
                runOnUiThread(() -> {
                    //关键函数必加判空保护
                    if (!TextUtils.isEmpty(data.message)) {
                        Log.e("cocos normal N2J:::", data.message);
                        //用于 唤醒游戏核心的接口
                        channelCocos.onSend(data.message, new Channel.ExtInfo("N2J"));
                    } else {
                        Log.e("cocos normal N2J:::xxxx", "empty error");
                    }

                });
            }
        });

        //监听rn环境，控制浮点的显示与隐藏
        listen(RootView.Data_showFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                // Attach and detach run on the UI thread because they change topContainer's
                // children.
                runOnUiThread(() -> FloatView.attach(topContainer));
            }
        });
        listen(RootView.Data_hideFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                runOnUiThread(() -> FloatView.detach(topContainer));
            }
        });


        //监听初始化RN组件
        listen(RootView.Data_initReact.EVENT, new Emitter.Listener<RootView.Data_initReact>() {
            // Reloads the React layer only when the event targets this view's Activity.
            @Override
            public void onEvent(String event, RootView.Data_initReact data, Emitter emitter) {
                runOnUiThread(() -> {
                    //重新进入游戏，调用该方法
                    if (rnContainer != null && isCurrentActivity(data.activity)) {
                        // The reload runs 100 ms later; it sets the bundle share to 20, re-arms
                        // destroy, and replaces the React view with one built from the event's err
                        // and res.
                        new Handler(getContext().getMainLooper()).postDelayed(() -> {
                            //此处延迟100毫秒
                            prgBundle = 20;
                            prgTip = tips[3];
                            setRealProgress();
                            isDestroy = false;
                            rnContainer.removeReactView();
                            rnContainer.resetErrAndRes();
                            //加载指定判读游戏bundle分包
                            rnContainer.addReactView(data.err, data.res);

                        }, 100);

                    }
                });
            }
        });

        //监听rn就绪，发送缓存的指令
        listen(RootView.Data_loadGame.EVENT, new Emitter.Listener<RootView.Data_loadGame>() {
            @Override
            public void onEvent(String event, RootView.Data_loadGame data, Emitter emitter) {
                // Flips the flag before replay starts, so messages arriving from now on are not
                // buffered again.
                isRnReady = true;
                // Records agreement in shared preferences under "key_agree".
                SPUtil.getInstance(data.activity).putBoolean("key_agree", true);

                // Replay runs on the shared pool so the 100 ms gaps do not block the caller's
                // thread.
                cachedThreadPool.execute(() -> {
                    //发送rn加载完成的消息缓存指令
                    if (beforeRnReadyCmd != null && beforeRnReadyCmd.size() > 0) {
                        // Drains the buffer oldest first: the head is emitted, then removed, then
                        // the loop waits 100 ms. Three buffered messages take about 300 ms.
                        for (; beforeRnReadyCmd.size() > 0; ) {
                            RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, beforeRnReadyCmd.get(0));
                            beforeRnReadyCmd.remove(0);
                            try {
                                Thread.sleep(100);
                            } catch (Exception err) {
                                throw new RuntimeException(err);
                            }
                        }
                    }
                });
            }
        });


        // Runs on the emitting thread. Only answers when a getEntryInfo request is pending, err is
        // empty and res has content.
        listen(RootView.Data_querySuccess.EVENT, new Emitter.Listener<RootView.Data_querySuccess>() {
            @Override
            public void onEvent(String event, RootView.Data_querySuccess data, Emitter emitter) {
                if (bodyGetEntryInfo != null) {
                    if (TextUtils.isEmpty(data.err)) {
                        if (!TextUtils.isEmpty(data.res)) {
                            handleEntryConfig(data);
                        }
                    }
                }
            }
        });


        //rn加载图包bundle进度完成，进行对应的进度条的提示
        listen(RootView.Data_updateBundleProgress.EVENT, new Emitter.Listener<RootView.Data_updateBundleProgress>() {
            @Override
            public void onEvent(String event, RootView.Data_updateBundleProgress data, Emitter emitter) {
                // Progress updates are skipped once the target Activity is finishing, and any
                // exception or error is printed rather than thrown.
                runOnUiThread(() -> {
                    try {
                        if (loadView != null) {
                            if (data.activity != null) {
                                if (data.activity.isFinishing()) {
                                    return;
                                }
                                if ("download".equals(data.progressInfo.type)) {
                                    if (data.progressInfo.complete) {
                                        prgBundle = 9;
                                    } else {
                                        // Download progress is scaled into 0..8, and 9 is kept for
                                        // completion. Example: cur 50 of max 100 gives (int) (0.5
                                        // * 8) = 4. A max of 0 or less (size unknown) gives 0.
                                        prgBundle = data.progressInfo.max > 0 ? (int) ((data.progressInfo.cur * 1.0F / data.progressInfo.max) * 8.0F) : 0;
                                    }
                                    prgTip = tips[0];
                                } else {
                                    // The non-download stage maps into 10 to 18, with 19 for
                                    // completion. Example: cur 3 of max 4 gives 10 + (int) (0.75 *
                                    // 8) = 16.
                                    if (data.progressInfo.complete) {
                                        prgBundle = 19;
                                    } else {
                                        prgBundle = 10 + (int) ((data.progressInfo.cur * 1.0F / data.progressInfo.max) * 8.0F);
                                    }
                                    prgTip = tips[1];
                                }
                                // The bundle share is combined with the game share and redrawn.
                                setRealProgress();
                            }
                        }
                    } catch (Exception | Error err) {
                        err.printStackTrace();
                    }
                });
            }
        });

        //监听加载视图的进度和文案
        listen(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<RootView.Data_updateProgressView>() {
            // Sets the loading view's progress, tip and repair label directly from the event,
            // bypassing the prgGame and prgBundle sum.
            @Override
            public void onEvent(String event, RootView.Data_updateProgressView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        if (data.activity != null) {
                            if (data.activity.isFinishing()) {
                                return;
                            }
                            loadView.setProgressAndTip(data.progress, data.desc);
                            loadView.setBtnFixLabel(data.repair);
                        }
                    }
                });
            }
        });

        //显示加载视图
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

        //隐藏加载视图
        listen(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<RootView.Data_hideLoadingView>() {
            @Override
            public void onEvent(String event, RootView.Data_hideLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(INVISIBLE);
                        // The loading view is made invisible and reset, so the next time it is
                        // shown it starts clean.
                        loadView.reset();
                    }
                });
            }
        });

        //显示rn根视图
        listen(RootView.Data_showReactView.EVENT, new Emitter.Listener() {
            // The null check runs on the emitting thread; only the visibility change is posted to
            // the UI thread.
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                if (rnContainer != null) {
                    runOnUiThread(() -> {
                        rnContainer.setVisibility(VISIBLE);
                    });
                }
            }
        });

        //隐藏rn根视图
        listen(RootView.Data_hideReactView.EVENT, new Emitter.Listener() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                if (rnContainer != null) {
                    runOnUiThread(() -> {
                        rnContainer.setVisibility(INVISIBLE);
                    });
                }
            }
        });

        //监听重启游戏
        listen(RootView.Data_restart.EVENT, new Emitter.Listener<RootView.Data_restart>() {
            @Override
            public void onEvent(String event, RootView.Data_restart data, Emitter emitter) {
                // The current game session is torn down first; then the game either reloads
                // through Core or is told to log out.
                runOnUiThread(() -> {
                    destroy();
                    if (data.onlyRestartNet) {
                        //仅重新加载游戏
                        Core.emitter.emit(Core.RELOAD_GAME);
                    } else {
                        //通知游戏重新登录
                        logout();
                    }
                });
            }
        });

        //监听退出游戏
        listen(RootView.Data_exitGame.EVENT, new Emitter.Listener<RootView.Data_exitGame>() {
            @Override
            public void onEvent(String event, RootView.Data_exitGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    // Finishes the Activity in the event and then terminates the whole process.
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });


        //显示加载视图进度
        listen(RootView.Data_showLoadingViewProgress.EVENT, new Emitter.Listener<RootView.Data_showLoadingViewProgress>() {
            // Shows or hides only the progress part of the loading view; the view's own visibility
            // is unchanged.
            @Override
            public void onEvent(String event, RootView.Data_showLoadingViewProgress data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.showProgress();
                    }
                });
            }
        });

        //隐藏加载视图进度
        listen(RootView.Data_hideLoadingViewProgress.EVENT, new Emitter.Listener<RootView.Data_hideLoadingViewProgress>() {
            @Override
            public void onEvent(String event, RootView.Data_hideLoadingViewProgress data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.hideProgress();
                    }
                });
            }
        });

        // The Core emitter serves every Activity, so each lifecycle listener checks
        // isCurrentActivity before acting.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);

    }

    /**
     * Fills bodyGetEntryInfo.data from one of three sources, then sends the same body back on
     * "BASE.N2J" with type "response".
     */
    private void handleEntryConfig(RootView.Data_querySuccess data) {
        if (gson == null) {
            gson = new Gson();
        }
        // In debug mode "cocos_game_type" picks the source: 1 uses stored scan settings, 2 uses
        // the server reply plus cache flags. Any other value leaves data as received.
        if (debug) {
            int entryType = SPUtil.getInstance(data.activity).getInt("cocos_game_type", 0);
            boolean clearCache = SPUtil.getInstance(data.activity).getBoolean("cocos_game_clearCache");
            boolean clearCacheData = SPUtil.getInstance(data.activity).getBoolean("cocos_game_clearCacheData");

            if (entryType == 1) {
                handleScan(data, clearCache, clearCacheData);
            }
            if (entryType == 2) {
                handleServer(data, clearCache, clearCacheData);
            }
        } else {
            handleRelease(data);
        }

        // The request body object is reused for the response, so its event and other fields go
        // back unchanged.
        bodyGetEntryInfo.type = "response";
        channelCocos.onSend(JsonUtil.stringify(bodyGetEntryInfo), new Channel.ExtInfo("BASE.N2J"));
    }

    //打包模式走的逻辑
    private void handleRelease(RootView.Data_querySuccess data) {
        // When the reply has no data or no entryConfig, the game receives an empty CDN list and an
        // empty path.
        QueryPackageBean queryPackageBean = gson.fromJson(data.res, QueryPackageBean.class);
        if (queryPackageBean.getData() == null || queryPackageBean.getData().getEntryConfig() == null) {
            InitConfig initConfig = new InitConfig();
            initConfig.cdnList = new String[]{};
            initConfig.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(initConfig);
        } else {
            // Gson parses an untyped JSON object into a LinkedTreeMap, and only then can appInfo
            // be merged in; any other shape is sent without appInfo.
            if (queryPackageBean.getData().getEntryConfig() instanceof LinkedTreeMap) {
                LinkedTreeMap entryConfig = (LinkedTreeMap) queryPackageBean.getData().getEntryConfig();
                //补充appInfo
                entryConfig.put("appInfo", getAppInfo(data.activity, data.res, queryPackageBean));
                bodyGetEntryInfo.data = JsonUtil.toJson(entryConfig);
            } else {
                bodyGetEntryInfo.data = JsonUtil.toJson(queryPackageBean.getData().getEntryConfig());
            }
        }
    }

    /**
     * Same as handleRelease, plus clearCache and clearCacheData sent as 1 or 0.
     */
    private void handleServer(RootView.Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        QueryPackageBean queryPackageBean = gson.fromJson(data.res, QueryPackageBean.class);
        if (queryPackageBean.getData() == null || queryPackageBean.getData().getEntryConfig() == null) {
            InitConfig initConfig = new InitConfig();
            initConfig.cdnList = new String[]{};
            initConfig.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(initConfig);
        } else {
            if (queryPackageBean.getData().getEntryConfig() instanceof LinkedTreeMap) {
                LinkedTreeMap entryConfig = (LinkedTreeMap) queryPackageBean.getData().getEntryConfig();
                entryConfig.put("clearCache", clearCache ? 1 : 0);
                entryConfig.put("clearCacheData", clearCacheData ? 1 : 0);
                entryConfig.put("appInfo", getAppInfo(data.activity, data.res, queryPackageBean));
                bodyGetEntryInfo.data = JsonUtil.toJson(entryConfig);
            } else {
                bodyGetEntryInfo.data = JsonUtil.toJson(queryPackageBean.getData().getEntryConfig());
            }
        }
    }

    /**
     * Builds the config only from stored preferences, ignoring the reply's entryConfig; the reply
     * is still parsed for env in getAppInfo.
     */
    private void handleScan(RootView.Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        String urls = SPUtil.getInstance(data.activity).getString("cocos_game_cdnlist");
        String path = SPUtil.getInstance(data.activity).getString("cocos_game_path");
        InitConfigExt initConfigExt = new InitConfigExt();
        // The stored list is split on commas: "a.com,b.com" becomes two CDN entries, and an empty
        // string gives one empty entry.
        initConfigExt.cdnList = urls.split(",");
        initConfigExt.path = path;
        initConfigExt.clearCache = clearCache ? 1 : 0;
        initConfigExt.clearCacheData = clearCacheData ? 1 : 0;
        // A round-trip through JSON turns the typed object into a map so appInfo can be added next
        // to its fields.
        LinkedTreeMap entryConfig = gson.fromJson(gson.toJson(initConfigExt), LinkedTreeMap.class);
        entryConfig.put("appInfo", getAppInfo(data.activity, data.res, null));
        bodyGetEntryInfo.data = JsonUtil.toJson(entryConfig);
    }


    /**
     * Collects app, device, locale and timing values the game receives as appInfo; when no parsed
     * bean is passed, res is parsed here.
     */
    private LinkedTreeMap<String, Object> getAppInfo(Activity activity, String res, QueryPackageBean queryPackageBean) {
        LinkedTreeMap<String, Object> appInfo = new LinkedTreeMap<>();
        appInfo.put("packageName", activity.getPackageName());
        // channelPackName is present only when a callback has been registered with PluginMgr.
        if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
            String packageName = PluginMgr.getInstance().onChannelPackNameCallback.result();
            appInfo.put("channelPackName", packageName);
        }
        appInfo.put("packageVersion", DeviceUtil.getAppVersionName(activity));
        appInfo.put("deviceName", DeviceUtil.getPhoneBrandModel());
        // memoryState and ram are filled from the same call.
        appInfo.put("memoryState", DeviceUtil.getDeviceRam(activity));
        appInfo.put("networkType", DeviceUtil.getDeviceNetworkType(activity));
        appInfo.put("systemLang", DeviceUtil.getSysLanguage(activity));
        appInfo.put("systemVersion", DeviceUtil.getBuildVersion());
        appInfo.put("systemVersionNumber", Build.VERSION.SDK_INT);
        appInfo.put("name", DeviceUtil.getAppName(activity));
        appInfo.put("cpuType", DeviceUtil.getDeviceCpu());
        appInfo.put("screenHeight", DeviceUtil.deviceHeight(activity));
        appInfo.put("screenWidth", DeviceUtil.deviceWidth(activity));
        appInfo.put("sysNavBarHeight", DeviceUtil.getNavigationBarHeight(activity));
        appInfo.put("haveSysNavBar", DeviceUtil.isHaveNavigationBar(activity));
        // Unlike the channel-pack callback, the device callback is not null-checked before use.
        appInfo.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
        appInfo.put("countryCode", PhoneUtil.getCountryCode(activity));
        appInfo.put("isSimulator", PhoneUtil.isSimulator(activity));

        // 更多设备信息：SIM卡国码、网络国码、型号、品牌、操作系统、系统版本、系统运行内存、App版本号、App版本构建值
        appInfo.put("simCountryCode", PhoneUtil.getSimCountryIso(activity));
        appInfo.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(activity));
        appInfo.put("equipmentModel", Build.MODEL);
        appInfo.put("equipmentBrand", Build.BRAND);
        appInfo.put("os", "android");
        appInfo.put("osVersion", Build.VERSION.RELEASE);
        appInfo.put("ram", DeviceUtil.getDeviceRam(activity));
        appInfo.put("appVersionNum", getVersionNum(activity));
        // Concatenating with an empty string sends the build code as text, for example 123 becomes
        // "123".
        appInfo.put("appVersionCode", buildCode + "");
        //语言配置
        if (!TextUtils.isEmpty(userLanguage)) {
            // Only setQueryParams sets userLanguage; setQueryParamsWithData leaves it alone.
            appInfo.put("language", userLanguage);
        }
        if (queryPackageBean == null) {
            queryPackageBean = gson.fromJson(res, QueryPackageBean.class);
        }
        // env is added only when the reply carries a game config with a non-empty env.
        if (queryPackageBean.getData() != null && queryPackageBean.getData().getGameConfig() != null && !TextUtils.isEmpty(queryPackageBean.getData().getGameConfig().env)) {
            appInfo.put("env", queryPackageBean.getData().getGameConfig().env);
        }
        // Start-up timestamps come from RecordTimes as they are when this runs.
        appInfo.put("bootMs", RecordTimes.bootMs);
        appInfo.put("startMs", RecordTimes.startMs);
        appInfo.put("endMs", RecordTimes.endMs);

        return appInfo;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored version is not a plain integer,
     * for example "1.2".
     */
    public static int getVersionNum(Context context) {
        String versionNum = FlowBundle.getVersionNum(context);
        return Integer.parseInt(versionNum);
    }


    /**
     * Ignored when the Activity is null or finishing; otherwise the language is saved for appInfo
     * before the query starts.
     */
    public void setQueryParams(Activity activity, String appId, String language, final RootView.OnInitCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        userLanguage = language;
        FlowGame.queryPackageConfig(activity, appId, language, callback);
    }


    /**
     * Ignored when the Activity is null or finishing; the language is passed to the query but not
     * saved for appInfo.
     */
    public void setQueryParamsWithData(Activity activity, String appId, String language, final RootView.OnInitWithDataCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FlowGame.queryPackageConfigWithData(activity, appId, language, callback);
    }


    /**
     * A visible React view gets the back press first; otherwise the game is told through
     * onBackPress.
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (isCurrentActivity(activity)) {
                if (rnContainer != null && rnContainer.getVisibility() == VISIBLE) {
                    rnContainer.onBackPressed();
                } else {
                    onBackPress();
                }
            }
        }
    };

    /**
     * Pause, resume, new-intent and activity-result events go straight to the React container for
     * this Activity.
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (isCurrentActivity(activity)) {
                rnContainer.onPause();
            }
        }
    };

    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (isCurrentActivity(activity)) {
                rnContainer.onResume();
            }
        }
    };

    /**
     * Destroying the Activity runs destroy, but listener removal still waits for
     * onDetachedFromWindow.
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity activity, Emitter emitter) {
            if (isCurrentActivity(activity)) {
                destroy();
            }
        }
    };

    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        @Override
        public void onEvent(String event, Core.Data_new_intent data, Emitter emitter) {
            if (isCurrentActivity(data.activity)) {
                rnContainer.onNewIntent(data.intent);
            }
        }
    };

    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
            if (isCurrentActivity(data.activity)) {
                rnContainer.onActivityResult(data);
            }
        }
    };

    /**
     * Runs at most once until initReact clears isDestroy: it hides the floating button and removes
     * the React view.
     */
    private void destroy() {
        if (!isDestroy) {
            isDestroy = true;
            FloatView.detach(topContainer);
            if (rnContainer != null) {
                rnContainer.removeReactView();
            }
            //重置准备标志位
            isRnReady = false;
            // Clearing the ready flag makes game messages buffer again until the next loadGame.
            Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
        }
    }

    /**
     * One pool shared by every CocosView instance; it is never shut down here.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("nativexxx", "onDetachedFromWindow");
        // The RootView.emitter and Core listeners are removed here. The channel listeners added in
        // registerEmitter go when the channel is destroyed, as a replacing channel is registered.
        for (Map.Entry<Emitter.Listener, String> listener : emitterListeners.entrySet()) {
            RootView.emitter.off(listener.getValue(), listener.getKey());
        }
        Core.emitter.off(Core.ON_BACK, onBackListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);

    }

    /**
     * Saves the request, then asks Core to reload the game; the answer goes out later from the
     * query-success listener.
     */
    private void getEntryInfo(Body body) {
        Log.e("nativexxx getEntryInfo", JsonUtil.stringify(body));
        bodyGetEntryInfo = body;
        Core.emitter.emit(Core.RELOAD_GAME);
    }


    private void setProgress(Body body) {
        try {
            Log.e("nativexxx setProgress", JsonUtil.stringify(body));
            if (gson == null) {
                gson = new Gson();
            }
            // body.data is parsed again from its string form, since its type is decided by Body's
            // Gson mapping.
            ProgressBean progressBean = gson.fromJson(body.data.toString(), ProgressBean.class);
            //获取当前的阶段，每个阶段占6
            int phaseIndex = "getIndexInfo".equals(progressBean.phase) ? 2 : ("fetchRes".equals(progressBean.phase) ? 3 : 4);

            // Each phase adds up to 6 on top of the phases before it. Example: fetchRes with 5 of
            // 10 gives 0.5 * 6 + (3 - 2) * 6 = 9. A finished final phase gives 18.
            prgGame = (int) (progressBean.curCount * 1.0F / progressBean.totalCount * 6.0F + (phaseIndex - 2) * 6);
            // The phase index doubles as the caption index, so phases use tips 2, 3 and 4.
            prgTip = tips[phaseIndex];
            setRealProgress();

            // Acknowledges with status 1 in the same body; if parsing fails above, nothing is sent
            // back.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", 1);
            body.data = jsonObject;
            body.type = "response";
            channelCocos.onSend(JsonUtil.stringify(body), new Channel.ExtInfo("BASE.N2J"));

        } catch (Exception | Error err) {
            // Exceptions and errors are printed, so a bad progress message does not stop the
            // channel.
            err.printStackTrace();
        }
    }


    /**
     * The bar shows game share plus bundle share plus a base of 11. With bundle 20 and game 9, the
     * bar shows 40; with both at zero it shows 11.
     */
    private void setRealProgress() {
        if (loadView != null) {
            loadView.setProgressAndTip(prgGame + prgBundle + 11, prgTip);
        }
    }

    //监听返回键
    private void onBackPress() {
        // Tells local listeners through Events.emitter, then sends the game a "modoOnEvent"
        // message whose data map has event "btnBack".
        if (channelCocos != null) {
            Events.emitter.emit("btnBack");
            if (gson == null) {
                gson = new Gson();
            }
            RootView.Data_back dataBack = new RootView.Data_back();
            dataBack.event = "modoOnEvent";
            Map<String, String> map = new HashMap<>();
            map.put("event", "btnBack");
            dataBack.data = map;
            // Goes on the same "N2J" channel used for React-to-game messages.
            channelCocos.onSend(gson.toJson(dataBack), new Channel.ExtInfo("N2J"));
        }
    }


    //监听重登（注销）
    private void logout() {
        // Same message as onBackPress with "logout" as the inner event, sent only when a channel
        // exists.
        if (channelCocos != null) {
            Events.emitter.emit("logout");
            if (gson == null) {
                gson = new Gson();
            }
            RootView.Data_back dataBack = new RootView.Data_back();
            dataBack.event = "modoOnEvent";
            Map<String, String> map = new HashMap<>();
            map.put("event", "logout");
            dataBack.data = map;
            channelCocos.onSend(gson.toJson(dataBack), new Channel.ExtInfo("N2J"));
        }
    }

    /**
     * Puts the button's left margin 40 dp in from the right edge of the full screen width. If
     * dip2px gives 120 for 40 on a 1080-pixel screen, the margin is 960.
     */
    private int refreshFloatPos(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        int margin = dm.widthPixels - PhoneUtil.dip2px(activity, 40);
        // FloatingView.get() is expected to have a view with FrameLayout params; the cast fails
        // otherwise.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) FloatingView.get().getView().getLayoutParams();
        lp.leftMargin = margin;
        FloatingView.get().getView().setLayoutParams(lp);

        FloatingView.get().getView().setOnTouchListener((v, motionEvent) ->
        {
            // Each touch-down schedules a width refresh, so the drag starts with the width
            // computed here.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                refreshFloatWidth(activity);
            }
            //处理完成后不消费事件
            return false;
        });

        // The returned margin is not used by changeFloatViewPosition.
        return margin;

    }

    /**
     * After 100 ms writes the same margin into the magnet view's "mScreenWidth", found on the
     * superclass of its class by reflection. A missing field is printed, not thrown.
     */
    private void refreshFloatWidth(Activity activity) {
        new Handler(activity.getMainLooper()).postDelayed(() -> {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

                int margin = dm.widthPixels - PhoneUtil.dip2px(activity, 40);
                EnFloatingView enFloatingView = FloatingView.get().getView();
                Field field = enFloatingView.getClass().getSuperclass().getDeclaredField("mScreenWidth");
                field.setAccessible(true);
                field.set(enFloatingView, margin);


            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }, 100);
    }

    //使浮点总是在右侧
    private void refreshFloatObserver(int margin) {
        View view = FloatingView.get().getView();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Watches each frame of the floating button and slides it back to the right when it sits
        // at the left edge below the top.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private volatile long time;

            @Override
            public boolean onPreDraw() {
                float x = view.getX();
                float y = view.getY();
                // The timestamp throttles the trigger to once per second, so a pending slide does
                // not start again on each redraw.
                if (x <= 0 && y > 0 && System.currentTimeMillis() - time > 1000) {

                    if (handler != null) {

                        // Waits 400 ms, then animates x from 0 to margin over 300 ms.
                        handler.postDelayed(() -> {
                            ObjectAnimator objectAnimator =
                                    ObjectAnimator.ofFloat(view, "x", 0, margin);
                            objectAnimator.setDuration(300);
                            objectAnimator.start();
                        }, 400);

                        time = System.currentTimeMillis();

                    }
                }
                // Returning true lets the frame draw as usual.
                return true;
            }
        });
    }


    /**
     * Parse or lookup failures, such as an unknown event name, are printed and the message is
     * dropped.
     */
    private void runningEvents(String msg) {
        try {
            if (gson == null) {
                gson = new Gson();
            }
            Body body = gson.fromJson(msg, Body.class);
            if (!TextUtils.isEmpty(body.event)) {
                //按event名反射调用本类同名方法，如getEntryInfo、setProgress
                Method method = this.getClass().getDeclaredMethod(body.event, Body.class);
                // Only methods declared on the runtime class with exactly one Body parameter
                // match; getEntryInfo and setProgress are the ones here.
                method.invoke(this, body);
            }
        } catch (Exception | Error err) {
            err.printStackTrace();
        }
    }

    /**
     * A null runnable is ignored; the cast relies on the view having been built with an Activity.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            ((Activity) getContext()).runOnUiThread(runnable);
        }
    }


    /**
     * Compares by identity, so only the exact Activity that owns this view passes.
     */
    private boolean isCurrentActivity(Activity activity) {
        if (getContext() instanceof Activity) {
            return getContext() == activity;
        }
        return false;
    }
}
