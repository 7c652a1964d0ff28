// Stand-in for the TopOn (AnyThink) ads SDK: a rewarded video ad with no ad network behind it. A
// load always fills; a show plays the filled ad to its close without granting the reward; a show
// with nothing filled fails.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        // Fires on the calling thread before load returns, unlike the SDK's asynchronous load.
        listener.onRewardedVideoAdLoaded();
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        if (!ready) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4004", "no ad filled for " + placementId), info);
            return;
        }
        ready = false;
        // All three callbacks run at once inside show, unlike a real ad, whose callbacks come as
        // it plays and closes.
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
