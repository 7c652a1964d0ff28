/*
 * Sends client logs and error reports to the game SDK server through Retrofit. A lazily built
 * singleton holds one Retrofit instance and one PostService created from it, and both public
 * methods go through getService so they share that client. postClientLog appends the device id to
 * the caller's text and forwards the reply to an optional callback. postErrorLog gathers device,
 * network and game-loading state into a JSON body and ignores the reply; getOtherMessage and its
 * helpers pack the loading details into a nested JSON string.
 */
package com.lorriria.nt.module.base.poster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.FlowHttp;
import com.lorriria.nt.ability.plugin.game.GameZip;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.nt.module.base.bean.OtherMessageBean;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FileUtil;
import com.lorriria.util.NetworkUtil;
import com.lorriria.util.PermissionUtil;
import com.lorriria.util.PhoneUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 发送遊戲log
 */
public class PostLogHttp {

    private static PostLogHttp mInstance;

    private Retrofit mRetrofit;

    private PostService mPostService;

    private PostLogHttp() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object, so the
     * cached Retrofit and service are built only once.
     */
    public static PostLogHttp getInstance() {

        if (mInstance == null) {
            mInstance = new PostLogHttp();
        }
        return mInstance;
    }

    /**
     * Uses the SDK base URL and the shared OkHttpClient from FlowHttp, with Gson turning responses
     * into ModoBaseJson.
     */
    private Retrofit getRetrofit(Context context) {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(FlowGame.SDK_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(FlowHttp.getOkHttpClient())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * 获取service
     */
    private PostService getService(Context context) {

        if (mPostService == null) {
            mPostService = getRetrofit(context).create(PostService.class);
        }

        return mPostService;
    }
    /**
     * 发送游戏log
     */
    public void postClientLog(Context context, String data,Callback<ModoBaseJson> callback) {
        String deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        PostService postService = getService(context);
        // The device id is appended to the text, e.g. data "boot ok" with id "abc" is posted as
        // "boot ok| deviceId: abc".
        Call<ModoBaseJson> call = postService.postClientLog(data+"| deviceId: "+deviceId);
        // Runs asynchronously; the wrapper only forwards to the caller's callback, so a null
        // callback is allowed.
        call.enqueue(new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                if (callback != null) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });

    }


    /**
     * 发送错误log
     */
    public void postErrorLog(Context context, EgretNativeAndroid nativeAndroid, String errorMsg) {

        // Without a connection the report is dropped silently rather than queued.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appId", "");
            jsonObject.put("gameUrl", FlowGame.queryPackageConfigResult.getUrl());
            jsonObject.put("platform", "android");
            jsonObject.put("networkType", DeviceUtil.getDeviceNetworkType(context));
            jsonObject.put("packageVersion", DeviceUtil.getAppVersionName(context));
            jsonObject.put("phoneSystemVersion", DeviceUtil.getBuildVersion());
            jsonObject.put("phoneSystemLang", PhoneUtil.getSystemLanguage(context));
            jsonObject.put("deviceName", DeviceUtil.getPhoneBrandModel());
            jsonObject.put("memoryState", DeviceUtil.getDeviceRam(context));
            jsonObject.put("otherMsg", getOtherMessage(context, nativeAndroid));
            jsonObject.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
            jsonObject.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType type = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(type, jsonObject.toString());

        PostService postService = getService(context);
        Call<ModoBaseJson> call = postService.postErrorLog(body);
        // Both the reply and any failure are ignored, so error reporting never calls back.
        call.enqueue(new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {

            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {

            }
        });

    }

    /**
     * Any exception while building the bean, such as a missing config object, yields an empty
     * string instead of failing the report.
     */
    private String getOtherMessage(Context context, EgretNativeAndroid nativeAndroid) {

        boolean hasStoragePermission = PermissionUtil.check(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        String result = "";
        try {
            Gson gson = new Gson();
            OtherMessageBean otherMessageBean = new OtherMessageBean(
                    hasStoragePermission,
                    getPreloadPath(nativeAndroid),
                    FlowGame.queryPackageConfigResult.getData().getAppConfig().getLoadModeIs(),
                    GameZip.getInstance().isZipLoaded(),
                    GameZip.getInstance().isZipUnZipped(),
                    getRunMode(nativeAndroid),
                    NativeEventProcessor.isLoadFinished() ? 1 : 0,
                    getPreLoadFiles(context, nativeAndroid)
            );
            result = gson.toJson(otherMessageBean);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 获取运行模式
     */
    private String getRunMode(EgretNativeAndroid nativeAndroid) {
        // A null preloadPath means html mode; an empty string still counts as zip here, although
        // getPreloadPath treats it as absent.
        return nativeAndroid.config.preloadPath == null ? "html" : "zip";
    }

    /**
     * 查询path
     */
    private String getPreloadPath(EgretNativeAndroid nativeAndroid) {

        // Checks each link in turn, so a missing config or an empty path returns null.
        if (nativeAndroid != null && nativeAndroid.config != null
                && !TextUtils.isEmpty(nativeAndroid.config.preloadPath)) {
            return nativeAndroid.config.preloadPath;
        }
        return null;
    }

    /**
     * 获取文件
     */
    private List<String> getPreLoadFiles(Context context, EgretNativeAndroid nativeAndroid) {
        // Stays null when there is no preload path, rather than becoming an empty list.
        List<String> list = null;
        if (getPreloadPath(nativeAndroid) != null) {
            list = new ArrayList<>();
            try {
                List<String> loopDir = new ArrayList<String>();
                FileUtil.loopDir(loopDir, new File(FileUtil.resolvePath(context, getPreloadPath(nativeAndroid))));
                list.addAll(loopDir);
            } catch (Exception error) {
                // If the directory walk throws, the list carries the error message in place of
                // file names.
                list.add(error.getMessage());
            }
        }
        return list;
    }
}
