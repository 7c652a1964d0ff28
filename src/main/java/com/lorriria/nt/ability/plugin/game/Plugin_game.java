/*
 * Declares the game plugin to JS: its name, its version and the api names it answers. It registers
 * PluginAdapter_game_cocos to serve them. The rest of the file is the option and result shape of
 * each call, as Opt_ and Result_ pairs. Every result class only passes its 1 or 0 to BaseResult,
 * and the two update results also carry a path.
 */
package com.lorriria.nt.ability.plugin.game;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * Plugin named game: the hall's game layer (float button, React and loading layers, the Egret game).
 * Its cocos adapter turns each api into a RootView event. updateBundle and updateGameZip are
 * native-side options of RnCodePush and GameZip.
 */
public class Plugin_game extends Plugin<Plugin_game.Config> {

    public Plugin_game() {
        name = "game";
        version = "1.0.1";
        // Sixteen names, each with an Opt_ and Result_ pair below. updateBundle and updateGameZip
        // have pairs too, but no entry here.
        apiList.add("restart");
        apiList.add("toCocos");
        apiList.add("showFloatView");
        apiList.add("hideFloatView");
        apiList.add("showReactView");
        apiList.add("hideReactView");
        apiList.add("showLoadingView");
        apiList.add("hideLoadingView");
        apiList.add("loadGame");
        apiList.add("exitGame");
        apiList.add("updateProgressAndState");
        apiList.add("findView");
        apiList.add("showLoadingViewProgress");
        apiList.add("hideLoadingViewProgress");
        apiList.add("adjustResize");
        apiList.add("adjustNone");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        // super runs first, then the cocos adapter is added to the same list.
        super.onPrepareAdapters2Register(adapters);
        adapters.add(new PluginAdapter_game_cocos());
    }

    /**
     * Empty: the plugin takes no config of its own.
     */
    public static class Config {

    }

    /**
     * Every result carries result: 1 when the request was carried out, 0 otherwise.
     */
    public static class BaseResult {
        public int result;

        public BaseResult(int result) {
            this.result = result;
        }
    }

    /**
     * Plain public fields; nothing in this class reads them, and onlyRestartNet defaults to false.
     */
    public static class Opt_restart {
        public String restartClass;
        public String gameId;
        public boolean onlyRestartNet;
    }

    public static class Result_restart extends BaseResult {
        public Result_restart(int result) {
            super(result);
        }
    }

    public static class Opt_toCocos {
        /**
         * The text passed on by toCocos; null when unset.
         */
        public String message;
    }

    public static class Result_toCoCos extends BaseResult {
        public Result_toCoCos(int result) {
            super(result);
        }
    }

    /**
     * Like the other empty Opt_ classes below, this one carries no options; the call only needs
     * the type.
     */
    public static class Opt_showFloatView {
    }

    public static class Result_showFloatView extends BaseResult {
        public Result_showFloatView(int result) {
            super(result);
        }
    }

    public static class Opt_hideFloatView {
    }

    public static class Result_hideFloatView extends BaseResult {
        public Result_hideFloatView(int result) {
            super(result);
        }
    }

    public static class Opt_showReactView {
    }

    public static class Result_showReactView extends BaseResult {
        public Result_showReactView(int result) {
            super(result);
        }
    }

    public static class Opt_hideReactView {
    }

    public static class Result_hideReactView extends BaseResult {
        public Result_hideReactView(int result) {
            super(result);
        }
    }

    public static class Opt_showLoadingView {
    }

    public static class Result_showLoadingView extends BaseResult {
        public Result_showLoadingView(int result) {
            super(result);
        }
    }

    public static class Opt_hideLoadingView {
    }

    public static class Result_hideLoadingView extends BaseResult {
        public Result_hideLoadingView(int result) {
            super(result);
        }
    }

    public static class Opt_loadGame {
        /**
         * JSON of an EgretView.Content: the game URL as source, its config, and zip to load it from a
         * downloaded package.
         */
        public String content;
    }

    public static class Result_loadGame extends BaseResult {
        public Result_loadGame(int result) {
            super(result);
        }
    }

    public static class Opt_exitGame {
    }

    public static class Result_exitGame extends BaseResult {
        public Result_exitGame(int result) {
            super(result);
        }
    }

    public static class Opt_updateProgressAndState {
        /**
         * Plain fields with Java defaults: progress starts at 0 and both strings at null.
         */
        public int progress;
        public String desc;
        public String repair;
    }

    public static class Result_updateProgressAndState extends BaseResult {
        public Result_updateProgressAndState(int result) {
            super(result);
        }
    }

    public static class Opt_findView {
        /**
         * Defaults to 0 when unset.
         */
        public int reactTag;
    }

    public static class Result_findView extends BaseResult {
        public Result_findView(int result) {
            super(result);
        }
    }

    public static class Opt_showLoadingViewProgress {
    }

    public static class Result_showLoadingViewProgress extends BaseResult {
        public Result_showLoadingViewProgress(int result) {
            super(result);
        }
    }

    public static class Opt_hideLoadingViewProgress {
    }

    public static class Result_hideLoadingViewProgress extends BaseResult {
        public Result_hideLoadingViewProgress(int result) {
            super(result);
        }
    }

    public static class Opt_adjustResize {
    }

    public static class Result_adjustResize extends BaseResult {
        public Result_adjustResize(int result) {
            super(result);
        }
    }

    public static class Opt_adjustNone {
    }

    public static class Result_adjustNone extends BaseResult {
        public Result_adjustNone(int result) {
            super(result);
        }
    }

    public static class Opt_updateGameZip {
        /**
         * Zip location on the CDNs; its URL is remembered so an unchanged zip is not fetched again.
         */
        public String path;
        /**
         * connectTimeout and tryCount are plain ints that default to 0 when unset.
         */
        public int connectTimeout;
        public String[] cdnList;
        public int tryCount;
        /**
         * URL of the game the zip holds: the unzip folder is named after it.
         */
        public String gameUrl;
    }

    public static class Result_updateGameZip extends BaseResult {
        /**
         * file:// folder the game was unzipped into.
         */
        public String path;

        /**
         * Both arguments are stored as given; path may be null.
         */
        public Result_updateGameZip(int result, String path) {
            super(result);
            this.path = path;
        }
    }

    /**
     * Options of updateBundle: CDN hosts and path as in InitConfig, plus timeouts, a try count and
     * updateMode, all defaulting to 0 or null.
     */
    public static class Opt_updateBundle {
        public String[] cdnList;
        public String path;
        public int updateTimeOut;
        public int tryCount;
        public int connectTimeout;
        public String updateMode;
    }

    public static class Result_updateBundle extends BaseResult {
        public String path;

        /**
         * Carries the bundle path beside result; the constructor stores both as given.
         */
        public Result_updateBundle(int result, String path) {
            super(result);
            this.path = path;
        }
    }
}
