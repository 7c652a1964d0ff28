/*
 * Dispatches event requests carried in a Body to handlers that show permission, explanation,
 * account-cancellation and agreement dialogs, open the app's settings page, report loading
 * progress or restart the app, and it also drives startup through boot and loadGame. A handler
 * that answers replaces body.data with a small JSON map, usually just a status of "1", "0" or
 * "-1", and sends the whole serialized Body back through N2J as a RootView event. boot stores the
 * plugin information that a later doJsReady event serializes, so doJsReady reports the empty
 * defaults if it arrives before both boot callbacks have run. Two shared-preference flags are kept
 * apart: "userAgreementResult" gates loadGame, while "isAgreePolicy" is what the agreement query
 * reports.
 */
package com.lorriria.nt.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.module.base.activity.PolicyActivity;
import com.lorriria.nt.module.base.bean.AgreeBean;
import com.lorriria.nt.module.base.bean.CancellationProtectionBean;
import com.lorriria.nt.module.base.bean.JumpToApplicationSettingsBean;
import com.lorriria.nt.module.base.bean.LoadingBean;
import com.lorriria.nt.module.base.bean.ShowAppAgreementBean;
import com.lorriria.nt.module.base.bean.ShowExplainDialogBean;
import com.lorriria.nt.module.base.dialog.AuthDialog;
import com.lorriria.nt.module.base.dialog.CancelAgreementDialog;
import com.lorriria.nt.module.base.dialog.CancellationDialog;
import com.lorriria.nt.module.base.dialog.CommonAuthDialog;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FirstStartUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.NoticeUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.EgretView;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在该处理器中处理原生事件
 */

public class NativeEventProcessor {

    private static final String TAG = "NativeEventProcessor";

    /**
     * Configuration handed to AuthDialog when the agreement is accepted in loadGame; it starts as
     * an empty Bundle and is replaced only by a non-null argument to loadGame.
     */
    private Bundle mGlobalConfig;
    /**
     * Static, so the value is shared by every instance and readable through isLoadFinished without
     * one; it turns true on the "closeLoading" event, and nothing in this class sets it back to
     * false.
     */
    private static boolean mIsLoadFinished;
    /**
     * Starts as an empty Info and is replaced by the boot callback, so modoDoJsReady has an object
     * to serialize even before boot finishes.
     */
    private PluginMgr.Info mBootResult = new PluginMgr.Info();
    /**
     * Result of the second boot step; stays an empty list until bootPlugin answers.
     */
    private ArrayList<Plugin.Info> mBootPluginResult = new ArrayList<>();

    public NativeEventProcessor() {
        mGlobalConfig = new Bundle();
    }

    /**
     * Routes a request by its event name; most cases answer through statusCallback or N2J, while
     * reloadGame, closeLoading and runProgress send no reply, and unknown names are only logged.
     */
    public void process(final Activity activity, final Body body) {
        switch (body.event) {
            case "reloadGame":
                restartGame(activity);
                break;
            case "showNotifyAuth":
                showNotifyAuth(activity, body);
                break;
            case "showMicrophoneAuth":
                showMicrophoneAuth(activity, body);
                break;
            case "jumpToApplicationSettings":
                jumpToApplicationSettings(activity, body);
                break;
            case "showExplainDialog":
                showExplainDialog(activity, body);
                break;
            case "runProgress":
                runProgress(activity, body);
                break;
            case "closeLoading":
                // Hides the loading view and records that loading is done; nothing is sent back
                // for this event.
                RootView.emitter.emit(RootView.Data_hideLoadingView.EVENT);
                mIsLoadFinished = true;
                break;
            case "doJsReady":
                modoDoJsReady(activity,body);
                break;
            case "disposeAccount":
                modoDisposeAccount(activity,body);
                break;
            case "cancellation":
                modoCancellation(activity,body);
                break;
            case "showAppAgreement":
                modoShowAppAgreement(activity,body);
                break;
            case "agreeAppAgreement":
                modoAgreeAppAgreement(activity,body);
                break;
            case "queryAppAgreement":
                modoQueryAppAgreement(activity,body);
                break;
            default:
                Log.e(TAG, "原生事件处理器无法处理的事件：" + body.event);
                break;
        }
    }


