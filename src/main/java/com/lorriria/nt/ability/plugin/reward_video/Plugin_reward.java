/*
 * Declares the reward_video plugin with load and play APIs, registers eight vendor adapters, and
 * defines the option and result types the adapters share. Opt_load holds fields for several
 * vendors: the shown adapters read unitId, mediaId with posId, and tagId respectively. Results
 * share BaseData, and Result_play adds the rewarded flag.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_reward extends Plugin<Plugin_reward.Config> {

    public Plugin_reward() {
        name = "reward_video";
        version = "1.0.1";
        apiList.add("load");
        apiList.add("play");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters){
        super.onPrepareAdapters2Register(adapters);
        adapters.add(new PluginAdapter_topon());
        adapters.add(new PluginAdapter_vivo());
        adapters.add(new PluginAdapter_huawei());
        adapters.add(new PluginAdapter_honor());
        adapters.add(new PluginAdapter_xiaomi());
        adapters.add(new PluginAdapter_oppo());
        adapters.add(new PluginAdapter_ersansan());
        adapters.add(new PluginAdapter_m4399());
    }

    //ModoPlugin_reward_config

    public static class Config {

    }

    /**
     * In the shown adapters, state is always 1 on success, and type names the event, for example
     * vivo_ad_ready.
     */
    public static class BaseData{
        public String type;
        public String err;
        public int state;
        public Object data;
    }

    //ModoPlugin_reward_load

    public static class Opt_load {
        public String unitId;
        public String slotId;
        //vivo
        public String mediaId;
        public String posId;
        //xiaomi
        public String tagId;
        public String honorAppId;
        public String honorAppKey;
        public String hwADId;
        public String appName;
        public String appId;
    }

    public static class Result_load extends BaseData{
        public Result_load(String type,String err,int state,Object data){
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }

    }

    //ModoPlugin_reward_play

    public static class Opt_play {
        public String unitId;
    }

    /**
     * rewarded is package-private, unlike the public BaseData fields. The shown adapters set it to
     * 1 when a reward fired before the close and to 0 otherwise.
     */
    public static class Result_play extends BaseData{
        int rewarded;
        public Result_play(String type,String err,int state,int rewarded,Object data){
            this.type = type;
            this.err = err;
            this.state = state;
            this.rewarded = rewarded;
            this.data = data;
        }
    }

}
