/*
 * Adapts the ATSDK reward video API to the plugin's load and play calls. The first load
 * initialises the SDK. Each load then gets an ATRewardVideoAd for the unit id from TopOnVideoUtil,
 * stores it in rewardVideoAds and starts loading it, and play looks the ad up by the same unit id
 * and shows it. Results arrive later through SDK listeners, which report to the callbacks held in
 * the static mLoadCallback and mPlayCallback fields. A later load or play therefore replaces the
 * callback that an earlier pending request will reach. mRewarded is reset on load, set by onReward
 * and reported by onPlayClose.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_play;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_play;
import com.lorriria.nt.ability.plugin.reward_video.callback.ToponLoadCallback;
import com.lorriria.nt.ability.plugin.reward_video.callback.ToponPlayCallback;

import java.util.HashMap;

public class PluginAdapter_topon extends PluginAdapter<Plugin_reward> {
    /**
     * Keyed by unit id. load overwrites any existing entry for the same id, and play only shows an
     * ad found here, so load must run for a unit id before play can show it.
     */
    private HashMap<String,ATRewardVideoAd> rewardVideoAds = new HashMap<>();

    /**
     * Set to true only after ATSDK.init has been called in initATsdk, and never set back to false.
     */
    private boolean isInit = false;

    private static final String TAG = "PluginAdapter_topon";

    /**
     * 0 until onReward fires for the shown ad, then 1. Each load that passes the init check sets
     * it back to 0, and onPlayClose passes it as the rewarded value of Result_play.
     */
    private int mRewarded;

    /**
     * Static, so every instance shares it. Each load replaces it, and the load listener reads it
     * only when the SDK answers.
     */
    private static Callback<Result_load> mLoadCallback;

    private static Callback<Result_play> mPlayCallback;

    /**
     * Fills the base-class fields; apiList names the two public entry points, load and play.
     */
    public PluginAdapter_topon(){
        classPath2CheckEnabled = "com.anythink.rewardvideo.api.ATRewardVideoAd";
        name = "topon";
        version = "1.0.1";
        apiList.add("load");
        apiList.add("play");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    /**
     * Runs only from load while isInit is false. load stores the callback first so that the -3
     * failure reported here reaches the caller.
     */
    public void initATsdk(Activity activity){
        // On an x86_64 device the SDK is not initialised and isInit stays false. Every later load
        // repeats this check and stops there, and play fails with -2.
        if (Build.CPU_ABI.equals("x86_64") || Build.CPU_ABI2.equals("x86_64")) {
            Log.e(TAG,"TopOn does not support x86_ 64 architecture");
            if(mLoadCallback != null)mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-3)));
        }else{
            ATSDK.setNetworkLogDebug(true);
            // The app id and key are read from string resources, and the application context is
            // passed instead of the activity.
            ATSDK.init(activity.getApplicationContext(), activity.getResources().getString(R.string.topon_app_id), activity.getResources().getString(R.string.topon_app_key));
            isInit = true;
        }
    }

    /**
     * Adds text for the adapter's own codes (-1 to -3), for 110, which is used when an SDK error
     * code is not numeric, and for SDK codes that the load and play listeners pass through after
     * parsing.
     */
    @Override
    protected void setDefaultMsg(Context context){
        super.setDefaultMsg(context);
        mDefaultMsg.put(-1, "load unitID is null");
        mDefaultMsg.put(-2, "play unitID is null");
        mDefaultMsg.put(-3, "not support x86_ 64");
        mDefaultMsg.put(110, "code failed to convert to int");
        mDefaultMsg.put(10001, "invalid appid or app key");
        mDefaultMsg.put(10003, "invalid app");
        mDefaultMsg.put(10004, "invalid placement");
        mDefaultMsg.put(9999, "network error");
        mDefaultMsg.put(2003, "maximum number of advertisements");
        mDefaultMsg.put(3001, "policy acquisition error");
        mDefaultMsg.put(3002, "one of appid, appkey and placementid is empty");
        mDefaultMsg.put(4001, "third party error");
        mDefaultMsg.put(4002, "context has been destroyed");
        mDefaultMsg.put(4003, "advertising  closed");
        mDefaultMsg.put(4004, "no advertising source");
    }

    /**
     * Example: an empty unitId fails with the code for -1 and sends no SDK request. A non-empty id
     * replaces any stored ad for that id and starts a new load.
     */
    public void load(Activity activity, Opt_load opt, Callback<Result_load> callback) {
        mLoadCallback = callback;
        if(!isInit){
            initATsdk(activity);
            // Init did not happen, and initATsdk has already reported -3, so the method returns
            // without sending a second result.
            if(!isInit) return;
        }
        mRewarded = 0;
        String unitId = opt.unitId;
        if(unitId == null || unitId.isEmpty()){
            if(mLoadCallback != null) mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-1)));
        }else{
            ATRewardVideoAd mRewardVideoAd = TopOnVideoUtil.getInstances().init(activity,unitId);
            rewardVideoAds.put(unitId,mRewardVideoAd);
            toponLoadRewardedAd(mRewardVideoAd);
        }
    }

    public void play(Activity activity, Opt_play opt, Callback<Result_play> callback) {
        // Before a successful init nothing can have been loaded, so play fails with -2.
        if(!isInit){
            if(callback != null) callback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2)));
            return;
        }

        mPlayCallback = callback;

        String unitId = opt.unitId;
        if(rewardVideoAds.get(unitId)!=null){
            toponPlayRewardedAd(rewardVideoAds.get(unitId));
        }else{
            if(mPlayCallback != null){
                mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2)));
            }
        }
    }

    /**
     * 加载广告
     */
    private void toponLoadRewardedAd(ATRewardVideoAd mRewardVideoAd) {
        // Both outcomes go to whichever load callback is current when the SDK answers, which may
        // not belong to the call that started this load.
        TopOnVideoUtil.getInstances().loadToponAd(mRewardVideoAd, new ToponLoadCallback() {
            @Override
            public void onloadSuc() {
                Log.i(TAG, "onloadSuc--: " );
                if(mLoadCallback != null) mLoadCallback.success(new Result_load("topon_load","",1,null));
            }

            @Override
            public void onLoadFailed(AdError adError) {
                Log.i(TAG, "onLoadFailed--: " + adError.getFullErrorInfo());
                // AdError codes are strings. A code of "4001" is parsed and mapped as 4001, while
                // a non-numeric code makes parseInt throw and is reported as 110. The full error
                // info is passed along in both cases.
                if(mLoadCallback != null){try {
                    int code = Integer.parseInt(adError.getCode());
                    mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(code),adError.getFullErrorInfo()));
                }catch (Exception e){
                    mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(110),adError.getFullErrorInfo()));
                }}
            }
        });
    }



    /**
     * 播放广告
     */
    private void toponPlayRewardedAd(ATRewardVideoAd mRewardVideoAd) {
        // onPlayStart, onPlayEnd and onPlayClicked only log or do nothing. The play callback
        // receives its result from onPlayFailed or onPlayClose.
        TopOnVideoUtil.getInstances().playToponAd(mRewardVideoAd, new ToponPlayCallback() {
            @Override
            public void onPlayStart(ATAdInfo adInfo) {

            }

            @Override
            public void onPlayEnd(ATAdInfo adInfo) {
                Log.i(TAG,"");
            }

            @Override
            public void onPlayFailed(AdError adError, ATAdInfo adInfo) {
                Log.i(TAG,""+adError.getFullErrorInfo());
                if(mPlayCallback != null){
                    try {
                        // Uses the same parsing as onLoadFailed, so a non-numeric code becomes
                        // 110.
                        int code = Integer.parseInt(adError.getCode());
                        mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(code),adError.getFullErrorInfo()));
                    }catch (Exception e){
                        mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(110),adError.getFullErrorInfo()));
                    }
                }
            }

            @Override
            public void onPlayClose(ATAdInfo adInfo) {
                // The entry in rewardVideoAds is kept. A new load for the unit id puts a
                // fresh ad in its place.
                TopOnVideoUtil.getInstances().destroy(mRewardVideoAd);
                // rewarded is 1 only if onReward ran before the close. The ad info string goes
                // into the data field.
                if(mPlayCallback != null) mPlayCallback.success(new Result_play("topon_play_close","",1,mRewarded,adInfo.toString()));
            }

            @Override
            public void onPlayClicked(ATAdInfo adInfo) {
                Log.i(TAG,"广告点击");
            }

            @Override
            public void onReward(ATAdInfo entity) {
                // Marks the reward for the onPlayClose that follows.
                mRewarded = 1;
            }
        });
    }

}