    /**
     * 加载游戏
     *
     * @param data 全局配置，为空时沿用当前配置
     */
    public void loadGame(final Activity activity, Bundle data) {
        // A null bundle keeps the current configuration, so a caller can reload with the previous
        // settings by passing null.
        if (data != null) {
            mGlobalConfig = data;
        }
        // Without the package config there is no game URL or agreement URL, so the call stops
        // here; a new configuration stored above is still kept.
        if(FlowGame.queryPackageConfigResult == null){
            return;
        }
        //是否同意用户协议的标志
        boolean isAgreePolicy = SPUtil.getInstance(activity).getBoolean("userAgreementResult");
        // The game loads straight away only when this is not a first start and
        // "userAgreementResult" is set; otherwise the agreement page is shown first.
        if (!FirstStartUtil.getFirstStart(activity) && isAgreePolicy) {
            final EgretView.Content content = new EgretView.Content();
            content.config = FlowGame.queryPackageConfigResult.getData().getNativeConfig();
            content.source = FlowGame.queryPackageConfigResult.getUrl();
            RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT, new NativeRootView.Data_loadGame(activity,content));
        } else {
            // The agreement page receives the URL from the package config as the "agreement_url"
            // extra.
            String policyUrl = FlowGame.queryPackageConfigResult.getData().getAgreementConfig().jsonConfig.agreementUrl;
            Intent intent = new Intent(activity, PolicyActivity.class);
            intent.putExtra("agreement_url",policyUrl);

            PolicyActivity.startActivity(activity, intent, new PolicyActivity.OnBtnClickListener() {
                @Override
                public void onAgree() {
                    // The flag is stored before the explain dialog appears, so a later loadGame
                    // that is not a first start skips the agreement page even if this dialog is
                    // never confirmed.
                    SPUtil.getInstance(activity).putBoolean("userAgreementResult", true);
                    AuthDialog.showAuthExplainDialog(activity, mGlobalConfig, new AuthDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Same load request as the direct path above, built only after the
                            // user confirms the explanation dialog.
                            final EgretView.Content content = new EgretView.Content();
                            content.config = FlowGame.queryPackageConfigResult.getData().getNativeConfig();
                            content.source = FlowGame.queryPackageConfigResult.getUrl();
                            RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT, new NativeRootView.Data_loadGame(activity,content));
                        }
                    });
                }

