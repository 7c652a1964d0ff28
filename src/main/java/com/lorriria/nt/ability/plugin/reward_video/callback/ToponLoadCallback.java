/*
 * Receives a TopOn rewarded ad's load result: success, or failure with the SDK's AdError.
 */
package com.lorriria.nt.ability.plugin.reward_video.callback;

import com.anythink.core.api.AdError;

public interface ToponLoadCallback {
    void onloadSuc();

    void onLoadFailed(AdError adError);
}
