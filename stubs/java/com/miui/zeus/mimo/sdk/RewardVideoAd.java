// Stand-in for the Xiaomi MiMo ads SDK: a rewarded video with no ad network behind it. A load
// always fills; a show plays the filled ad to its dismissal without granting the reward; a show
// with nothing filled fails.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class RewardVideoAd {
    private String tagId;

    public void destroy() {
        tagId = null;
    }

    public void loadAd(String tagId, RewardVideoLoadListener listener) {
        this.tagId = tagId;
        // Always fills at once, with no request made, unlike the MiMo SDK.
        listener.onAdRequestSuccess();
        listener.onAdLoadSuccess();
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (tagId == null) {
            listener.onAdFailed("no ad loaded");
            return;
        }
        // Never calls onReward or onAdClick here, so no reward is granted, unlike the MiMo SDK.
        listener.onAdPresent();
        listener.onVideoStart();
        listener.onVideoComplete();
        listener.onAdDismissed();
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onAdFailed(String msg);

        void onAdClick();

        void onReward();

        void onAdDismissed();

        void onVideoSkip();

        void onPicAdEnd();
    }

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }
}
