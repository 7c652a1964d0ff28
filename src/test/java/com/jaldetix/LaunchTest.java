/*
 * Robolectric tests that launch NewFlowActivity against a local stub GameServer and check the
 * startup flow. They cover the splash video, the package config query, the hall bundle download,
 * the React hall's start and restart, failure fallbacks, and the loading and 18+ screens. Each
 * test gets a fresh server and a fresh RootView.emitter. Launcher launches activities, records
 * emitted events and pumps until a condition holds or a time limit passes. Assertions read the
 * server's recorded posts and paths, the window's view tree and the hall's React properties.
 */
package com.jaldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.GameServer;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.plugin.game.RnCodePush;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.util.SPUtil;
import com.lorriria.view.RootView;
import com.lorriria.view.VideoView;
import com.reactnativecommunity.asyncstorage.AsyncStorageModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        RootView.emitter = new Emitter(); // RootViews of earlier tests stay subscribed otherwise
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject lastQuery() {
        // The most recent config query body, parsed as JSON; posts.get throws when no query was
        // made.
        List<String> posts = server.posts(GameServer.CONFIG_PATH);
        return JsonParser.parseString(posts.get(posts.size() - 1)).getAsJsonObject();
    }

    private static int loadingColor(NewFlowActivity activity) {
        // Samples pixel (2, 2) of the view tagged loading; returns 0 when that view is missing or
        // its background is not a bitmap.
        View loading = activity.getWindow().getDecorView().findViewWithTag("loading");
        return loading != null && loading.getBackground() instanceof BitmapDrawable
                ? ((BitmapDrawable) loading.getBackground()).getBitmap().getPixel(2, 2) : 0;
    }

    /** The colour the server's loading image (appLoadPageUrl) shows with. */
    private static int savedImageColor() {
        return BitmapFactory.decodeFile("stubs/server/loading_bg.png").getPixel(2, 2);
    }

    private static boolean shows(NewFlowActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Only the first match counts, and only when it is on screen; isShown also checks the
        // visibility of its ancestors.
        return !found.isEmpty() && found.get(0).isShown();
    }

    /**
     * The splash (OP) video coming and going on the window, and whether the root view showed before it ended.
     */
    private static List<String> splash(NewFlowActivity activity) {
        List<String> log = new ArrayList<>();
        ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only direct children of the decor view are seen, so the log covers a VideoView
                // added straight onto the window.
                if (child instanceof VideoView) log.add("video");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // On removal, the log records whether a RootView is already in the decor tree,
                // which tells "ended" apart from "ended after root".
                if (child instanceof VideoView) log.add(Launcher.find(parent, RootView.class) == null ? "ended" : "ended after root");
            }
        });
        return log;
    }

    @Test
    public void launchReachesTheHallThenRestartsWithoutSplash() throws Exception {
        // The hall's JS keeps the language in AsyncStorage, JSON-encoded; the storage plugin has none.
        WritableArray pair = Arguments.createArray();
        pair.pushString("user_language");
        // The value keeps its quotes; the query assertion below expects the decoded zh.
        pair.pushString("\"zh\"");
        WritableArray pairs = Arguments.createArray();
        pairs.pushArray(pair);
        new AsyncStorageModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).multiSet(pairs, args -> { });
        // Recording starts before launch so that no progress event from startup is missed.
        List<RootView.Data_updateProgressView> progress = Launcher.record(RootView.Data_updateProgressView.EVENT);
        List<RootView.Data_updateBundleProgress> bundle = Launcher.record(RootView.Data_updateBundleProgress.EVENT);

        NewFlowActivity activity = Launcher.launch(new Intent());
        List<String> video = splash(activity);
        assertTrue(shows(activity, R.string.app_name)); // the splash layout, for 2 s
        assertTrue(Launcher.runUntil(() -> Launcher.hall(activity) != null, 20000));
        assertEquals(List.of("video", "ended"), video); // then the root view

        assertEquals("zh", lastQuery().get("userLanguage").getAsString());
        // The loading bar is expected to move exactly twice, and the bar's final value checked
        // below must match the last of these.
        assertEquals(List.of(11, 30), progress.stream().map(p -> p.progress).collect(Collectors.toList()));
        assertTrue(bundle.stream().anyMatch(b -> "download".equals(b.progressInfo.type) && !b.progressInfo.complete));
        assertTrue(bundle.stream().anyMatch(b -> "unzip".equals(b.progressInfo.type) && b.progressInfo.complete));
        ProgressBar bar = Launcher.find(activity.getWindow().getDecorView().findViewWithTag("loading"), ProgressBar.class);
        assertEquals(30, bar.getProgress());

        // The bundle RnCodePush now reports must be byte-identical to the stub server's hall
        // bundle, and the React host must run that same file.
        String file = RnCodePush.getInstance().getJSBundleFile(activity);
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/hall/index.android.bundle").toPath())),
                new String(Files.readAllBytes(new File(file).toPath())));
        ReactInstanceManager manager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        assertEquals(file, manager.getJSBundleFile());
        assertEquals("jaldetix", Launcher.hall(activity).getJSModuleName());

        // The RN channel is registered: a call from the hall's JS is answered (here it keeps a language choice).
        ReactContext context = manager.getCurrentReactContext();
        // A storage setItem call, sent on the J2N channel as the hall's JS would; the answer is
        // then looked for by its id 9 among the JS events.
        context.getNativeModule(BridgeModule.class).postMessage("J2N", "{\"event\":\"run\",\"id\":\"9\",\"data\":{\"plugin\":"
                + "\"storage\",\"adapter\":\"default\",\"api\":\"setItem\",\"args\":{\"key\":\"userLanguage\",\"value\":\"ja\"}}}");
        assertTrue(Launcher.runUntil(() -> context.getJsEvents().stream()
                .anyMatch(e -> String.valueOf(e.data).contains("\"id\":\"9\"")), 5000));

        // Restart: relaunched without the splash video, with the game id; the storage plugin's language comes first.
        RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(activity, null, "g42"));
        assertTrue(Launcher.runUntil(activity::isFinishing, 2000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFlowActivity.class.getName(), next.getComponent().getClassName());
        NewFlowActivity relaunched = Launcher.launch(next);
        // The hierarchy listener is set right after launch, so any splash video added after that
        // would show up in noVideo.
        List<String> noVideo = splash(relaunched);
        assertTrue(Launcher.runUntil(() -> Launcher.hall(relaunched) != null, 20000));
        assertEquals(List.of(), noVideo);
        assertFalse(Launcher.hall(relaunched).getAppProperties().getBoolean("showSplash"));
        assertEquals("g42", lastQuery().get("lastTimeGameId").getAsString());
        // The ja chosen through the storage plugin wins over the zh still held in AsyncStorage.
        assertEquals("ja", lastQuery().get("userLanguage").getAsString());
    }

    @Test
    public void anActivityDestroyedDuringTheSplashIsNotBuilt() throws Exception {
        // Destroyed right after start while the splash still runs; the test then waits up to 3000
        // ms for a config post that must never arrive.
        Launcher.start(new Intent()).pause().stop().destroy();
        Launcher.runUntil(() -> !server.posts(GameServer.CONFIG_PATH).isEmpty(), 3000);
        assertTrue(server.posts(GameServer.CONFIG_PATH).isEmpty());
    }

    @Test
    public void failingServerTriesSavedCdnsThenDefaultUrlThenTellsTheHall() throws Exception {
        // Every request answers 500, so each saved CDN and then the default URL gets tried in
        // turn.
        server.failStatus = 500;
        String base = server.baseUrl();
        // Both saved CDN entries point at the same stub server under different prefixes, which
        // keeps the recorded paths apart.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).putString("Flow_init_cdn",
                "{\"cdnList\":[\"" + base + "/cdn1\",\"" + base + "/cdn2\"]}");
        List<RootView.Data_initReact> init = Launcher.record(RootView.Data_initReact.EVENT);

        NewFlowActivity activity = Launcher.launch(new Intent());
        assertTrue(Launcher.runUntil(() -> !init.isEmpty() && Launcher.hall(activity) != null, 20000));

        // Order matters: the saved CDNs first, in list order, then the default base path.
        assertEquals(List.of("/cdn1/pack/queryPackageConfig", "/cdn2/pack/queryPackageConfig", "/pack/queryPackageConfig"),
                server.paths());
        assertNotNull(init.get(0).err);
        assertEquals(init.get(0).err, Launcher.hall(activity).getAppProperties().getString("err"));
        // After the failed query the loading view is still shown beneath the hall.
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewWithTag("loading").getVisibility());
    }

    @Test
    public void configShowsLoadingImageAnd18PlusNotice() throws Exception {
        NewFlowActivity activity = Launcher.launch(new Intent());
        // Waits until the loading background shows the same pixel as the server's loading image
        // file.
        assertTrue(Launcher.runUntil(() -> loadingColor(activity) == savedImageColor(), 20000));
        assertTrue(Launcher.runUntil(() -> shows(activity, R.string.launch_r18_tip), 2000));
    }

    @Test
    public void verificationBuildShows18PlusBackgroundOverTheLoadingImage() throws Exception {
        // Turns on the server's verification-age flag by editing the text of its config JSON.
        server.packageConfig = server.packageConfig.replace("\"showVerEighteenAgeTips\": 0", "\"showVerEighteenAgeTips\": 1");
        List<RootView.Data_loadImage> images = Launcher.record(RootView.Data_loadImage.EVENT);
        NewFlowActivity activity = Launcher.launch(new Intent());
        // Waits for a loadImage event with resId 0, then runs 200 ms longer so that any image set
        // after it is applied before the colours are compared.
        assertTrue(Launcher.runUntil(() -> images.stream().anyMatch(i -> i.resId == 0), 20000));
        Launcher.runUntil(() -> false, 200);
        int r18 = activity.getResources().getIdentifier("loading_vie_aud", "mipmap", activity.getPackageName());
        int color = BitmapFactory.decodeResource(activity.getResources(), r18).getPixel(2, 2);
        // The 18+ background must differ from the server image; otherwise the next check could
        // pass with either picture shown.
        assertNotEquals(savedImageColor(), color);
        assertEquals(color, loadingColor(activity));
        assertTrue(shows(activity, R.string.launch_r18_tip_vie_aud));
    }
}
