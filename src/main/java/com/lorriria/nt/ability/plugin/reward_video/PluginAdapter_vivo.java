/*
 * Adapts the VivoAdManager reward video SDK to the plugin's load and play calls. The first load
 * builds a VAdConfig from opt.mediaId and starts SDK init. The init success callback stores an
 * AdParams.Builder for opt.posId and calls loadAd, and later loads call loadAd directly with that
 * builder. loadAd creates a new UnifiedVivoRewardVideoAd whose listener reports ready or failed to
 * the static load callback and reports the close to the static play callback. play shows the ad
 * only after onAdReady has set isLoadCompleted.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_play;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_play;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.util.HashMap;

public class PluginAdapter_vivo extends PluginAdapter<Plugin_reward> {


    /**
     * Replaced on each loadAd; play shows whichever instance is current.
     */
    private UnifiedVivoRewardVideoAd mVivoRewardVideoAd;

    /**
     * Built once in the init success callback with the posId of that load. Later loads reuse it,
     * so any posId they pass is not read.
     */
    private AdParams.Builder mBuilder;

    /**
     * Static and shared by all instances. Each play replaces it, and onAdClose reads it when the
     * ad closes.
     */
    private static Callback<Result_play> mPlayCallback;

    /**
     * Static and shared. Each load replaces it, and the init and ad listeners read it when they
     * fire.
     */
    private static Callback<Result_load> mLoadCallback;

    /**
     * Set only in onAdReady and cleared at the start of each loadAd and when play shows the ad.
     * play refuses to show until it is true.
     */
    private boolean isLoadCompleted;

    private String TAG = "PluginAdapter_vivo";

    /**
     * Each load resets it to 0 and onRewardVerify sets it to 1; onAdClose reports it.
     */
    private int mRewarded;

    /**
     * Set to true on init success. The failed callback sets it back to false, so the next load
     * starts init again, as it also does while an earlier init is still pending.
     */
    private boolean isInit = false;

    public PluginAdapter_vivo(){
        classPath2CheckEnabled = "com.vivo.mobilead.model.VAdConfig";
        name = "vivo";
        version = "1.0.1";
        apiList.add("load");
        apiList.add("play");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    /**
     * The custom controller answers true to every permission question and returns null for IMEI
     * and location. Init reports back later: loading continues in suceess, and a failure goes out
     * as -1 through the load callback current at that moment.
     */
    public void initSdk(Activity activity, Opt_load opt) {
        VAdConfig vAdConfig = new VAdConfig.Builder().setMediaId(opt.mediaId).setDebug(false).setCustomController(new VCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return true;//应用是否可以使用WiFi状态
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;//应用是否可以使用地理位置
            }

            @Override
            public VLocation getLocation() {
                return null;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;//应用是否可以使用手机状态
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;//应用是否可以使用写外部存储
            }

            @Override
            public boolean isCanPersonalRecommend() {
                return true;//应用是否开启个性化推荐
            }

            @Override
            public boolean isCanUseApplist() {
                return true;//应用是否可以使用应用列表
            }

            @Override
            public boolean isCanUseImsi() {
                return true;//应用是否可以获取imsi
            }
        }).build();
        // The application is passed for init, but the activity is kept in the callback for loadAd.
        VivoAdManager.getInstance().init(activity.getApplication(),vAdConfig, new VInitCallback() {
            @Override
            public void suceess() {
                isInit = true;
                mBuilder = new AdParams.Builder(opt.posId);
                loadAd(activity);
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                isInit = false;
                if(mLoadCallback != null) mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-1)));
            }
        });
    }

    /**
     * Only -1 and -2 are mapped here. onAdFailed does not use these codes and sends its own type
     * with the SDK code and message.
     */
    @Override
    protected void setDefaultMsg(Context context){
        super.setDefaultMsg(context);
        mDefaultMsg.put(-1,"vivo_ad_init_failed");
        mDefaultMsg.put(-2,"vivo_ad_play_failed");
    }

    /**
     * mRewarded is cleared before init so that the value belongs to this load cycle, even when
     * loading continues later from the init callback.
     */
    public void load(Activity activity, Opt_load opt, Callback<Result_load> callback) {
        mLoadCallback = callback;
        mRewarded = 0;
        if(!isInit){
            initSdk(activity,opt);
        }else{
            loadAd(activity);
        }
    }

    /**
     * Needs mBuilder, which is set only in the init success callback; load reaches here only after
     * init has succeeded.
     */
    protected void loadAd(Activity activity){
        isLoadCompleted = false;
        //实例化对象
        mVivoRewardVideoAd = new UnifiedVivoRewardVideoAd(activity, mBuilder.build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdReady() {
                isLoadCompleted = true;
                if(mLoadCallback!=null) mLoadCallback.success(new Result_load("vivo_ad_ready","",1,null));
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // The SDK code becomes a string inside a JSON object next to msg, so code 5 is
                // sent as "5".
                HashMap<String,String> map = new HashMap<>();
                map.put("code", vivoAdError.getCode()+"");
                map.put("msg", vivoAdError.getMsg());
                String json = new Gson().toJson(map);
                if (mLoadCallback!=null){
                    mLoadCallback.fail(new Msg_video("vivo_ad_failed",json));
                }
            }

            @Override
            public void onAdClose() {
                if(mPlayCallback != null){
                    mPlayCallback.success(new Result_play("vivo_ad_close","",1,mRewarded,""));
                }
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onRewardVerify() {
                mRewarded = 1;
            }
        });
        //设置媒体控制监听器，监听视频播放过程的回调
        mVivoRewardVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoCompletion() {

            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {

            }

            @Override
            public void onVideoCached() {

            }

        });
        // Starts the request, which is answered later by onAdReady or onAdFailed.
        mVivoRewardVideoAd.loadAd();
    }

    /**
     * opt is not read; the ad shown is the one from the last loadAd. isLoadCompleted is cleared
     * before showAd, so the same loaded ad cannot be shown a second time.
     */
    public void play(Activity activity, Opt_play opt, Callback<Result_play> callback) {
        mPlayCallback = callback;
        // A load that has not finished, an ad already shown and a missing ad object all fail
        // with -2.
        if(isLoadCompleted){
            if(mVivoRewardVideoAd != null){
                isLoadCompleted = false;
                mVivoRewardVideoAd.showAd(activity);
            }else{
                if(callback != null)callback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2)));
            }
        }else{
            if(callback != null)callback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2)));
        }
    }


}
