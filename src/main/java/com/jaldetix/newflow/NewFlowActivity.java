/*
 * Hosts the React Native game screen. On API 31 and above a splash shows first; then the user
 * language is read from the storage plugin, with React Native AsyncStorage as the fallback. A
 * RootView is built with launch arguments from getBundle, and the RN channel is registered once
 * query params are applied. Lifecycle, back key, new intent, focus, activity result and permission
 * events go to Core or its emitter. A debug path, off while DEBUG_GAME is false, offers a URL form
 * and a QR scan through ScanActivity, whose result fills the form and restarts initContent.
 */
package com.jaldetix.newflow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.JsonObject;
import com.jaldetix.BuildConfig;
import com.jaldetix.MainApplication;
import com.jaldetix.R;
import com.jaldetix.interfaces.OnLanguageGetListener;
import com.jaldetix.util.PickerEngineUtil;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.nt.ability.plugin.game.EquipmentInfoBean;
import com.lorriria.nt.ability.plugin.storage.Plugin_storage;
import com.lorriria.util.Android5497ViewUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.LoadingView;
import com.lorriria.view.RootView;
import com.reactnativecommunity.asyncstorage.AsyncStorageModule;
import com.safedk.android.utils.Logger;

public class NewFlowActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private static final String TAG = "NewFlowActivity";
    /**
     * Holds the listener from the latest requestPermissions call only; a newer request replaces
     * it, and it is cleared after one result.
     */
    private PermissionListener mReactPermissionListener;

    private EditText etAddress;
    private Button btnOpen;
    private RootView rootView;
    private CountDownTimer splashTimer;
    /**
     * A compile-time false, so initContent takes the setQueryParams branch and getBundle never
     * sends the typed URL.
     */
    private static final boolean DEBUG_GAME = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Touches the decor view before super.onCreate; any failure, Errors included, is only
        // printed.
        getDefaultWindowView();
        // Passing null instead of the saved state means nothing is restored after the activity is
        // recreated, so startup always runs from scratch.
        super.onCreate(null);
        // On API 31 and above, a splash layout stays up for 2000 ms before initContent runs.
        // onTick is empty. onDestroy cancels the timer, so a destroyed activity is not built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setContentView(R.layout.layout_splash);
            splashTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    initContent();
                    cancel();
                }
            }.start();
        } else {
            initContent();
        }

    }

    /**
     * Can run more than once: from onCreate, the splash timer, or the debug Open button. Each run
     * makes a new RootView. Only synchronous exceptions are caught here; the language callback
     * runs later, outside this try.
     */
    private void initContent() {
        try {
            PluginMgr.getInstance().initBootStatus();
            JsWrapper.getInstance().init(this);
            PluginMgr.getInstance().pickerImageEngine = PickerEngineUtil.createGlideEngine();
            getUserLanguage(new OnLanguageGetListener() {
                @Override
                public void onLanguageGet(String language, String gameId) {
                    // The game title is set up from the language before switching to the UI
                    // thread, since the language callback may arrive on another thread.
                    LoadingView.setupGameTitle(NewFlowActivity.this, language);
                    LoadingView.shouldShowGameTitle(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The OP video listener below is the only place here that makes
                            // rootView the content view. Until it fires, the splash or debug
                            // layout stays on screen.
                            rootView = new RootView(NewFlowActivity.this);
                            // 设置OP视频播放监听
                            rootView.setOnOPVideoPlayListener(new RootView.OnOPVideoPlayListener() {
                                @Override
                                public void onPlayComplete() {
                                    // OP视频播放完成后显示启动页面
                                    setContentView(rootView);
                                }

                                @Override
                                public void onPlayError() {
                                    // 播放失败也显示启动页面
                                    Log.e(TAG, "开场视频播放失败");
                                    setContentView(rootView);
                                }
                            });
                            rootView.doInit(NewFlowActivity.this, getBundle());
                            Android5497ViewUtil.assistView(NewFlowActivity.this, rootView.findViewWithTag("rn"));
                            if (DEBUG_GAME) {
                                initDebug();
                            } else {
                                // regRnChannel runs only when setQueryParams invokes this
                                // callback, so the JS channel exists only after the query params
                                // are applied.
                                rootView.setQueryParams(NewFlowActivity.this, BuildConfig.SDK_URL, DEBUG_GAME, gameId, language, () -> {
                                    regRnChannel();
                                });
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content with the debug form. The scan icon opens ScanActivity with request code
     * 10000, which onActivityResult handles. Open hides the keyboard, saves the URL under
     * key_debug_game_url and reruns initContent. The field is looked up after the listeners are
     * set, but before any click can happen.
     */
    private void initDebug() {
        setContentView(R.layout.layout_debug);
        ImageView scan = findViewById(R.id.scan);
        scan.setOnClickListener(v -> {
            safedk_NewFlowActivity_startActivityForResult_9cc34e0792f90d6ffaec34eaa3853bb2(this, new Intent(this, ScanActivity.class), 10000);
        });
        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(v -> {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            SPUtil.getInstance(this).putString("key_debug_game_url", etAddress.getText().toString());
            initContent();
        });
        etAddress = findViewById(R.id.etAddress);
        etAddress.setText(SPUtil.getInstance(this).getString("key_debug_game_url"));
    }

    private void getDefaultWindowView() {
        try {
            getWindow().getDecorView();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch arguments for RootView.doInit.
     */
    private Bundle getBundle() {
        Bundle args = new Bundle();
        if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
            args.putString("channelPackName", PluginMgr.getInstance().onChannelPackNameCallback.result());
            // Checked only when the callback exists; any channel name containing "aptoide" also
            // adds paymentMethod aptoide_osp. With no callback, neither key is sent.
            if (PluginMgr.getInstance().onChannelPackNameCallback.result().contains("aptoide")) {
                args.putString("paymentMethod", "aptoide_osp");
            }
        }
        args.putString("componentName", "jaldetix");
        args.putString("gameName", getResources().getString(R.string.app_name));
        args.putString("countryCode", PhoneUtil.getCountryCode(this));
        args.putString("isSimulator", PhoneUtil.isSimulator(this) ? "1" : "0");
        args.putString("sysLanguage", PhoneUtil.getSystemLanguage(this));
        args.putString("equipment", EquipmentInfoBean.getEuipmentInfo(this));
        args.putString("simCountryCode", PhoneUtil.getSimCountryIso(this));
        args.putString("networkCountryCode", PhoneUtil.getNetworkCountryIso(this));
        args.putInt("systemOSVersion", Build.VERSION.SDK_INT);
        // showSplash is true unless the intent carries showSplash=false.
        if (getIntent() != null) {
            args.putBoolean("showSplash", getIntent().getBooleanExtra("showSplash", true));
        } else {
            args.putBoolean("showSplash", true);
        }
        args.putBoolean("isCustomFloatIcon", BuildConfig.IS_CUSTOM_FLOAT_ICON);
        // Only set once initDebug has created the field; with DEBUG_GAME false the value is an
        // empty string.
        if (etAddress != null) {
            args.putString("debugGameUrl", DEBUG_GAME ? etAddress.getText().toString() : "");
        }
        // 100 with the new architecture flag on, else 101; this build config gives 101.
        args.putInt("loadingPGType", BuildConfig.IS_NEW_ARCHITECTURE_ENABLED ? 100 : 101);

        return args;
    }

    /**
     * Each path calls the listener with a language (possibly empty) and the intent's gameId extra,
     * or "" if that extra is missing or empty. The storage plugin key userLanguage is tried first.
     * AsyncStorage key user_language is read only when that result is empty.
     */
    private void getUserLanguage(OnLanguageGetListener listener) {
        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("key", "userLanguage");
        PluginMgr.getInstance().run(this, "storage", "default", "getItem", dataJson, new Callback<Plugin_storage.Result_getItem>() {
            @Override
            protected void onHandler(Msg msg, Plugin_storage.Result_getItem data) {
                String userLanguage = "";
                String gameID = "";
                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("gameId"))) {
                    gameID = getIntent().getStringExtra("gameId");
                }
                if (data != null && data.data != null){
                    userLanguage = ((Plugin_storage.Opt_storage) data.data).value;
                }
                if (TextUtils.isEmpty(userLanguage)){
                    try {
                        WritableArray keys = Arguments.createArray();
                        keys.pushString("user_language");
                        // A final copy is needed because the lambda cannot capture gameID, which
                        // is reassigned above.
                        String finalGameID = gameID;
                        new AsyncStorageModule(new ReactApplicationContext(getApplicationContext())).multiGet(keys, result-> {
                            String asyncStorageLanguage = "";
                            try{
                                // result[1] is read as the array of [key, value] pairs, and the
                                // value of the first pair is used with double quotes removed. For
                                // example, a stored "\"en\"" becomes en. Any failure leaves the
                                // language empty.
                                WritableNativeArray language = (WritableNativeArray) result[1];
                                asyncStorageLanguage = language.getArray(0).getString(1).replaceAll("\"","");
                            }catch (Exception|Error e){
                                e.printStackTrace();
                            }
                            listener.onLanguageGet(asyncStorageLanguage, finalGameID);
                        });
                    } catch (Exception | Error ignore) {
                        // If building the module or calling multiGet throws, the listener still
                        // runs, with an empty language.
                        listener.onLanguageGet("", gameID);
                    }
                }else{
                    listener.onLanguageGet(userLanguage, gameID);
                }
            }
        });
    }

    private void regRnChannel() {
        // Relies on MainApplication having stored its instance during app startup; otherwise
        // getInstance returns null.
        JsWrapper.getInstance().channelMgr.register(new Channel_rn(MainApplication.getInstance().getReactNativeHost()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Core.resume(this);
    }

    @Override
    protected void onPause() {
        // The whole pause sequence is wrapped so that exceptions and Errors are printed instead of
        // crashing.
        try {
            super.onPause();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Core.pause(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashTimer != null) {
            splashTimer.cancel();
        }

        Core.destroy(this);
    }

    /**
     * Left empty, so a back press that React Native passes back to the activity does nothing.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key fires only once. Returning true skips the
        // default finish, so Core decides what back does, unless the hall listens to the back
        // button itself (boot config backButtonListenerEnabled).
        if (PluginMgr.getInstance().doBackBtn(this, keyCode, event)) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Core.backPress(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // While the React host has an instance, Core gets the intent instead of super. setIntent
        // is not called here, so getIntent keeps returning the launch intent.
        if (this.getApplication() instanceof ReactApplication && ((ReactApplication) this.getApplication()).getReactNativeHost().hasInstance()) {
            Core.onNewIntent(this, intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again on every focus change, since dialogs and other windows
        // can bring the bars back.
        hideNavigationBar();
        Core.setOnWindowFocus(this, hasFocus);
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideNavigationBar() {
        View view = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
        // Re-applies the flags whenever the fullscreen bit is found cleared, such as after the
        // user swipes the bars in.
        view.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                view.setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches Core listeners first, including the scan result handled below.
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT,
                new ActivityEvent.Data_onActivityResult(this, requestCode, resultCode, data));
        // 10000 matches the scan request made in initDebug. The code extra from ScanActivity fills
        // the URL field, and performClick runs the Open handler. The form views are null-checked
        // because they exist only after initDebug.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            if(etAddress != null){
                etAddress.setText(data.getStringExtra("code"));
            }
            if(btnOpen != null){
                btnOpen.performClick();
            }
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mReactPermissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A pending React Native request gets the result; otherwise the result goes to Core
        // listeners.
        if (mReactPermissionListener != null) {
            mReactPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mReactPermissionListener = null;
        } else {
            Core.emitter.emit(ActivityEvent.Data_onRequestPermissionsResult.EVENT,
                    new ActivityEvent.Data_onRequestPermissionsResult(this, requestCode, permissions, grantResults));
        }
    }

    /**
     * Logs the call, then starts the activity for a result. A null intent is ignored.
     */
    public static void safedk_NewFlowActivity_startActivityForResult_9cc34e0792f90d6ffaec34eaa3853bb2(NewFlowActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/jaldetix/newflow/NewFlowActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }
}
