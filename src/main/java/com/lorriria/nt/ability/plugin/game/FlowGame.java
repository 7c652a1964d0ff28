/*
 * Fetches the package configuration for a launch by posting device and app details to a chain of
 * base URLs until one answers, then drives the loading screen through RootView event emissions.
 * queryPackageConfig resets the retry state and reads the CDN list saved by an earlier successful
 * call. It builds one callback whose fail method advances the static indices and calls
 * queryInternal again. Success may update the RN bundle, saves the new init config for the next
 * launch, and applies the loading image and 18+ switches. queryPackageConfigWithData reuses the
 * same static index and sdkAddress but only returns the raw response.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 流量游戏相关业务
 */
public class FlowGame {

    //构建游戏信息实体类
    public static QueryPackageBean queryPackageConfigResult;
    //所选语言
    public static String userLanguage = "";

    /**
     * Default request path; always used with SDK_URL, and used with a cached CDN base only when
     * the saved init config has no path.
     */
    private static final String PATH_URL = "/pack/queryPackageConfig";
    /**
     * Base URL used once the cached CDN list is used up; queryPackageConfig and its fail path swap
     * it for override entries and later for DEFAULT_SDK_URL.
     */
    public static String SDK_URL = "";

    /**
     * SharedPreferences key holding the last successful InitConfig as JSON; written on success and
     * read by getSdkAddress and getHttpPath.
     */
    private static final String KEY_INIT_CND = "Flow_init_cdn";

    /**
     * CDN bases from the saved init config, tried in order before SDK_URL; reloaded at the start
     * of each query.
     */
    private static ArrayList<String> sdkAddress = new ArrayList<>();
    /**
     * Externally supplied replacement base URLs; the reference is kept as given, so later changes
     * to the caller's list are seen here.
     */
    private static ArrayList<String> OVERRIDE_SDK_URL_LIST;

    /**
     * Position of the next unused entry in OVERRIDE_SDK_URL_LIST.
     */
    private static int overrideIndex = 0;
    /**
     * Position in sdkAddress for the next request; once it reaches sdkAddress.size(),
     * queryInternal uses SDK_URL instead.
     */
    private static int index = 0;

    /**
     * SDK_URL as it was before an override entry replaced it; tried last, once.
     */
    private static String DEFAULT_SDK_URL = "";

    /**
     * Set when DEFAULT_SDK_URL has been tried in this run, so the fail path cannot loop back to
     * it.
     */
    private static boolean NO_URL_LEFT = false;

    /**
     * Generated on first use and reused for the life of the process, so every request and retry
     * sends the same value.
     */
    private static String session0;

    /**
     * Sent as "mode" only when not empty.
     */
    private static String GAME_ENV = "";

    private static final String TAG = "FlowGame";

