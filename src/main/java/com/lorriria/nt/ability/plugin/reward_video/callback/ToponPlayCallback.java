/*
 * Receives a TopOn rewarded ad's playback events as forwarded by TopOnVideoUtil: start, end,
 * failure, close, click and reward, each with the SDK's ad info.
 */
package com.lorriria.nt.ability.plugin.reward_video.callback;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ToponPlayCallback {
    void onPlayStart(ATAdInfo adInfo);

    void onPlayEnd(ATAdInfo adInfo);

    void onPlayFailed(AdError adError, ATAdInfo adInfo);

    void onPlayClose(ATAdInfo adInfo);

    void onPlayClicked(ATAdInfo adInfo);

    void onReward(ATAdInfo adInfo);
}
