// Stand-in for the vivo ads SDK: a rewarded video with no ad network behind it. A load with a
// position id always fills; a show plays the filled ad to its close without granting the reward.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(params.posId)) {
            listener.onAdFailed(new VivoAdError(402, "posId is empty"));
            return;
        }
        ready = true;
        if (mediaListener != null) mediaListener.onVideoCached();
        listener.onAdReady();
    }

    public void showAd(Activity activity) {
        if (!ready) {
            listener.onAdFailed(new VivoAdError(40218, "ad not ready"));
            return;
        }
        ready = false;
        listener.onAdShow();
        if (mediaListener != null) {
            mediaListener.onVideoStart();
            mediaListener.onVideoCompletion();
        }
        listener.onAdClose();
    }
}