    public static void queryPackageConfig(final Activity context, String packageName, String language, final RootView.OnInitCallback onInitCallback){

        // Reset per call so a new query starts at the first override entry and may fall back to
        // the default again.
        overrideIndex = 0;
        NO_URL_LEFT = false;
        // 优先使用 DomainOverrideUtil 工具类提供的URL进行SDK加载
        if (DomainOverrideUtil.ENABLE && !(OVERRIDE_SDK_URL_LIST == null || OVERRIDE_SDK_URL_LIST.isEmpty())) {
            Log.d(TAG, "DomainOverrideUtil.ENABLE为true，默认url: " + SDK_URL);
            // 当平滑切换URL使用完了之后，将SDK_URL变为默认值
            if (!OVERRIDE_SDK_URL_LIST.contains(SDK_URL)) DEFAULT_SDK_URL = SDK_URL;
            // Only when the current SDK_URL is not itself an override entry is it saved as
            // DEFAULT_SDK_URL, so a repeat call after a swap keeps the first default. Taking entry
            // 0 here leaves overrideIndex at 1, so the fail path goes on from the second entry.
            SDK_URL = OVERRIDE_SDK_URL_LIST.get(overrideIndex++);
            Log.d(TAG, "DomainOverrideUtil已替换默认url为: " + SDK_URL);
        }
        index = 0;
        // Rebuilt from the stored init config, so the CDN list from the previous successful
        // response is tried first.
        sdkAddress = getSdkAddress(context);

        userLanguage = language;
        //设备语言
        final String finalSystemLanguage = PhoneUtil.getSystemLanguage(context);
        //设备id
        final String finalDeviceId = PluginMgr.getInstance().onDeviceCallback.result();
        //sessionId
        final String finalSession0 = getSession0();

        // Shared by every attempt of this query; fail re-passes this same object to queryInternal.
        final FlowHttp.RequestCallback requestCallback = new FlowHttp.RequestCallback() {

            @Override
            public void success(String responseServer) {
                //请求结束时间
                RecordTimes.endMs = System.currentTimeMillis();
                Gson gson = new Gson();
                QueryPackageBean queryPackageBean;
                try {
                    // Malformed JSON is treated the same as a non-success status.
                    queryPackageBean = gson.fromJson(responseServer, QueryPackageBean.class);
                } catch (JsonSyntaxException e) {
                    queryPackageBean = null;
                }
                // Stored even when null, so it always reflects the latest response rather than an
                // older good one.
                queryPackageConfigResult = queryPackageBean;
                // Any of these three conditions ends the query with "Data error" and does not try
                // the remaining URLs.
                if (queryPackageBean == null || !("success".equals(queryPackageBean.getStatus())) || queryPackageBean.getData() == null){
                    RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(context, "Data error", null));
                    if (onInitCallback != null){
                        onInitCallback.finish();
                    }
                }else {
                    queryAppConfigSuccess(responseServer, queryPackageBean, gson);
                }
            }

            private void queryAppConfigSuccess(String result, QueryPackageBean queryPackageBean, Gson gson) {

                //加载中动画
                RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(context, 11, "", ""));
                //获取数据Success , 更新页面
                RootView.emitter.emit(RootView.Data_querySuccess.EVENT, new RootView.Data_querySuccess(context, "", result));

                // Both branches emit progress 30, initReact with the response and finish; the
                // bundle branch waits for the update callback first.
                if (queryPackageBean.getData().getBundleConfig() != null){
                    final QueryPackageBean.BundleConfig bundleConfig = queryPackageBean.getData().getBundleConfig();
                    Plugin_game.Opt_updateBundle opt = new Plugin_game.Opt_updateBundle();
                    opt.cdnList = bundleConfig.getCdnList();
                    opt.path = bundleConfig.getPath();
                    opt.updateTimeOut = bundleConfig.getUpdateTimeOut();
                    // A try count of zero or below falls back to 2 attempts.
                    if (bundleConfig.getTryCount() > 0){
                        opt.tryCount = bundleConfig.getTryCount();
                    }else {
                        opt.tryCount = 2;
                    }
                    opt.connectTimeout = 10000;
                    opt.updateMode = "immediate";  //立即更新
                    // The handler ignores msg, so a failed bundle update still continues to init
                    // with the same response.
                    RnCodePush.getInstance().updateBundle(context, opt, new Callback<Plugin_game.Result_updateBundle>() {
                        @Override
                        protected void onHandler(Msg msg, Plugin_game.Result_updateBundle bundleResult) {
                            //加载完bundle更新动画
                            RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(context, 30, "", ""));
                            //初始化Viewstub
                            RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(context, null, result));
                            //执行下一步操作
                            if (onInitCallback != null){
                                onInitCallback.finish();
                            }
                        }
                    }, info -> {
                        //loading进度条更新
                        RootView.emitter.emit(RootView.Data_updateBundleProgress.EVENT, new RootView.Data_updateBundleProgress(context, info));
                    });
                }else {
                    //加载完bundle更新动画
                    RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(context, 30, "", ""));
                    //初始化Viewstub
                    RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(context, null, result));
                    //执行下一步操作
                    if (onInitCallback != null){
                        onInitCallback.finish();
                    }
                }

                // Saved after finish may already have run; it only affects the CDN list and path
                // used by the next query.
                if (queryPackageBean.getData().getInitConfig() != null){
                    SPUtil.getInstance(context).putString(KEY_INIT_CND, gson.toJson(queryPackageBean.getData().getInitConfig()));
                }

                //加载页背景图
                if (queryPackageBean.getData().getAppConfig() != null){
                    // The loading image is saved first and the Data_loadImage event fires from its
                    // callback with the saved path.
                    final String loadingImage = queryPackageBean.getData().getAppConfig().getAppLoadPageUrl();
                    LoadImage.saveImage(context, loadingImage,
                            path -> RootView.emitter.emit(RootView.Data_loadImage.EVENT, new RootView.Data_loadImage(context)));
                }

                // Without switches no 18+ handling is done.
                if (queryPackageBean.getData().getSwitches() == null){
                    return;
                }
                // The variant flag is checked first, so when both flags are 1 only the variant
                // image and float layout are used.
                if (queryPackageBean.getData().getSwitches().getShowVerEighteenAgeTips() == 1){
                    //设置加载背景为18+动画
                    int id = context.getResources().getIdentifier("loading_vie_aud", "mipmap", context.getPackageName());
                    // getIdentifier returns 0 when no such mipmap exists, and that 0 is passed on
                    // as is.
                    RootView.emitter.emit(RootView.Data_loadImage.EVENT, new RootView.Data_loadImage(context, id));

                    RootView.emitter.emit(RootView.Data_showR18Float.EVENT, new RootView.Data_showR18Float(context, R.layout.layout_r18_float_vie_aud));

                }else if (queryPackageBean.getData().getSwitches().getShowEighteenAgeTips() == 1){
                    //是否显示18+提示
                    RootView.emitter.emit(RootView.Data_showR18Float.EVENT, new RootView.Data_showR18Float(context, R.layout.layout_r18_float));
                }

            }


            @Override
            public void fail(String responseServer) {
                // With two cached CDNs the order is: index 0 and 1 use the CDNs, index 2 (≤ size)
                // uses SDK_URL, index 3 goes on to the override list. With an empty list, SDK_URL
                // is tried once and index 1 skips to the overrides.
                index++;
                if (index <= sdkAddress.size()){
                    queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, this);
                    return;
                }
                // 如果平滑切换URL列表还有未使用的值，将该值赋值给 SDK_URL
                else if (OVERRIDE_SDK_URL_LIST != null && OVERRIDE_SDK_URL_LIST.size() > overrideIndex) {
                    SDK_URL = OVERRIDE_SDK_URL_LIST.get(overrideIndex++);
                    Log.d(TAG, "URL加载失败，正在使用DomainOverrideUtil提供的URL进行加载：" + SDK_URL);
                    // 要增加递归调用，上面if有判断，超出集合的索引会崩溃
                    queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, this);
                    return;
                }
                // 若默认的URL不为空且OVERRIDE_SDK_URL_LIST的URL全部失败，则使用默认的URL
                else if (!DEFAULT_SDK_URL.isEmpty() && !NO_URL_LEFT) {
                    Log.e(TAG, "DomainOverrideUtil提供的URL与缓存的URL全部失败，回退到默认URL：" + DEFAULT_SDK_URL);
                    NO_URL_LEFT = true;
                    SDK_URL = DEFAULT_SDK_URL;
                    queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, this);
                    return;
                }


                // Every URL has failed: the raw failure text goes to both the init and load-error
                // listeners before finish.
                RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(context, responseServer, null));

                RootView.emitter.emit(NativeRootView.Data_loadError.EVENT, new NativeRootView.Data_loadError(context, responseServer));

                if (onInitCallback != null) {
                    onInitCallback.finish();
                }

            }
        };

        //请求开始时间
        RecordTimes.startMs = System.currentTimeMillis();
        // Start time is set just before the first attempt; end time is set only in success.
        queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, requestCallback);

    }

    /**
     * Returns an empty list when nothing is stored or the stored config has no CDNs, which makes
     * queryInternal use SDK_URL.
     */
    private static ArrayList<String> getSdkAddress(Context context){
        ArrayList<String> arrayList = new ArrayList<>();
        final String json = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        if (!TextUtils.isEmpty(json)){
            QueryPackageBean.InitConfig initConfig = new Gson().fromJson(json, QueryPackageBean.InitConfig.class);
            if (initConfig != null && initConfig.getCdnList() != null && initConfig.getCdnList().length > 0){
                arrayList.addAll(Arrays.asList(initConfig.getCdnList()));
            }
        }
        return arrayList;
    }

    /**
     * The path that goes with a cached CDN base; PATH_URL is used when none is stored.
     */
    private static String getHttpPath(Context context){
        final String json = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        if (!TextUtils.isEmpty(json)){
            QueryPackageBean.InitConfig initConfig = new Gson().fromJson(json, QueryPackageBean.InitConfig.class);
            if (initConfig != null && !TextUtils.isEmpty(initConfig.getPath())){
                return initConfig.getPath();
            }
        }
        return PATH_URL;
    }

    private static void queryInternal(Context context,String finalSystemLanguage, String finalDeviceId, String packageName, String language, String finalSession0, FlowHttp.RequestCallback requestCallback){
        String url;
        // When index is past the CDN list, the current SDK_URL is used, which is why the fail path
        // may move index one beyond the last CDN.
        if (sdkAddress.isEmpty() || index >= sdkAddress.size()){
            url = SDK_URL + PATH_URL;
        }else {
            url = sdkAddress.get(index) + getHttpPath(context);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            //包名
            String packName = context.getPackageName();
            // A channel package name, when provided, replaces the app's own package name.
            if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
                packName = PluginMgr.getInstance().onChannelPackNameCallback.result();
            }
            jsonObject.put("packageName", packName);
            // Always "zh"; the player's choice is sent separately as userLanguage.
            jsonObject.put("language", "zh");
            //平台
            jsonObject.put("platform", "android");
            //是否返回用户地区信息等
            jsonObject.put("userParams", true);
            //设备语言
            jsonObject.put("sysLanguage", finalSystemLanguage);
            //玩家选择的语言
            jsonObject.put("userLanguage", language);
            //系统配置的国家码
            jsonObject.put("simCountryCode", PhoneUtil.getSimCountryIso(context));
            //网络国家码
            jsonObject.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(context));
            //版本号
            jsonObject.put("version", getVersionNum(context));
            //设备id
            jsonObject.put("deviceId", finalDeviceId);
            //上一次玩的游戏id（默认为空）跳转到首页固定传空
            jsonObject.put("lastTimeGameId", packageName);

            //运行环境（默认为空） 如：体验服（experience）
            if (!GAME_ENV.isEmpty()) {
                // Omitted entirely when no environment was set.
                jsonObject.put("mode", GAME_ENV);
            }

            jsonObject.put("session0", finalSession0);
            //系统时区
            jsonObject.put("timeZone", DeviceUtil.getTimeZone());
            //egret版本
            jsonObject.put("egretNativeSupportVersion","1.1.3");
            // Device details are sent as a nested object under equipmentInfo.
            JSONObject jsonObjectEquipmentInfo = new JSONObject();
            // 设备型号
            jsonObjectEquipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
            // 设备品牌
            jsonObjectEquipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
            // 操作系统类型
            jsonObjectEquipmentInfo.put("os", "android");
            // 系统版本
            jsonObjectEquipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());
            // CPU类型
            jsonObjectEquipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());
            // ram
            jsonObjectEquipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));
            // 屏幕高度
            jsonObjectEquipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
            // 屏幕宽度
            jsonObjectEquipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
            // 网络类型
            jsonObjectEquipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            jsonObject.put("equipmentInfo", jsonObjectEquipmentInfo);

        } catch (Exception e) {
            // A failed put is only logged, and the request is still sent with the fields set so
            // far.
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        // FlowHttp reports back through success or fail on the given callback, which is what
        // drives the retry chain.
        FlowHttp.okhttpRequestPost(context, url, requestBody, requestCallback);
    }

    private static String getVersionNum(Context context){
        //版本号
        String version = DeviceUtil.getAppVersionName(context);
        // Appending ".0.0" makes sure there are at least three parts. Example: "2.5.13" becomes
        // "2" + "005" + "013" = "2005013", and "3" becomes "3000000".
        String[] split = (version + ".0.0").split("\\.");
        return split[0] + getVersionCode(split[1]) + getVersionCode(split[2]);
    }

    /**
     * 版本号
     */
    private static String getVersionCode(String code) {
        // Pads one or two characters to three ("7" → "007", "42" → "042"); longer or empty strings
        // are returned unchanged.
        int length = code.length();
        if (length == 1) {
            code = "00" + code;
        } else if (length == 2) {
            code = "0" + code;
        }
        return code;
    }

    private static String getSession0(){
        if (session0 != null){
            return session0;
        }

        char[] arr = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Math.random() is below 1, so the index stays in 0 to 35; the result is 32 characters
            // from digits and uppercase letters.
            buffer.append(arr[(int) (Math.random() * 36)]);
        }
        session0 = buffer.toString();
        return session0;
    }

    //设置运行环境（mode）
    public static void setGameEnv(String gameEnv){
        GAME_ENV = gameEnv;
    }

    //该函数可供外部传入url
    public static void setOverrideSdkUrlList(ArrayList<String> urlList) {
        OVERRIDE_SDK_URL_LIST = urlList;
    }

    /**
     * 仅获取data数据
     */
    public static void queryPackageConfigWithData(final Activity context, String packageName, String language, final RootView.OnInitWithDataCallback onInitCallback){
        // Unlike queryPackageConfig, this does not reset overrideIndex or SDK_URL, and does not
        // set userLanguage, queryPackageConfigResult or the timing fields.
        index = 0;
        sdkAddress = getSdkAddress(context);
        //设备语言
        final String finalSystemLanguage = PhoneUtil.getSystemLanguage(context);
        //设备id
        final String finalDeviceId = PluginMgr.getInstance().onDeviceCallback.result();
        //sessionId
        final String finalSession0 = getSession0();
        // Only the raw response is handed back; no UI events are emitted and no config is saved.
        queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, new FlowHttp.RequestCallback() {

            @Override
            public void success(String result) {
                Gson gson = new Gson();
                QueryPackageBean queryPackageBean;
                try {
                    queryPackageBean = gson.fromJson(result, QueryPackageBean.class);
                } catch (JsonSyntaxException e) {
                    queryPackageBean = null;
                }
                // A bad response is reported as "Data_err" with null data, and a good one as an
                // empty error with the full response.
                if (queryPackageBean == null || !("success".equals(queryPackageBean.getStatus())) || queryPackageBean.getData() == null){
                    if (onInitCallback != null){
                        onInitCallback.finish("Data_err", null);
                    }
                }else {
                    if (onInitCallback != null){
                        onInitCallback.finish("", result);
                    }
                }
            }

            @Override
            public void fail(String log) {
                // Same CDN-then-SDK_URL order as the main query, but without the override and
                // default fallbacks; after the last attempt the last failure text is passed on.
                index++;
                if (index <= sdkAddress.size()){
                    queryInternal(context, finalSystemLanguage, finalDeviceId, packageName, language, finalSession0, this);
                }else {
                    if (onInitCallback != null){
                        onInitCallback.finish(log, null);
                    }
                }
            }
        });
    }
}
