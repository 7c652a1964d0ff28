/*
 * Routes report-plugin calls to the Gravity Engine SDK. init must run first: it builds
 * gravityEngineSDKInstance on the UI thread, and every helper reached from send or get calls that
 * field without a null check. send and get read opt.gravityType, default it to "track" and switch
 * on it to pick one private helper; send falls back to a generic track event and get to an error.
 * init keeps the client ids already initialized in SPUtil under isUserExistsGravity, so each id
 * goes through the SDK's initialize only until one attempt succeeds. Most helpers answer success
 * right after handing the call to the SDK, while init, logout, resetClientId and queryUserInfo
 * answer from SDK callbacks.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.util.Log;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.LogoutCallback;
import cn.gravity.android.QueryUserInfoCallback;
import cn.gravity.android.ResetCallback;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GravityAdapter_report extends PluginAdapter<Plugin_report> {
    /**
     * These are the values of opt.gravityType. "track" is the default and is not a case in either
     * switch, so it lands in send's default branch and in get's error branch.
     */
    private static final String GRAVITY_COMMON = "track";
    private static final String GRAVITY_REGISTER = "trackRegisterEvent";
    private static final String GRAVITY_LOGIN = "login";
    private static final String GRAVITY_LOGOUT = "logout";
    private static final String GRAVITY_PAY = "trackPayEvent";
    private static final String GRAVITY_AD_SHOW = "trackAdShowEvent";
    private static final String GRAVITY_RESET_CLIENT_ID = "resetClientId";
    private static final String GRAVITY_WITH_DRAW = "trackWithdrawEvent";
    private static final String GRAVITY_QUERY_USER_INFO = "queryUserInfo";
    private static final String GRAVITY_SET_SUPER_PROPS = "setSuperProperties";
    private static final String GRAVITY_UNSET_SUPER_PROP = "unsetSuperProperty";
    private static final String GRAVITY_CLEAR_SUPER_PROPS = "clearSuperProperties";
    private static final String GRAVITY_GET_SUPER_PROPS = "getSuperProperties";
    private static final String GRAVITY_TIME_EVENT = "timeEvent";
    private static final String GRAVITY_FLUSH = "flush";
    private static final String GRAVITY_BIND_THIRD_PLATFORM = "bindTAThirdPlatform";
    private static final String GRAVITY_USER_SET = "user_set";
    private static final String GRAVITY_USER_SET_ONCE = "user_setOnce";
    private static final String GRAVITY_USER_INCREMENT = "user_increment";
    private static final String GRAVITY_USER_MAX = "user_max";
    private static final String GRAVITY_USER_MIN = "user_min";
    private static final String GRAVITY_USER_APPEND = "user_append";
    private static final String GRAVITY_USER_UNIQ_APPEND = "user_uniqAppend";
    private static final String GRAVITY_USER_UNSET = "user_unset";
    private static final String GRAVITY_USER_DELETE = "user_delete";
    /**
     * Log tag for every message this adapter writes.
     */
    private static final String TAG = "GravityEngineSDK";
    /**
     * Storage key holding the string set of user client ids whose initialize call has already
     * succeeded on this device.
     */
    private static final String KEY_USER_EXISTS = "isUserExistsGravity";

    /**
     * Assigned only inside init's UI-thread block, so it stays null until that block has run; a
     * later init replaces it with the instance that setupAndStart returns.
     */
    private GravityEngineSDK gravityEngineSDKInstance;

    public GravityAdapter_report() {
        classPath2CheckEnabled = "cn.gravity.android.GravityEngineSDK";
        name = "gravity";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("get");
        apiList.add("init");
    }

    /**
     * Answers success(1) when the client id is already recorded or initialize succeeds, and fail
     * with code 0 when initialize fails.
     */
    public void init(Activity activity, Plugin_report.Opt_init opt, Callback<Plugin_report.Result_init> callback) {
        // When called on the UI thread, runOnUiThread runs the block before returning; from any
        // other thread it only queues the block. Everything that needs the instance is in it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Debug mode is switched on only when gravityDebug is true; otherwise the config
                // keeps the SDK's default mode.
                GEConfig geConfig = GEConfig.getInstance(activity, opt.accessToken);
                if (opt.gravityDebug) {
                    geConfig.setMode(GEConfig.ModeEnum.DEBUG);
                }
                gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);

                // The stored set is null before any id has been saved, so an empty set is used in
                // its place.
                Set<String> userSet = SPUtil.getInstance(activity).getStringSet(KEY_USER_EXISTS);
                if (userSet == null) {
                    userSet = new HashSet<>();
                }

                final Set<String> finalUserExistsSet = userSet;
                // Example: the first init for id "u1" finds an empty set and calls initialize.
                // Once that succeeds, the set {"u1"} is saved. The next init for "u1" then answers
                // success at once and skips both initialize and the auto-track setup below.
                if (!finalUserExistsSet.contains(opt.userClientId)) {
                    // The last argument passes enableSyncAttribution through to the SDK; the
                    // outcome comes back asynchronously in onSuccess or onFailed.
                    gravityEngineSDKInstance.initialize(opt.accessToken, opt.userClientId, opt.userClientName, opt.channel,
                        new InitializeCallback() {
                            @Override
                            public void onSuccess(JSONObject properties, JSONObject dataObject) {
                                Log.d(TAG, "initialize success");
                                // Auto-tracking covers install, app end and crash events, and is
                                // turned on only when gravityEnableAutoTrack is set.
                                if (opt.gravityEnableAutoTrack) {
                                    List<GravityEngineSDK.AutoTrackEventType> autoTrackEventList = new ArrayList<>();
                                    autoTrackEventList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
                                    autoTrackEventList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
                                    autoTrackEventList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
                                    gravityEngineSDKInstance.enableAutoTrack(autoTrackEventList);
                                }

                                // The id is recorded only after a successful initialize, so a
                                // failed attempt is retried on the next init call.
                                finalUserExistsSet.add(opt.userClientId);
                                SPUtil.getInstance(activity).putStringSet(KEY_USER_EXISTS, finalUserExistsSet);
                                callback.success(new Plugin_report.Result_init(1));
                            }

                            @Override
                            public void onFailed(String reason, JSONObject originJson) {
                                Log.d(TAG, "initialize failed " + reason);
                                // Failure reaches the caller through fail, with the SDK's reason
                                // text and code 0.
                                callback.fail(new Msg_report(reason), new Plugin_report.Result_init(0));
                            }
                        }, opt.enableSyncAttribution);
                } else {
                    callback.success(new Plugin_report.Result_init(1));
                }
            }
        });
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // A null or empty type is replaced in the caller's options object itself, so
        // opt.gravityType reads "track" afterwards.
        if (opt.gravityType == null || opt.gravityType.isEmpty()) {
            opt.gravityType = GRAVITY_COMMON;
        }

        // For example, "trackPayEvent" goes to pay, while "track" or an unknown value such as
        // "foo" ends in common, which tracks a custom event named by gravityCommonName.
        switch (opt.gravityType) {
            case GRAVITY_REGISTER:
                register(activity, opt, callback);
                break;
            case GRAVITY_LOGIN:
                login(activity, opt, callback);
                break;
            case GRAVITY_LOGOUT:
                logout(activity, opt, callback);
                break;
            case GRAVITY_PAY:
                pay(activity, opt, callback);
                break;
            case GRAVITY_AD_SHOW:
                adShow(activity, opt, callback);
                break;
            case GRAVITY_RESET_CLIENT_ID:
                resetClientId(activity, opt, callback);
                break;
            case GRAVITY_WITH_DRAW:
                withDraw(activity, opt, callback);
                break;
            case GRAVITY_SET_SUPER_PROPS:
                setSuperProperties(activity, opt, callback);
                break;
            case GRAVITY_UNSET_SUPER_PROP:
                unsetSuperProperty(activity, opt, callback);
                break;
            case GRAVITY_CLEAR_SUPER_PROPS:
                clearSuperProperties(activity, opt, callback);
                break;
            case GRAVITY_TIME_EVENT:
                timeEvent(activity, opt, callback);
                break;
            case GRAVITY_FLUSH:
                flush(activity, opt, callback);
                break;
            case GRAVITY_USER_SET:
                user_set(activity, opt, callback);
                break;
            case GRAVITY_USER_SET_ONCE:
                user_setOnce(activity, opt, callback);
                break;
            case GRAVITY_USER_INCREMENT:
                user_increment(activity, opt, callback);
                break;
            case GRAVITY_USER_MAX:
                user_max(activity, opt, callback);
                break;
            case GRAVITY_USER_MIN:
                user_min(activity, opt, callback);
                break;
            case GRAVITY_USER_APPEND:
                user_append(activity, opt, callback);
                break;
            case GRAVITY_USER_UNIQ_APPEND:
                user_uniqAppend(activity, opt, callback);
                break;
            case GRAVITY_USER_UNSET:
                user_unset(activity, opt, callback);
                break;
            case GRAVITY_USER_DELETE:
                user_delete(activity, opt, callback);
                break;
            case GRAVITY_BIND_THIRD_PLATFORM:
                bindTAThirdPlatform(activity, opt, callback);
                break;
            default:
                common(activity, opt, callback);
        }
    }

    public void get(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        // The default "track" matches no case below, so a get call without a type always ends in
        // the error branch.
        if (opt.gravityType == null || opt.gravityType.isEmpty()) {
            opt.gravityType = GRAVITY_COMMON;
        }

        switch (opt.gravityType) {
            case GRAVITY_QUERY_USER_INFO:
                queryUserInfo(activity, opt, callback);
                break;
            case GRAVITY_GET_SUPER_PROPS:
                getSuperProperties(activity, opt, callback);
                break;
            default:
                Log.e(TAG, "gravity 'get' type error");
                // The error result reports type "track" rather than the requested type, with code
                // 0 and an empty payload.
                callback.fail(new Msg_report("gravity 'get' type error"),
                    new Plugin_report.Result_get(GRAVITY_COMMON, "gravity 'get' type error", 0, ""));
        }
    }

    private void login(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Binds later events to opt.userClientId; success is reported without waiting for the SDK.
        gravityEngineSDKInstance.login(opt.userClientId);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void logout(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Success is sent only when the SDK calls onFinish, so the callback fires after the SDK
        // finishes, not when this method returns.
        gravityEngineSDKInstance.logout(new LogoutCallback() {
            @Override
            public void onFinish() {
                callback.success(new Plugin_report.Result_send(1));
            }
        });
    }

    private void register(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Reads no fields from opt.
        gravityEngineSDKInstance.trackRegisterEvent();
        callback.success(new Plugin_report.Result_send(1));
    }

    private void pay(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // gravityPaymentInfo must be non-null. Its amount, type, order id, reason and method are
        // passed in that order, the same five fields withDraw uses.
        gravityEngineSDKInstance
            .trackPayEvent(opt.gravityPaymentInfo.payAmount, opt.gravityPaymentInfo.payType,
                opt.gravityPaymentInfo.orderId, opt.gravityPaymentInfo.payReason,
                opt.gravityPaymentInfo.payMethod);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void adShow(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // gravityAdInfo must be non-null. Union type, placement id, source id, ad type, network
        // type and ecpm are passed in that order.
        gravityEngineSDKInstance
            .trackAdShowEvent(opt.gravityAdInfo.adUnionType, opt.gravityAdInfo.adPlacementId,
                opt.gravityAdInfo.adSourceId, opt.gravityAdInfo.adType, opt.gravityAdInfo.adnType,
                opt.gravityAdInfo.ecpm);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void common(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // A non-empty gravityCommonParam is parsed as a JSON string into event properties; null or
        // "" sends the event name alone. For example, name "level_up" with param "" is tracked
        // with no properties.
        if (opt.gravityCommonParam != null && !opt.gravityCommonParam.isEmpty()) {
            gravityEngineSDKInstance.track(opt.gravityCommonName, JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        } else {
            gravityEngineSDKInstance.track(opt.gravityCommonName);
        }
        callback.success(new Plugin_report.Result_send(1));
    }

    private void resetClientId(Activity activity, Plugin_report.Opt_send opt,
                               Callback<Plugin_report.Result_send> callback) {
        // Uses accessToken and userClientId from this call's options; it leaves the id set stored
        // by init unchanged.
        gravityEngineSDKInstance.resetClientId(opt.accessToken, opt.userClientId, new ResetCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "reset client id success");
                callback.success(new Plugin_report.Result_send(1));
            }

            @Override
            public void onFailed(String reason) {
                Log.d(TAG, "reset client id failed " + reason);
                callback.fail(new Msg_report(reason), new Plugin_report.Result_send(0));
            }
        });
    }

    private void withDraw(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance
            .trackWithdrawEvent(opt.gravityPaymentInfo.payAmount, opt.gravityPaymentInfo.payType,
                opt.gravityPaymentInfo.orderId, opt.gravityPaymentInfo.payReason,
                opt.gravityPaymentInfo.payMethod);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void setSuperProperties(Activity activity, Plugin_report.Opt_send opt,
                                    Callback<Plugin_report.Result_send> callback) {
        // Unlike common, there is no empty check here: gravityCommonParam goes straight to
        // JsonUtil.jsonToJSONObject. The same holds for user_set, user_setOnce, user_append and
        // user_uniqAppend.
        gravityEngineSDKInstance.setSuperProperties(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    private void unsetSuperProperty(Activity activity, Plugin_report.Opt_send opt,
                                    Callback<Plugin_report.Result_send> callback) {
        // Here gravityCommonName holds the name of the property to remove, not an event name.
        gravityEngineSDKInstance.unsetSuperProperty(opt.gravityCommonName);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void clearSuperProperties(Activity activity, Plugin_report.Opt_send opt,
                                      Callback<Plugin_report.Result_send> callback) {
        // Reads no fields from opt.
        gravityEngineSDKInstance.clearSuperProperties();
        callback.success(new Plugin_report.Result_send(1));
    }

    private void getSuperProperties(Activity activity, Plugin_report.Opt_get opt,
                                    Callback<Plugin_report.Result_get> callback) {
        // Read synchronously. A null result is sent through fail with message "0" and an
        // explanatory text in the result; a non-null one becomes the payload with code 1.
        JSONObject jsonObject = gravityEngineSDKInstance.getSuperProperties();
        if (jsonObject != null) {
            callback.success(new Plugin_report.Result_get(GRAVITY_GET_SUPER_PROPS, "", 1, jsonObject));
        } else {
            callback.fail(new Msg_report(String.valueOf(0)),
                new Plugin_report.Result_get(GRAVITY_GET_SUPER_PROPS, "getSuperProperties() return null!", 0, ""));
        }
    }

    private void queryUserInfo(Activity activity, Plugin_report.Opt_get opt,
                               Callback<Plugin_report.Result_get> callback) {
        // The answer arrives in onSuccess or onFailed; on failure, the SDK's reason fills both the
        // message and the result text.
        gravityEngineSDKInstance.queryUserInfo(opt.accessToken, new QueryUserInfoCallback() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                Log.d(TAG, "user info is " + userInfo.toString());
                callback.success(new Plugin_report.Result_get(GRAVITY_QUERY_USER_INFO, "", 1, userInfo));
            }

            @Override
            public void onFailed(String reason) {
                Log.d(TAG, "query user failed");
                callback.fail(new Msg_report(reason), new Plugin_report.Result_get(GRAVITY_QUERY_USER_INFO, reason, 0,
                    ""));
            }
        });
    }

    private void timeEvent(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // gravityCommonName names the event being timed.
        gravityEngineSDKInstance.timeEvent(opt.gravityCommonName);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void flush(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Success is reported as soon as flush returns, without any completion callback from the
        // SDK.
        gravityEngineSDKInstance.flush();
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_set(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_set(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_setOnce(Activity activity, Plugin_report.Opt_send opt,
                              Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_setOnce(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_increment(Activity activity, Plugin_report.Opt_send opt,
                                Callback<Plugin_report.Result_send> callback) {
        // gravityCommonName is the property and gravityCommonNum the amount; user_max and user_min
        // below take the same pair.
        gravityEngineSDKInstance.user_increment(opt.gravityCommonName, opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_max(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_max(opt.gravityCommonName, opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_min(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_min(opt.gravityCommonName, opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_append(Activity activity, Plugin_report.Opt_send opt,
                             Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_append(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_uniqAppend(Activity activity, Plugin_report.Opt_send opt,
                                 Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_uniqAppend(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_unset(Activity activity, Plugin_report.Opt_send opt,
                            Callback<Plugin_report.Result_send> callback) {
        // Wraps the single name in a one-element array, so each call unsets exactly one property.
        gravityEngineSDKInstance.user_unset(new String[]{opt.gravityCommonName});
        callback.success(new Plugin_report.Result_send(1));
    }

    private void user_delete(Activity activity, Plugin_report.Opt_send opt,
                             Callback<Plugin_report.Result_send> callback) {
        // Reads no fields from opt.
        gravityEngineSDKInstance.user_delete();
        callback.success(new Plugin_report.Result_send(1));
    }

    private void bindTAThirdPlatform(Activity activity, Plugin_report.Opt_send opt,
                                     Callback<Plugin_report.Result_send> callback) {
        // Passes currentUserTaAccountId and then currentUserTaDistinctId, in that order.
        gravityEngineSDKInstance.bindTAThirdPlatform(opt.currentUserTaAccountId, opt.currentUserTaDistinctId);
        callback.success(new Plugin_report.Result_send(1));
    }
}