                @Override
                public void onReject() {
                    // Rejecting ends the app: the first-start state is reset and the process is
                    // killed, so nothing after this callback runs.
                    FirstStartUtil.resetFirstStart(activity);
                    killMePlease();
                }
            });
        }
    }

    public void boot(final Activity activity) {
        // Both boot steps start from the UI thread; the second runs only inside the first one's
        // callback because it needs the plugin names the first returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsonObject bootConfig = new JsonObject();
                bootConfig.addProperty("config", "");
                JsWrapper.getInstance().boot(activity, bootConfig, new Callback<PluginMgr.Info>() {
                    @Override
                    protected void onHandler(Msg msg, PluginMgr.Info info) {
                        // Every plugin named by the first step is booted with an empty config
                        // object, for example plugins ["a","b"] gives
                        // [{"name":"a","config":{}},{"name":"b","config":{}}].
                        JsonArray bootList = new JsonArray();
                        for (String plugName : info.plugins) {
                            JsonObject pluginEntry = new JsonObject();
                            pluginEntry.addProperty("name", plugName);
                            pluginEntry.add("config", new JsonObject());
                            bootList.add(pluginEntry);
                        }
                        // Stored before the second step starts, so doJsReady can report the app
                        // info even if bootPlugin never answers.
                        mBootResult = info;
                        Log.d(TAG, "Boot成功：" + bootList.toString());
                        JsWrapper.getInstance().bootPlugin(activity, bootList, new Callback<PluginMgr.BootPluginResult>() {
                            @Override
                            protected void onHandler(Msg msg, PluginMgr.BootPluginResult result) {
                                mBootPluginResult = result.list;
                            }
                        });
                    }
                });
            }
        });
    }

    private void jumpToApplicationSettings(final Activity activity, final Body body) {
        // Only setting type 1001 is handled; any other type is logged and answered with "0".
        JumpToApplicationSettingsBean dataBean = JsonUtil.fromJson(body.data, JumpToApplicationSettingsBean.class);
        switch (dataBean.getSettingType()) {
            case 1001:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // The result listener is registered before the settings page is started so it is
                // in place when the result comes back; it ignores other request codes and removes
                // itself after the first match, so each request gets one reply.
                Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                    @Override
                    public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                        if (data.requestCode == 1001) {
                            // Reports "1" whenever the user returns from the settings page,
                            // whatever they changed there.
                            statusCallback(body,"1");
                            emitter.off(event, this);
                        }
                    }
                });
                // Request code 1001 matches the check in the listener above.
                activity.startActivityForResult(intent, 1001);
                break;
            default:
                Log.e(TAG,"不支持的跳转类型："+dataBean.getSettingType());
                statusCallback(body,"0");
                break;
        }
    }

    private void showExplainDialog(final Activity activity, final Body body){
        // The data is parsed on the calling thread and the dialog is built on the UI thread; open
        // answers "1" and cancel answers "-1".
        final ShowExplainDialogBean dataBean = JsonUtil.fromJson(body.data, ShowExplainDialogBean.class);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonAuthDialog.build(activity)
                        .setTitle(dataBean.getTitle())
                        .setSummary(dataBean.getSummary())
                        .setConfirmText(dataBean.getConfirmBtnText())
                        .setCancelText(dataBean.getCancelBtnText())
                        .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
                            @Override
                            public void open() {
                                statusCallback(body,"1");
                            }

                            @Override
                            public void cancel() {
                                statusCallback(body,"-1");
                            }
                        })
                        .show();
            }
        });
    }

    private void showNotifyAuth(final Activity activity, final Body body) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonAuthDialog.build(activity)
                        .setTitle(activity.getString(R.string.request_notification_title))
                        .setSummary(activity.getString(R.string.request_notification_summary))
                        .setConfirmText(activity.getString(R.string.agree_btn_text))
                        .setCancelText(activity.getString(R.string.reject_btn_text))
                        .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
                            @Override
                            public void open() {
                                // The status says whether the notification settings page could be
                                // opened, not whether notifications were enabled: "1" when
                                // openPermissionSetting returns true, "-1" otherwise.
                                if(NoticeUtil.openPermissionSetting(activity)){
                                    statusCallback(body,"1");
                                }else{
                                    statusCallback(body,"-1");
                                }
                            }
                            @Override
                            public void cancel() {
                                statusCallback(body,"-1");
                            }
                        })
                        .show();
            }
        });
    }


    //开启权限设置页面
    private void showMicrophoneAuth(final Activity activity, final Body body) {
        CommonAuthDialog.build(activity)
                .setTitle(activity.getString(R.string.enable_microphone))
                .setSummary(activity.getString(R.string.enable_microphone_summary))
                .setConfirmText(activity.getString(R.string.confirm_btn_text))
                .setCancelText(activity.getString(R.string.cancel_btn_text))
                .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
                    @Override
                    public void open() {
                        // "1" only means the app's settings page was launched, not that microphone
                        // access was granted; cancel answers "0".
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        statusCallback(body,String.valueOf(1));
                    }
                    @Override
                    public void cancel() {
                        statusCallback(body,String.valueOf(0));
                    }
                })
                .show();
    }

    private void runProgress(Activity activity,final Body body){
        LoadingBean dataBean = JsonUtil.fromJson(body.data,LoadingBean.class);
        Log.i(TAG, "runProgress:" + dataBean.toString());
        Plugin_game.Opt_updateProgressAndState data = new Plugin_game.Opt_updateProgressAndState();
        data.progress = 50;
        // Maps download progress into 50 to 99: float division keeps the fraction, which is scaled
        // by 49 and truncated. For cur 30 and total 60 the fraction 0.5 gives 24.5, cut to 24, so
        // progress is 74; cur equal to total gives 99.
        data.progress += (int) ((float) dataBean.cur / dataBean.total * 49.0F);
        data.desc =  activity.getString(R.string.loading_tip_1);
        data.repair = activity.getString(R.string.repair_title_text);
        // Only the progress view is updated; no status is sent back for this event.
        updateProgressBar(activity,data);

    }


    /**
     * 注销功能实现
     *
     */
    private void modoDisposeAccount(final Activity activity, final Body body) {
        // The cancellation-agreement URL is null when the package config has no agreement config;
        // the dialog receives it as it is.
        String  url = FlowGame.queryPackageConfigResult.getData().getAgreementConfig() != null ?
                FlowGame.queryPackageConfigResult.getData().getAgreementConfig().disposeAccountAgreementUrl : null;
        CancelAgreementDialog cancellationAgreementDialog = new CancelAgreementDialog(activity, url,
                new CancelAgreementDialog.AgreementListener() {
                    @Override
                    public void onAgreementCancel(View view) {
                        statusCallback(body,String.valueOf(0));
                    }

                    @Override
                    public void onAgreementConfirm(View view) {
                        // Confirming the agreement opens a second confirmation dialog, and only
                        // its confirm button answers "1".
                        CancellationDialog cancellationDialog = new CancellationDialog(activity);
                        cancellationDialog.setMessage(activity.getString(R.string.cancellation_summary))
                                .setTitle(activity.getString(R.string.cancellation_title))
                                .setConfirmButton(activity.getString(R.string.confirm_btn_text), v -> {
                                    // The status is sent before the success dialog opens, so it
                                    // goes out before that dialog ends the process.
                                    statusCallback(body,String.valueOf(1));
                                    cancellationDialog.dismiss();
                                    CancellationDialog cancellationSuccessDialog = new CancellationDialog(activity);
                                    cancellationSuccessDialog.setTitle(activity.getString(R.string.cancellation_title))
                                            .setMessage(activity.getString(R.string.cancellation_success_summary))
                                            .setCancelButton(activity.getString(R.string.confirm_btn_text), v1 -> {
                                                cancellationSuccessDialog.dismiss();
                                                // The success dialog shows only this button,
                                                // labelled with the confirm text because the confirm
                                                // button is hidden, and pressing it kills the
                                                // process.
                                                killMePlease();
                                            }).setConfirmBtnGone().show();
                                }).setCancelButton("取消", v -> {
                            cancellationDialog.dismiss();
                            statusCallback(body,String.valueOf(0));
                        }).show();

                    }
                });
        cancellationAgreementDialog.show();
    }

    /**
     * 注销保护期
     *
     */
    private void modoCancellation(final Activity activity, final Body body) {
        final CancellationProtectionBean cancellationProtectionBean = JsonUtil.fromJson(body.data, CancellationProtectionBean.class);
        // Only isDispose 1 shows the protection-period dialog; any other value shows nothing and
        // sends no reply.
        if (cancellationProtectionBean.isDispose == 1) {
            StringBuffer message = new StringBuffer();
            // Message is the protection-period summary followed directly by disposeTime, with no
            // separator.
            message.append(activity.getString(R.string.cancellation_protection_summary)).append(cancellationProtectionBean.disposeTime);
            CancellationDialog cancellationDialog = new CancellationDialog(activity);
            cancellationDialog.setTitle(activity.getString(R.string.cancellation_protection_title))
                    .setMessage(message.toString())
                    .setCancelButton(activity.getString(R.string.reject_btn_text), v -> {
                        // Rejecting closes the dialog and finishes the activity without answering
                        // the request.
                        cancellationDialog.dismiss();
                        activity.finish();
                    }).setConfirmButton(activity.getString(R.string.agree_btn_text),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statusCallback(body,"1");
                            cancellationDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     *
     * 设置是否同意游戏协议
     */
    private void modoAgreeAppAgreement(final Activity activity, final Body body) {
        AgreeBean agreeBean = JsonUtil.fromJson(body.data,AgreeBean.class);
        // Agree 1 stores true and 0 stores false; any other value leaves the stored flag as it
        // was, yet the request is still answered with "1".
        if (agreeBean.getAgree() == 1) {
            SPUtil.getInstance(activity).putBoolean("isAgreePolicy", true);
        }else if (agreeBean.getAgree() == 0) {
            SPUtil.getInstance(activity).putBoolean("isAgreePolicy", false);
        }
        statusCallback(body,"1");
    }

//显示游戏协议
    private void modoShowAppAgreement(final Activity activity, final Body body) {
        ShowAppAgreementBean showAppAgreementBean = JsonUtil.fromJson(body.data, ShowAppAgreementBean.class);
        // Data that parses to null is treated as a default bean.
        if (showAppAgreementBean == null) {
            showAppAgreementBean = new ShowAppAgreementBean();
        }
        boolean showAgreeBtn = showAppAgreementBean.getShowAgreeBtn() == 1;
        // 显示同意按钮时视为尚未同意
        SPUtil.getInstance(activity).putBoolean("isAgreePolicy", !showAgreeBtn);

        // Same agreement URL and PolicyActivity as loadGame, plus the "show_agreebtn" extra passed
        // through as the raw integer from the request.
        String policyUrl = FlowGame.queryPackageConfigResult.getData().getAgreementConfig().jsonConfig.agreementUrl;
        Intent intent = new Intent(activity, PolicyActivity.class);
        intent.putExtra("agreement_url",policyUrl);
        intent.putExtra("show_agreebtn",showAppAgreementBean.getShowAgreeBtn());
        PolicyActivity.startActivity(activity, intent, new PolicyActivity.OnBtnClickListener() {
            @Override
            public void onAgree() {
                //協議需要在同意後才設置user的agreement result
                boolean isFirstStart = FirstStartUtil.getFirstStart(activity);
                // Only on a first start does agreeing also set "userAgreementResult" and show the
                // auth explain dialog, here with a null configuration; on later starts agreeing
                // just answers "1".
                if (isFirstStart) {
                    SPUtil.getInstance(activity).putBoolean("userAgreementResult", true);
                    AuthDialog.showAuthExplainDialog(activity,null);
                }
                statusCallback(body,"1");
            }

            @Override
            public void onReject() {
                // The "-1" reply goes out before the process may be killed below, so the caller
                // gets it on a first start too.
                statusCallback(body,"-1");
                //only kill the process when it's from first start
                boolean isFirstStart = FirstStartUtil.getFirstStart(activity);
                if (isFirstStart) {
                    FirstStartUtil.resetFirstStart(activity);
                    killMePlease();
                }
            }
        });
        if (!showAgreeBtn) {
            //不显示同意按钮时直接回调成功
            statusCallback(body,"1");
        }
    }

//查询游戏协议
    private void modoQueryAppAgreement(final Context context, final Body body) {
        // Reports the "isAgreePolicy" flag written by modoAgreeAppAgreement and
        // modoShowAppAgreement, not the "userAgreementResult" flag that loadGame checks; status is
        // "1" when set, "-1" otherwise, with a localized title added.
        boolean isAgreePolicy = SPUtil.getInstance(context).getBoolean("isAgreePolicy");
        Map<String,String> data = new HashMap<>();
        if (isAgreePolicy) {
            data.put("status","1");
        } else {
            data.put("status","-1");
        }
        data.put("title",context.getString(R.string.agree_text_summary));

        body.data = JsonUtil.toJson(data);
        N2J(body);
    }

//回传JS就绪信息
    private void modoDoJsReady(final Context context, final Body body) {
        String appVersion = DeviceUtil.getAppVersionName(context);
        // Fallback used when the version name has fewer than three parts or the derived version
        // string is not a valid int. For example, "1.2" has no third part, "1.2.5-beta" gives
        // "1002" + "5-beta", and "3000.0.0" gives "3000000000", which exceeds Integer.MAX_VALUE.
        // All of them throw inside the try.
        Integer version = 1001001;
        try {
            version = Integer.parseInt(getVersionNum(context));
        } catch (Exception e) {
        }
        Integer appVersionCode = DeviceUtil.getVersionCode(context);
        String sysLang = PhoneUtil.getSystemLanguage(context);
        String userLang = FlowGame.userLanguage;
        // The release date is a fixed string sent with every reply, not read from the build.
        String releaseDate = "20191205.01";
        // Capability names sent to the caller as they are, including the repeated "invite";
        // Arrays.asList gives a fixed-size list.
        List<String> functionParameters = Arrays.asList("share", "evaluate", "custService", "bindPhone", "androidBtnBack", "invite",
                "screenShot", "bindAccount", "loadVideo", "playVideo", "appAgreement", "saveImageToLocal", "enterFanPage",
                "gameVideo", "setLang", "setGameArea", "clearResCache", "setVolume", "canModoPayCall", "forum", "oneShare", "forumEvent",
                "invite", "notifyAuth","unBindPhone","openUrl");
        // hotCloudData is always sent as an empty string.
        String hotCloudData = "";
        Map<String, Object> sysInfo = new HashMap<>();
        Map<String, Object> initParams = new HashMap<>();
        Map<String, Object> ab = new HashMap<>();
        Map<String, Object> info = new HashMap<>();
        Map<String, Object> serverParam = new HashMap<>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The boot results become Gson JSON trees by serializing and re-parsing them; this runs
        // outside the try below, so a failure here is not caught.
        JsonObject appInfoJson = new JsonParser().parse(gson.toJson(mBootResult.appInfo)).getAsJsonObject();
        JsonArray plugsJson = new JsonParser().parse(gson.toJson(mBootResult.plugins)).getAsJsonArray();
        JsonArray listJson = new JsonParser().parse(gson.toJson(mBootPluginResult)).getAsJsonArray();
        info.put("appInfo", appInfoJson);
        info.put("plugins", plugsJson);
        serverParam.put("list", listJson);
        // Entries are added in order, so an exception part-way leaves the later ones out: a
        // failing device call drops the rest of sysInfo and all of initParams and ab, and a
        // missing package config leaves ab empty.
        try {
            sysInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
            sysInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
            sysInfo.put("os", "android");
            sysInfo.put("osVersion", DeviceUtil.getBuildVersion());
            sysInfo.put("cpuType", DeviceUtil.getDeviceCpu());
            sysInfo.put("ram", DeviceUtil.getDeviceRam(context));
            sysInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
            sysInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
            sysInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            sysInfo.put("deviceId", DeviceUtil.getDeviceId(context));
            // The push registration ID is added only when the JPush class is found by name, so the
            // JPushInterface call is skipped when that library is absent.
            if (ClassUtil.isClassExists("cn.jpush.android.api.JPushInterface", true)) {
                sysInfo.put("pushDeviceId", JPushInterface.getRegistrationID(context));
            }

            initParams.put("url", FlowGame.queryPackageConfigResult.getUrl());
            initParams.put("userParams", FlowGame.queryPackageConfigResult.getData().getUserParams());
            ab.put("bootResult", info);
            ab.put("bootPluginResult", serverParam);
        } catch (Exception e) {
        }
        String simCountryCode = PhoneUtil.getSimCountryIso(context);
        String networkCountryCode = PhoneUtil.getNetworkCountryIso(context);
        doJsReady(body,appVersion, appVersionCode, version, sysLang, userLang, releaseDate,
                functionParameters, sysInfo, initParams, ab, hotCloudData, simCountryCode, networkCountryCode);

    }

    private void doJsReady(final Body body,final String appVersion, final Integer appVersionCode, final Integer appVersionNum
            , final String sysLang, final String userLang, final String releaseDate,
                           final List<String> functionParameters, final Map<String, Object> equipmentInfo,
                           final Map<String, Object> initParams,
                           final Map<String, Object> ab, final String hotCloudData,
                           final String simCountryCode, final String networkCountryCode) {
        // Each value goes under a fixed key in one map that replaces body.data; the parsed version
        // number is sent as appVersionNum next to the raw name in appVersion.
        Map<String,Object> data = new HashMap<>();
        data.put("appVersion",appVersion);
        data.put("appVersionCode",appVersionCode);
        data.put("appVersionNum",appVersionNum);
        data.put("sysLang",sysLang);
        data.put("userLang",userLang);
        data.put("releaseDate",releaseDate);
        data.put("functionParameters",functionParameters);
        data.put("equipmentInfo",equipmentInfo);
        data.put("simCountryCode",simCountryCode);
        data.put("networkCountryCode",networkCountryCode);
        data.put("hotCloudData",hotCloudData);
        data.put("initParams",initParams);
        data.put("ab",ab);

        body.data = JsonUtil.toJson(data);
        N2J(body);
    }

//获取版本数值返回string
    private static String getVersionNum(Context context) {
        // version -> versionNum
        // "1.2.5" -> 1002005
        String appVersion = DeviceUtil.getAppVersionName(context);
        // split takes a regular expression, so the dot must be escaped; an unescaped "." would
        // match every character and leave no parts.
        String[] arr = appVersion.split("\\.");
        // Needs at least three dot-separated parts, or indexing throws (modoDoJsReady then uses its
        // fallback); parts after the third are ignored. Each of the last two parts is padded to
        // three digits: "1.2.5" becomes "1" + "002" + "005" = "1002005", and "2.10.3" becomes
        // "2010003".
        return arr[0] + getVersionCode(arr[1]) + getVersionCode(arr[2]);
    }
//版本号分段补齐为三位
    private static String getVersionCode(String str) {
        // Pads a part to three digits only when it has one or two characters; an empty or longer
        // part is returned unchanged, so "1..5" gives "1" + "" + "005" = "1005" and "1.1234.0"
        // gives "11234000".
        String result = str;
        switch (str.length()) {
            case 1:
                result = "00" + str;
                break;
            case 2:
                result = "0" + str;
                break;
        }
        return result;
    }

    public static boolean isLoadFinished() {
        return mIsLoadFinished;
    }

    private void updateProgressBar(Activity activity,Plugin_game.Opt_updateProgressAndState data) {
        // Only progress, desc and repair are forwarded to the progress view.
        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,data.progress,data.desc,data.repair));
    }

    public static void restartGame(Activity activity) {
        // Starts a restart task for the launcher activity, then ends the process with exit code 0,
        // so static state such as mIsLoadFinished is not carried over.
        Intent intent = Intent.makeRestartActivityTask(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent());
        activity.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

//回调结果
    private void statusCallback(Body body,String status) {
        // Every status reply goes through here: body.data becomes {"status": status} and the whole
        // body is sent back through N2J.
        Map<String,String> data = new HashMap<>();
        data.put("status",status);
        body.data = JsonUtil.toJson(data);
        N2J(body);
    }
//通过RootView回传结果
    private void N2J(Body body) {
        String msg;
        try {
            // If the body cannot be serialized, an empty message is still emitted, so the listener
            // gets an event with no content.
            msg = JsonUtil.stringify(body);
        } catch (Exception ignore) {
            msg = "";
        }
        // The first argument of Data_rnToNative is null; only the message text is passed.
        RootView.emitter.emit(RootView.Data_rnToNative.EVENT, new RootView.Data_rnToNative(null, msg));
    }

    private void killMePlease() {
        // Kills this app's own process at once; unlike restartGame, nothing is started again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
