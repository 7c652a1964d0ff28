/*
 * Runs load and play on the topon, vivo and xiaomi reward-video adapters through the bridge,
 * reading each answer's type, rewarded flag and error code. No ad grants a reward here, a played
 * ad cannot be played again, and adapters whose SDK is absent answer that the adapter does not
 * exist.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.Msg_common;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;

import org.junit.Test;

public class RewardPluginTest extends HallTestBase {

    /**
     * Returns the data object, which is null when the call fails.
     */
    private JsonObject data(String adapter, String api, String args) {
        return hall.call("reward_video", adapter, api, json(args)).getAsJsonObject("data");
    }

    /**
     * Returns err.code and throws if the call succeeded.
     */
    private String errCode(String adapter, String api, String args) {
        return hall.call("reward_video", adapter, api, json(args)).getAsJsonObject("err").get("code").getAsString();
    }

    @Test
    public void toponLoadAndPlayWithoutReward() {
        assertEquals("topon_load", data("topon", "load", "{unitId:'b1'}").get("type").getAsString());
        // a unit never loaded
        assertEquals("play unitID is null", errCode("topon", "play", "{unitId:'b2'}"));
        JsonObject play = data("topon", "play", "{unitId:'b1'}");
        assertEquals("topon_play_close", play.get("type").getAsString());
        assertEquals(0, play.get("rewarded").getAsInt());
        // data is a JSON string rather than an object, and it echoes the played unit id as
        // placementId.
        assertEquals("{\"placementId\":\"b1\"}", play.get("data").getAsString());
    }

    @Test
    public void vivoPlayBeforeLoadThenLoadAndPlay() {
        // Play before any load fails instead of loading on demand.
        assertEquals("vivo_ad_play_failed", errCode("vivo", "play", "{}"));
        assertEquals("vivo_ad_ready", data("vivo", "load", "{mediaId:'m1',posId:'p1'}").get("type").getAsString());
        JsonObject play = data("vivo", "play", "{}");
        assertEquals("vivo_ad_close", play.get("type").getAsString());
        assertEquals(0, play.get("rewarded").getAsInt());
    }

    @Test
    public void xiaomiLoadAndPlayWithoutReward() {
        assertEquals("xiaomi_ad_ready", data("xiaomi", "load", "{tagId:'t1'}").get("type").getAsString());
        JsonObject play = data("xiaomi", "play", "{}");
        // The answer type is the reward event, yet rewarded is 0, so callers must read the flag
        // and not the type.
        assertEquals("xiaomi_ad_reward", play.get("type").getAsString());
        assertEquals(0, play.get("rewarded").getAsInt());
        // the shown ad is used up, so a second play fails
        assertEquals("xiaomi_ad_play_failed", errCode("xiaomi", "play", "{}"));
    }

    @Test
    public void adaptersWithoutTheirSdkStayDisabled() {
        // Each of these names gives the same not-exists code on load, so none of them is
        // registered here.
        for (String adapter : new String[]{"huawei", "honor", "oppo", "ersansan", "m4399"}) {
            assertEquals(Msg_common.CODE_adapterNotExists, errCode(adapter, "load", "{}"));
        }
    }
}
