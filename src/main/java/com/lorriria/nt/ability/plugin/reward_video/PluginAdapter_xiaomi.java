/*
 * Adapts MimoSdk reward video ads to the plugin's load and play calls. A single RewardVideoAd is
 * created on demand and shared: load requests an ad for opt.tagId into it, and play shows that
 * same object. When the ad is dismissed, play reports the reward and destroys the object, so the
 * next load or play builds a new one. Callbacks are not stored in fields; each listener reports to
 * the callback passed to the call that created it.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Opt_play;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_load;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward.Result_play;

import java.util.HashMap;

public class PluginAdapter_xiaomi extends PluginAdapter<Plugin_reward> {
    private static final String TAG = "PluginAdapter_xiaomi";
    private RewardVideoAd mRewardVideoAd;
    /**
     * onReward sets it to 1, and it goes back to 0 only after onAdDismissed has reported it; load
     * does not reset it.
     */
    private int mRewarded = 0;

    public PluginAdapter_xiaomi() {
        classPath2CheckEnabled = "com.miui.zeus.mimo.sdk.MimoSdk";
        name = "xiaomi";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
    }

    /**
     * isInited is set once MimoSdk.init reports success; after a failure the next load inits again.
     */
    private void doInit(Activity activity) {
        // load does not wait for this callback and calls loadAd right after doInit returns.
        MimoSdk.init(activity, new MimoSdk.InitCallback() {
            @Override
            public void success() {
                Log.d(TAG, "小米广告初始化成功！");
                isInited = true;
            }

            @Override
            public void fail(int code, String msg) {
                Log.e(TAG, "小米广告初始化失败，code：" + code + ", msg: " + msg);
            }
        });
        MimoSdk.setDebugOn(false);
    }

    /**
     * Shared by load and play. A play with no earlier load therefore gets a fresh RewardVideoAd
     * that has never been loaded.
     */
    private RewardVideoAd getRewardVideoAd() {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new RewardVideoAd();
        }
        return mRewardVideoAd;
    }

    /**
     * Setting the field to null after destroy makes the next getRewardVideoAd build a new
     * instance.
     */
    private void destroyRewardVideoAd() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
        }
    }

    /**
     * callback must not be null, because both load outcomes call it without a check.
     */
    public void load(Activity activity, Opt_load opt, Callback<Result_load> callback) {
        if (!isInited) doInit(activity);

        RewardVideoAd rewardVideo = getRewardVideoAd();
        rewardVideo.loadAd(opt.tagId, new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdRequestSuccess() {
                Log.d(TAG, "小米广告请求成功！");
            }

            @Override
            public void onAdLoadSuccess() {
                Log.d(TAG, "小米广告加载成功！");
                callback.success(new Result_load("xiaomi_ad_ready","",1,null));
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                Log.e(TAG, "小米广告加载失败，code：" + code + ", msg: " + msg);
                // The code is sent as a string in a JSON object with msg, so code 3 becomes "3".
                // The mDefaultMsg table is not consulted here.
                HashMap<String,String> map = new HashMap<>();
                map.put("code", String.valueOf(code));
                map.put("msg", msg);
                String json = new Gson().toJson(map);
                callback.fail(new Msg_video("xiaomi_ad_failed",json));
            }
        });
    }

    /**
     * opt is not read, and callback must not be null. The ad shown is whatever the shared
     * RewardVideoAd holds.
     */
    public void play(Activity activity, Opt_play opt, Callback<Result_play> callback) {
        RewardVideoAd rewardVideo = getRewardVideoAd();
        rewardVideo.showAd(activity, new RewardVideoAd.RewardVideoInteractionListener() {
            @Override
            public void onAdPresent() {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdFailed(String msg) {
                callback.fail(new Msg_video("xiaomi_ad_play_failed", msg));
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onReward() {
                mRewarded = 1;
            }

            @Override
            public void onAdDismissed() {
                // Reports before clearing mRewarded and destroying the ad, so the value sent is
                // the one for this showing.
                callback.success(new Result_play("xiaomi_ad_reward","",1,mRewarded,null));
                mRewarded = 0;

                destroyRewardVideoAd();
            }

            @Override
            public void onVideoSkip() {

            }

            @Override
            public void onPicAdEnd() {

            }
        });
    }

    /**
     * These codes are not looked up by this class's listeners, which send the raw code and message
     * instead.
     */
    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(1, "广告请求成功，无广告填充");
        mDefaultMsg.put(3, "广告解析失败");
        mDefaultMsg.put(5, "返回广告的数据为空");
        mDefaultMsg.put(6, "链接建立超时或失败");
        mDefaultMsg.put(101, "解析数据没有ad");
        mDefaultMsg.put(2001, "广告加载失败");
        mDefaultMsg.put(3000, "广告素材下载失败");
        mDefaultMsg.put(3001, "广告渲染失败");
        mDefaultMsg.put(300002, "广告位在米盟SSP被暂停");
        mDefaultMsg.put(300004, "广告位被加入黑名单");
        mDefaultMsg.put(300005, "应用在米盟SSP被暂停");
        mDefaultMsg.put(300006, "应用被加入黑名单");
        mDefaultMsg.put(100401, "被联盟投放限制过滤");
        mDefaultMsg.put(101101, "广告位内部解析错误 内部错误");
    }
}
