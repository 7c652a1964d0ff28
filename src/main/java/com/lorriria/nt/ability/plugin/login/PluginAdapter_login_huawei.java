/*
 * Signs a player in to Huawei game services and checks for app updates, reporting each outcome
 * through a Callback. A login call stores its callback in mLoginCallback, runs the Jos init unless
 * hasInit is already true, and then tries a silent sign-in. If that fails with an ApiException, it
 * opens the sign-in page, and the result returns through onActivityResult. A successful sign-in
 * fetches the current player and then the game player, and merges the two into a HuaWeiResult.
 * checkUpdate passes its callback to a HuaweiUpdateCallback, which may show the update dialog.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Adapter registered under the name "huawei". Its apiList names the two public entry points, login
 * and checkUpdate.
 */
public class PluginAdapter_login_huawei extends PluginAdapter_login_base {
    private final static String TAG = "PluginAdapter_huawei";

    // 华为游戏服务(HMS Core Jos Service)是否已初始化
    private boolean hasInit = false;

    // 外部登录监听回调
    private Callback<Plugin_login.Result_login> mLoginCallback;


    /**
     * Request code for the interactive sign-in page. onActivityResult handles only this code, so
     * both places must use the same value.
     */
    private static final int SIGN_IN_INTENT = 3000;

    // 华为
    public PluginAdapter_login_huawei() {
        classPath2CheckEnabled = "com.huawei.hms.support.account.request.AccountAuthParams";
        name = "huawei";
        version = "1.0.0";

        apiList.add("login");
        apiList.add("checkUpdate");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        // The base messages are set first, then the five adapter codes are added. 1001 is an init
        // failure, 1002 a current-player failure, 1003 missing or empty sign-in data, 1004 any
        // other sign-in status, and 1005 a game-player failure.
        super.setDefaultMsg(context);
        mDefaultMsg.put(1001, "huawei_login_init_failed");
        mDefaultMsg.put(1002, "huawei_login_failed");
        mDefaultMsg.put(1003, "huawei_login_result_is_empty");
        mDefaultMsg.put(1004, "huawei_login_result_failed");
        mDefaultMsg.put(1005, "huawei_login_game_player_failed");
    }

    /**
     * 华为登录初始化
     *
     * @param activity
     */
    private void doInit(Activity activity) {
        // Init uses the default auth parameters. Its anti-addiction exit callback ends the whole
        // process with System.exit(0).
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        AntiAddictionCallback antiAddictionCallback = new AntiAddictionCallback() {
            @Override
            public void onExit() {
                System.exit(0);
            }
        };
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);

