/*
 * Wraps the TopOn rewarded video SDK behind one shared instance. init creates the ad and saves its
 * activity. loadToponAd and playToponAd each install a fresh Forwarder before calling the SDK, so
 * only the callback of the latest step hears events. Calls go init, then load, then play on the
 * same ad object, because play shows on the activity init saved. destroy detaches the listener so
 * that later SDK events reach no callback.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lorriria.nt.ability.plugin.reward_video.callback.ToponLoadCallback;
import com.lorriria.nt.ability.plugin.reward_video.callback.ToponPlayCallback;

import java.lang.ref.WeakReference;

/**
 * Creates, loads, shows and releases TopOn rewarded video ads, turning the ad's listener into the
 * load or play callback of the current step.
 */
public class TopOnVideoUtil {
    /**
     * Created on the first getInstances call and kept for the life of the process.
     */
    private static TopOnVideoUtil instance;

    /**
     * The activity the latest ad was created for; ads are shown on it.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Checks twice so that only the first caller, holding the class lock, creates the instance;
     * later calls skip the lock.
     */
    public static TopOnVideoUtil getInstances() {
        if (instance == null) {
            synchronized (TopOnVideoUtil.class) {
                if (instance == null) {
                    instance = new TopOnVideoUtil();
                }
            }
        }
        return instance;
    }

    public ATRewardVideoAd init(Activity activity, String unitId) {
        // Each call overwrites the saved activity, so a later play shows on the activity of the
        // most recent init, even for an ad created earlier.
        mActivity = new WeakReference<>(activity);
        return new ATRewardVideoAd(activity, unitId);
    }

    public void loadToponAd(ATRewardVideoAd ad, ToponLoadCallback callback) {
        ad.setAdListener(new Forwarder(callback, null));
        ad.load();
    }

    public void playToponAd(ATRewardVideoAd ad, ToponPlayCallback callback) {
        ad.setAdListener(new Forwarder(null, callback));
        // Throws if init never ran, because mActivity is still null; once the activity has been
        // collected, show receives null.
        ad.show(mActivity.get());
    }

    public void destroy(ATRewardVideoAd ad) {
        ad.setAdListener(null);
    }

    /**
     * Exactly one of load and play is non-null, and each event checks only its own side, so play
     * events during a load are dropped, and load events during a play are dropped too.
     */
    private static class Forwarder implements ATRewardVideoListener {
        private final ToponLoadCallback load;
        private final ToponPlayCallback play;

        Forwarder(ToponLoadCallback load, ToponPlayCallback play) {
            this.load = load;
            this.play = play;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (load != null) load.onloadSuc();
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            if (load != null) load.onLoadFailed(adError);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            if (play != null) play.onPlayStart(adInfo);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            if (play != null) play.onPlayEnd(adInfo);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            if (play != null) play.onPlayFailed(adError, adInfo);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            if (play != null) play.onPlayClose(adInfo);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            if (play != null) play.onPlayClicked(adInfo);
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            if (play != null) play.onReward(adInfo);
        }
    }
}
