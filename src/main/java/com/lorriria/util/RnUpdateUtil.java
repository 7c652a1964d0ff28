/*
 * Decides which JS bundle file a React host should run. It either answers at once with
 * RnCodePush's current bundle file, or asks RnCodePush to download the configured bundle. Either
 * way it reports through UpdateCallback with exactly one of onResult or failed. In the shortcut
 * case the callback runs before checkUpdate returns; otherwise it runs from RnCodePush's callback.
 */
package com.lorriria.util;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.ability.plugin.game.RnCodePush;

/**
 * Brings the React hall bundle up to date for a host that runs React already.
 */
public class RnUpdateUtil {

    public interface UpdateCallback {
        /**
         * The bundle file to run (null: the host's default asset bundle).
         */
        void onResult(String bundleFile);

        void failed(String err);
    }

    /**
     * With useStaticRn, or no bundle path in initConfig, answers the bundle in use without
     * asking the network. Otherwise downloads initConfig.path from initConfig.cdnList; a newly
     * unzipped bundle emits Core.ON_UPDATE_BUNDLE, on which the app reloads React.
     */
    public void checkUpdate(Activity activity, boolean useStaticRn, InitConfig initConfig, UpdateCallback callback) {
        // initConfig is checked for null before its fields are read, so a host with no config at
        // all also takes the shortcut.
        if (useStaticRn || initConfig == null || initConfig.path == null || initConfig.path.isEmpty()) {
            callback.onResult(RnCodePush.getInstance().getJSBundleFile(activity));
            return;
        }
        Plugin_game.Opt_updateBundle opt = new Plugin_game.Opt_updateBundle();
        opt.cdnList = initConfig.cdnList;
        opt.path = initConfig.path;
        // Two attempts and a 10000 ms connect timeout are handed to updateBundle as they stand.
        opt.tryCount = 2;
        opt.connectTimeout = 10000;
        RnCodePush.getInstance().updateBundle(activity, opt, new Callback<Plugin_game.Result_updateBundle>() {
            @Override
            protected void onHandler(Msg msg, Plugin_game.Result_updateBundle result) {
                // A non-null msg means the update failed; result is not read in that case.
                if (msg != null) {
                    callback.failed(msg.toString());
                    return;
                }
                // Any value other than 1 still hands result.path back to the caller to run, just
                // without the reload event.
                if (result.result == 1) {
                    // Emitted before onResult, so listeners of ON_UPDATE_BUNDLE hear about the new
                    // bundle before the caller gets its path.
                    Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
                }
                callback.onResult(result.path);
            }
        }, null);
    }
}