        appsClient.init(new AppParams(authParams, antiAddictionCallback)).addOnSuccessListener(aVoid -> {
            // hasInit is set before sign-in starts, so later login calls skip init and go straight
            // to huaweiLogin. The buoy float window is shown only after a successful init.
            hasInit = true;
            huaweiLogin(activity);

            BuoyClient buoyClient = Games.getBuoyClient(activity);

            buoyClient.showFloatWindow();

        }).addOnFailureListener(e -> {
            Log.i(TAG, "huawei init failed: " + e.toString());
            // A failed init leaves hasInit false, so the next login call runs init again. The
            // failure is reported to mLoginCallback as code 1001.
            hasInit = false;
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1001)));
        });
    }

    /**
     * 渠道登录
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void login(final Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        // Every later async step reports through this field rather than through the parameter. A
        // second login call made before the first finishes replaces it, so only the latest caller
        // hears the outcome.
        mLoginCallback = callback;
        if (!hasInit) {
            doInit(activity);
        } else {
            huaweiLogin(activity);
        }
    }

    // 登录
    private void huaweiLogin(final Activity activity) {
        // Silent sign-in uses the same game parameters as the interactive page. On success it
        // moves on to getCurrentPlayer, and only an ApiException leads to the sign-in page.
        AccountAuthService authService = AccountAuthManager.getService(activity, getHuaweiIdParams());

        Task<AuthAccount> task = authService.silentSignIn();

        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // 登陆成功
                getCurrentPlayer(activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    // 重新拉起登陆页面
                    signInNewWay(activity);
                }
            }
        });
    }

    // 调起华为登陆页面
    public void signInNewWay(Activity activity) {
        AccountAuthService authService = AccountAuthManager.getService(activity, getHuaweiIdParams());
        // The launch uses SIGN_IN_INTENT so that onActivityResult sends the result to
        // handleSignInResult. The helper returns without starting anything if the intent is null.
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, authService.getSignInIntent(), SIGN_IN_INTENT);
    }

    // 获取当前玩家
    public void getCurrentPlayer(Activity activity) {
        // The players client is cast to PlayersClientImpl before getCurrentPlayer is called. The
        // player it returns is passed to getGamePlayer, which takes the display name, sign, id,
        // level and sign time from it.
        Task<Player> playerTask = ((PlayersClientImpl) Games.getPlayersClient(activity)).getCurrentPlayer();

        playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {

                getGamePlayer(activity, player);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // Status 7018 runs doInit again, while code 1002 is still reported straight away.
                // Because a successful re-init restarts huaweiLogin, the caller can receive fail
                // and then, later, success.
                if (e instanceof ApiException && ((ApiException) e).getStatusCode() == 7018) {
                    doInit(activity);
                }

                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1002), "currentPlayer fail=" + e.toString()));
                }
            }
        });
    }

    // 设置华为登陆参数
    public AccountAuthParams getHuaweiIdParams() {
        // Parameters are built from DEFAULT_AUTH_REQUEST_PARAM_GAME. Both silent and interactive
        // sign-in call this method, so they always request the same parameters.
        AccountAuthParamsHelper authParamsHelper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        return authParamsHelper.createParams();
    }

    /**
     * 华为登录处理
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, because the outcome is read from the data extras. Other
        // request codes are ignored here.
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data, activity);
        }
    }

    @Override
    protected void onResume(Activity activity) {
        super.onResume(activity);
        // Before a successful init, onResume and onPause leave the float window alone.
        if (hasInit) {
            Games.getBuoyClient(activity).showFloatWindow();
        }
    }

    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        if (hasInit) {
            Games.getBuoyClient(activity).hideFloatWindow();
        }
    }

    // 登陆结果处理
    private void handleSignInResult(Intent data, Activity activity) {
        // A null intent fails with code 1003, the same code as a missing or empty result string.
        if (null == data) {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1003)));
            return;
        }
        // The sign-in page returns its result as a JSON string in this extra; no data or a missing
        // or empty value gives code 1003.
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");

        if (TextUtils.isEmpty(jsonSignInResult)) {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1003)));
            return;
        }
        try {
            AccountAuthResult signInResult = new AccountAuthResult().fromJson(jsonSignInResult);

            // Status 0 continues to getCurrentPlayer. Status 2012 shows a dialog, and any other
            // status fails with code 1004. For example, status 7 gives the detail "statusCode=7".
            if (0 == signInResult.getStatus().getStatusCode()) {
                getCurrentPlayer(activity);

            } else if (2012 == signInResult.getStatus().getStatusCode()) {

                // The dialog is built on the UI thread and cannot be cancelled, so the user must
                // choose a button. Exit ends the process, and the login button runs the silent
                // sign-in again.
                activity.runOnUiThread(() -> new BasicAlertDialog(activity).builder().setTitle(activity.getString(R.string.login_game_title)).setMsg(activity.getString(R.string.login_game_summary)).
                        setCancelable(false).setNegativeButton(activity.getString(R.string.exit_btn_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                })
                        .setPositiveButton(activity.getString(R.string.login_btn_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                huaweiLogin(activity);
                            }
                        }).show());
            } else {
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1004), "statusCode=" + signInResult.getStatus().getStatusCode()));
            }
        } catch (JSONException e) {

        }
    }

    // 获取用户信息
    public void getGamePlayer(Activity activity, Player currentPlayer) {
        // Only the access token comes from the game player. The other fields come from
        // currentPlayer, and isAuth and newType are always passed as 1.
        Games.getPlayersClient(activity).getGamePlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String accessToken = player.getAccessToken();
                String displayName = currentPlayer.getDisplayName();
                String playerSign = currentPlayer.getPlayerSign();
                String playerId = currentPlayer.getPlayerId();
                int playerLevel = currentPlayer.getLevel();
                String playerTs = currentPlayer.getSignTs();

                if (mLoginCallback != null) {
                    mLoginCallback.success(new Plugin_login.Result_login(new HuaWeiResult(accessToken, displayName, playerSign, 1, 1, playerId, playerLevel, playerTs)));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only an ApiException is reported, as code 1005, with the exception text as the
                // detail.
                if (e instanceof ApiException) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1005), "game player fail:" + e.toString()));
                    }
                }
            }
        });
    }

    // 华为检测更新
    public void checkUpdate(final Activity activity, Plugin_login.Opt_checkUpdate opt, Callback<Plugin_login.Result_checkUpdate> callback) {
        // The result arrives on HuaweiUpdateCallback: its onUpdateInfo reports success and the
        // store errors report failure.
        JosApps.getAppUpdateClient(activity)
                .checkAppUpdate(activity, new HuaweiUpdateCallback(activity, opt.mustBtnOne, callback));
    }

    /**
     * Logs the call through Logger, returns without doing anything when the intent is null, and
     * otherwise starts the activity for a result with the given request code.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The context is held through a WeakReference, so this pending callback does not keep the
     * Activity reachable. mustBtnOne is passed straight to showUpdateDialog.
     */
    private static class HuaweiUpdateCallback implements CheckUpdateCallBack {
        private final WeakReference<Context> mContextWeakReference;
        private final boolean mustBtnOne;
        private final Callback<Plugin_login.Result_checkUpdate> callback;

        public HuaweiUpdateCallback(Context context, boolean mustBtnOne, final Callback<Plugin_login.Result_checkUpdate> callback) {
            mContextWeakReference = new WeakReference<>(context);
            this.mustBtnOne = mustBtnOne;
            this.callback = callback;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // Missing status, failcause or failreason extras are logged with the default value
                // -99.
                Log.i(TAG, "check update status is:" + intent.getIntExtra("status", -99));
                Log.i(TAG, "rtnCode = " + intent.getIntExtra("failcause", -99) + "rtnMessage = " + intent.getStringExtra("failreason"));
                Serializable serializableExtra = intent.getSerializableExtra("updatesdk_update_info");
                // The dialog is shown only when the extra is an ApkUpgradeInfo and the context is
                // still alive.
                if (serializableExtra instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) serializableExtra;
                    Context context = mContextWeakReference.get();
                    if (context != null) {
                        // 手机当前运行的Context(Activity)，用于弹出更新弹框
                        // 升级信息，是checkAppUpdate接口中返回的ApkUpgradeInfo对象
                        JosApps.getAppUpdateClient(context).showUpdateDialog(context, upgradeInfo, mustBtnOne);
                    }
                    Log.i(TAG, "check update success and there is a new update");
                }
            }
            // success(1) is sent on every onUpdateInfo call, even with a null intent or no update
            // info. Success therefore does not mean that an update exists.
            callback.success(new Plugin_login.Result_checkUpdate(1));
        }

        /**
         * Nothing in this callback reaches the caller's Callback.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int code) {
            Log.e(TAG, "onMarketStoreError, code: " + code);
            // Store errors use fixed message keys with the code in the detail. For example, code 3
            // gives "code=3".
            callback.fail(new Msg_login("huawei_market_store_error", "code=" + code));
        }

        @Override
        public void onUpdateStoreError(int code) {
            Log.e(TAG, "onUpdateStoreError, code: " + code);
            callback.fail(new Msg_login("huawei_update_store_error", "code=" + code));
        }
    }

    /**
     * Login payload wrapped in Result_login. gameAuthSign holds the player sign, and ts holds the
     * value returned by getSignTs.
     */
    public static class HuaWeiResult {
        public String accessToken;
        public String display;
        public String displayName;
        public String gameAuthSign;
        public int isAuth;
        public int newType;
        public String playerId;
        public int playerLevel;
        public String ts;

        public HuaWeiResult(String accessToken, String displayName, String gameAuthSign, int isAuth, int newType, String playerId, int playerLevel, String ts) {
            this.accessToken = accessToken;
            this.displayName = displayName;
            this.gameAuthSign = gameAuthSign;
            this.isAuth = isAuth;
            this.newType = newType;
            this.playerId = playerId;
            this.playerLevel = playerLevel;
            this.ts = ts;
        }
    }
}
