/*
 * Follows a host app that reads its init config with PluginMgr.packInit and then updates the hall
 * bundle with PluginMgr.checkRnUpdate against a local GameServer. The init values are saved
 * through ConfigMgr first, so packInit has something to read. Each check blocks until a callback
 * fires, and the test then counts ON_UPDATE_BUNDLE emissions and server requests to confirm that a
 * bundle is downloaded and reloaded once, reused afterwards, and never set when its download
 * fails.
 */
package com.lorriria.nt.ability.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.jaldetix.Launcher;
import com.jaldetix.MainApplication;
import com.jaldetix.stub.GameServer;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.util.RnUpdateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * H2: a host app reads its init config with PluginMgr.packInit and brings the hall bundle up to
 * date with PluginMgr.checkRnUpdate.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {
    private GameServer server;
    private Activity activity;
    /**
     * Counts ON_UPDATE_BUNDLE emissions, through the listener added in setUp.
     */
    private final AtomicInteger reloads = new AtomicInteger();
    private String[] answer;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Core.emitter.on(Core.ON_UPDATE_BUNDLE, new Emitter.Listener() {
            @Override
            public void handle(Object arg) {
                reloads.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs one update check and waits up to ten seconds through Launcher.runUntil. result[0] holds
     * "ok" on success or the error text on failure, and result[1] holds the bundle path; the
     * assertion fails if neither callback fired in time.
     */
    private String[] check(boolean useStaticRn, InitConfig config) throws InterruptedException {
        String[] result = new String[2];
        PluginMgr.getInstance().checkRnUpdate(activity, useStaticRn, config, new RnUpdateUtil.UpdateCallback() {
            @Override
            public void onResult(String bundleFile) {
                result[0] = "ok";
                result[1] = bundleFile;
            }

            @Override
            public void failed(String err) {
                result[0] = err;
            }
        });
        assertTrue(Launcher.runUntil(() -> result[0] != null, 10000));
        return result;
    }

    @Test
    public void packInitConfigBringsTheHallBundleUpToDate() throws Exception {
        ConfigMgr.getInstance().saveCfg("init", "cdnList", List.of(server.baseUrl()));
        ConfigMgr.getInstance().saveCfg("init", "path", "/hall/jaldetix_hall_2.0.0_android.zip");
        String[] init = new String[1];
        PluginMgr.getInstance().packInit(activity, new ConfigMgr.OnPackInitCallBack() {
            @Override
            public void onResult(String s) {
                init[0] = s;
            }

            @Override
            public void failed(String s) {
            }
        });
        // packInit must have answered by the time it returns, since init[0] is read right away.
        assertNotNull(init[0]);
        InitConfig config = new Gson().fromJson(init[0], InitConfig.class);

        String[] first = check(false, config);
        // The bundle is unpacked under rn_bundle into a folder named after the zip without its
        // .zip suffix.
        File bundle = new File(activity.getFilesDir(), "rn_bundle/jaldetix_hall_2.0.0_android/index.android.bundle");
        assertEquals(bundle.getPath(), first[1]);
        assertTrue(bundle.isFile());
        // The first successful download emits exactly one reload.
        assertEquals(1, reloads.get());
        // Runs pending work for 100 ms so the reload reaches the React host before its bundle file
        // is read.
        Launcher.runUntil(() -> false, 100);
        assertEquals(bundle.getPath(), MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getJSBundleFile());

        // The bundle in place is neither fetched nor reloaded again; the static bundle asks no server.
        assertEquals(bundle.getPath(), check(false, config)[1]);
        assertEquals(bundle.getPath(), check(true, config)[1]);
        assertEquals(1, reloads.get());
        // One server request over three checks shows that the later checks downloaded nothing.
        assertEquals(1, server.paths().size());
    }

    @Test
    public void failedDownloadKeepsTheBundleInUse() throws Exception {
        InitConfig config = new InitConfig();
        config.cdnList = new String[]{server.baseUrl()};
        config.path = "/missing/jaldetix_hall_3.0.0_android.zip";
        String[] result = check(false, config);
        // The zip path does not exist on the server, so the check fails, no reload is emitted and
        // RnCodePush reports no bundle file.
        assertNotEquals("ok", result[0]);
        assertEquals(0, reloads.get());
        assertNull(RnCodePush.getInstance().getJSBundleFile(activity));
    }
}
