/*
 * Tests NativeHostActivity, which runs the Egret game in an EgretView alongside a tagged loading
 * layer. It covers the first-start policy and permission flow, server failure, and the J2N events
 * the game sends. setUp gives each test fresh emitters, clears FlowGame's saved config result,
 * re-initialises PluginMgr as the application does and starts GameServer. bootedGame skips the
 * first-start path by presetting the agreement, so the game loads at once. post injects a J2N
 * message with a fresh id, and answer polls the game's sent N2J messages for that id. Dialogs and
 * started activities are inspected through Robolectric shadows, and PolicyActivity pages are built
 * from the intents the host started.
 */
package com.jaldetix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.Launcher;
import com.jaldetix.R;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.GameServer;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.nt.module.base.activity.PolicyActivity;
import com.lorriria.nt.module.base.poster.PostLogHttp;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FirstStartUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.testutil.Exits;
import com.lorriria.view.EgretView;
import com.lorriria.view.RootView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeHostActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;
    /**
     * JUnit creates a new instance for each test, so ids restart at g1 in every test.
     */
    private int ids;

    @Before
    public void setUp() throws Exception {
        RootView.emitter = new Emitter();
        BridgeModule.emitter = new Emitter(); // channels of earlier tests stay subscribed otherwise
        // Clears the static config result, so no result from an earlier test carries over into
        // this one.
        FlowGame.queryPackageConfigResult = null;
        // The device id supplier given here is what onDeviceCallback.result() returns when the log
        // test compares device ids.
        PluginMgr.getInstance().init(app, true, () -> DeviceUtil.getDeviceId(app)); // as MainApplication
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static NativeHostActivity launch() {
        return Robolectric.buildActivity(NativeHostActivity.class).setup().get();
    }

    private static EgretNativeAndroid game(Activity host) {
        EgretView view = Launcher.find(host.getWindow().getDecorView(), EgretView.class);
        // Returns null until the EgretView exists, which bootedGame waits for.
        return view == null ? null : view.nativeAndroid;
    }

    /** The host after an earlier start where the user agreed: the game loads at once. */
    private NativeHostActivity bootedGame() throws Exception {
        // The stored agreement plus one getFirstStart call before launch make this a later start,
        // so neither the policy page nor the auth dialog appears.
        SPUtil.getInstance(app).putBoolean("userAgreementResult", true);
        FirstStartUtil.getFirstStart(app);
        NativeHostActivity host = launch();
        assertTrue(Launcher.runUntil(() -> game(host) != null, 20000));
        return host;
    }

    /** The game sends event over J2N; returns the message id. */
    private String post(Activity host, String event, String data) {
        // Ids count up per test (g1, g2, and so on), so replies to separate posts never share an
        // id.
        String id = "g" + (++ids);
        game(host).fromGame("J2N", "{\"event\":\"" + event + "\",\"id\":\"" + id + "\",\"data\":" + data + "}");
        // Idles the main looper so handlers posted for the message run before the caller inspects
        // views or dialogs; later replies are waited for by answer.
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** The data of the N2J answer the game got for id. */
    private JsonObject answer(Activity host, String id) throws Exception {
        JsonObject[] found = new JsonObject[1];
        Launcher.runUntil(() -> {
            // Each sent entry is a key, a colon and JSON; only N2J entries that carry an id are
            // considered. The method returns null if no match arrives within 3 s.
            for (String s : game(host).sentToGame) {
                // substring(4) drops the "N2J:" prefix, so "N2J:{...}" becomes "{...}".
                JsonObject m = s.startsWith("N2J:") ? JsonParser.parseString(s.substring(4)).getAsJsonObject() : null;
                if (m != null && m.has("id") && id.equals(m.get("id").getAsString())) found[0] = m.getAsJsonObject("data");
            }
            return found[0] != null;
        }, 3000);
        return found[0];
    }

    private String status(Activity host, String event, String data) throws Exception {
        return answer(host, post(host, event, data)).get("status").getAsString();
    }

    private static AlertDialog click(int button) {
        // Acts on the most recently shown dialog, idles so the click's handlers run, and returns
        // that dialog for further checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void click(Activity page, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by the visible text of the string resource and clicks the first one; if none
        // is found, get(0) throws.
        page.getWindow().getDecorView().findViewsWithText(found, page.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String loadedUrl(View root) {
        // Returns the last URL loaded by the first WebView under root.
        return shadowOf(Launcher.find(root, WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void firstStartShowsPolicyThenAuthDialogThenBootsTheGame() throws Exception {
        NativeHostActivity host = launch();
        // The loading layer is present right after setup, before any server reply.
        assertNotNull(host.getWindow().getDecorView().findViewWithTag("loading"));
        // The next started activity is the policy page; by then the config query has reached
        // GameServer, as the following check shows.
        assertTrue(Launcher.runUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 20000));
        assertFalse(server.posts(GameServer.CONFIG_PATH).isEmpty());
        Intent policy = shadowOf(host).getNextStartedActivity();
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        // The agreement page URL is built from GameServer's base URL.
        assertEquals(server.baseUrl() + "/agreement.html", loadedUrl(page.getWindow().getDecorView()));

        click(page, R.string.agree_btn_text);
        assertTrue(page.isFinishing());
        assertTrue(SPUtil.getInstance(app).getBoolean("userAgreementResult"));
        // Agreeing leads to the auth explanation dialog; the game is not created until its
        // positive button is clicked.
        assertEquals(host.getString(R.string.auth_explain_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(game(host));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.baseUrl() + "/game/index.html", game(host).gameUrl);
    }

    @Test
    public void rejectingThePolicyEndsTheAppAndAsksAgainNextStart() throws Exception {
        NativeHostActivity host = launch();
        assertTrue(Launcher.runUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 20000));
        click(Robolectric.buildActivity(PolicyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get(), R.string.reject_btn_text);
        // Rejecting kills the process, which ShadowProcess records, and leaves the next start
        // counted as a first start again.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(FirstStartUtil.getFirstStart(app));
    }

    @Test
    public void failingServerShowsRetryAndExit() throws Exception {
        // From here on GameServer answers with status 500.
        server.failStatus = 500;
        NativeHostActivity host = launch();
        assertTrue(Launcher.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.failed_to_connect), shadowOf(dialog).getTitle());
        assertEquals(host.getString(R.string.retry_btn_text), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(host.getString(R.string.exit_btn_text), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The dialog is not cancelable, so retry and exit are the only ways out.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void loadingEventsJsReadyAndReloadGame() throws Exception {
        NativeHostActivity host = bootedGame();
        View loading = host.getWindow().getDecorView().findViewWithTag("loading");
        post(host, "runProgress", "{\"cur\":3,\"total\":6}");
        assertEquals(74, Launcher.find(loading, ProgressBar.class).getProgress());
        post(host, "closeLoading", "{}");
        // closeLoading hides the layer with INVISIBLE and sets the static load-finished flag in
        // NativeEventProcessor.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(NativeEventProcessor.isLoadFinished());

        JsonObject ready = answer(host, post(host, "doJsReady", "{}"));
        assertEquals("1.2.0", ready.get("appVersion").getAsString());
        assertEquals(1002000, ready.get("appVersionNum").getAsInt());
        assertEquals(22, ready.get("appVersionCode").getAsInt());
        assertEquals("android", ready.getAsJsonObject("equipmentInfo").get("os").getAsString());
        JsonObject init = ready.getAsJsonObject("initParams");
        assertEquals(server.baseUrl() + "/game/index.html", init.get("url").getAsString());
        assertEquals("US", init.getAsJsonObject("userParams").get("countryCode").getAsString());
        JsonObject ab = ready.getAsJsonObject("ab");
        JsonObject boot = ab.getAsJsonObject("bootResult");
        assertTrue(boot.getAsJsonObject("appInfo").size() > 0);
        assertTrue(boot.getAsJsonArray("plugins").toString().contains("\"storage\""));
        // bootPluginResult lists one entry for each plugin named in bootResult.
        assertEquals(boot.getAsJsonArray("plugins").size(), ab.getAsJsonObject("bootPluginResult").getAsJsonArray("list").size());

        // reloadGame restarts the app's task from its launcher activity, then ends the process.
        assertEquals(List.of(0), Exits.trap(() -> post(host, "reloadGame", "{}")));
        // Drains the started-activity queue and keeps the last intent; earlier entries were
        // started during the boot.
        Intent restart = null;
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) restart = next;
        assertEquals(NewFlowActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes NewFlowActivity start in a cleared task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void jsReadyWithATwoPartVersionNameAnswersTheFallbackNumber() throws Exception {
        // The installed versionName is changed before boot, so doJsReady reports "1.2" unchanged
        // together with the fallback appVersionNum.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        NativeHostActivity host = bootedGame();
        JsonObject ready = answer(host, post(host, "doJsReady", "{}"));
        assertEquals("1.2", ready.get("appVersion").getAsString());
        assertEquals(1001001, ready.get("appVersionNum").getAsInt());
    }

    @Test
    public void aRecreatedHostHandlesEachGameEventOnce() throws Exception {
        bootedGame();
        NativeHostActivity host = bootedGame(); // its channel replaces the first host's
        int[] shown = {0};
        // Counts progress updates on the current emitter. With the first host's channel replaced,
        // one runProgress gives exactly one update.
        RootView.emitter.on(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void handle(Object data) {
                shown[0]++;
            }
        });
        post(host, "runProgress", "{\"cur\":1,\"total\":2}");
        assertEquals(1, shown[0]);
    }

    @Test
    public void aRestartAfterTheHostIsRecreatedStartsItOnce() throws Exception {
        Core.destroy(bootedGame()); // as the first host's onDestroy
        NativeHostActivity host = bootedGame();
        while (shadowOf(host).getNextStartedActivity() != null) ; // what the boot started
        // A restart event for this host must start NativeHostActivity exactly once, even though an
        // earlier host existed and was destroyed.
        RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(host, null, ""));
        ShadowLooper.idleMainLooper();
        assertEquals(NativeHostActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void appAgreementEventsSetAndReportTheFlag() throws Exception {
        NativeHostActivity host = bootedGame();
        // The answer is -1 although bootedGame stored userAgreementResult, so this query reads a
        // separate app-agreement flag.
        assertEquals("-1", status(host, "queryAppAgreement", "{}"));
        // agreeAppAgreement answers 1 for both agree 1 and agree 0; the flag itself follows the
        // value, as the queries after it show.
        assertEquals("1", status(host, "agreeAppAgreement", "{\"agree\":1}"));
        JsonObject query = answer(host, post(host, "queryAppAgreement", "{}"));
        assertEquals("1", query.get("status").getAsString());
        // When agreed, the query reply also carries the agree_text_summary string as its title.
        assertEquals(host.getString(R.string.agree_text_summary), query.get("title").getAsString());
        assertEquals("1", status(host, "agreeAppAgreement", "{\"agree\":0}"));
        assertEquals("-1", status(host, "queryAppAgreement", "{}"));

        // Without the agree button the page only shows the agreement, answered at once.
        assertEquals("1", status(host, "showAppAgreement", "{\"showAgreeBtn\":0}"));
        // The page intent carries show_agreebtn 0; -1 would mean the extra is missing.
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("show_agreebtn", -1));
        // After showing without the button, the query answers 1 again, even though it answered -1
        // just before.
        assertEquals("1", status(host, "queryAppAgreement", "{}"));

        // With it, the flag is cleared and the user's choice answers.
        String id = post(host, "showAppAgreement", "{\"showAgreeBtn\":1}");
        assertEquals("-1", status(host, "queryAppAgreement", "{}"));
        // Agreeing on the page answers the pending showAppAgreement id with 1.
        click(Robolectric.buildActivity(PolicyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get(), R.string.agree_btn_text);
        assertEquals("1", answer(host, id).get("status").getAsString());
        id = post(host, "showAppAgreement", "{\"showAgreeBtn\":1}");
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Leaving the page with back counts as not agreeing and answers -1.
        page.onBackPressed();
        assertEquals("-1", answer(host, id).get("status").getAsString());
    }

    @Test
    public void permissionEventsAnswerTheUsersChoice() throws Exception {
        NativeHostActivity host = bootedGame();
        // The explain dialog takes its title and confirm button text from the message data.
        String id = post(host, "showExplainDialog", "{\"title\":\"Photos\",\"summary\":\"To save pictures\",\"confirmBtnText\":\"Go\",\"cancelBtnText\":\"No\"}");
        assertEquals("Photos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Go", click(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("1", answer(host, id).get("status").getAsString());

        id = post(host, "showNotifyAuth", "{}");
        assertEquals(host.getString(R.string.request_notification_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(DialogInterface.BUTTON_NEGATIVE);
        // The negative button on the notification dialog answers -1.
        assertEquals("-1", answer(host, id).get("status").getAsString());

        id = post(host, "showMicrophoneAuth", "{}");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", answer(host, id).get("status").getAsString());
        // The positive button on the microphone dialog answers 1 and opens the application details
        // settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());

        id = post(host, "jumpToApplicationSettings", "{\"settingType\":1001}");
        // settingType becomes the request code, here 1001. The reply waits for the activity
        // result, and a canceled result still answers 1.
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, settings.requestCode);
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", answer(host, id).get("status").getAsString());
        // settingType 7 is answered with 0 at once.
        assertEquals("0", status(host, "jumpToApplicationSettings", "{\"settingType\":7}"));
    }

    @Test
    public void accountDeletionEventsAnswerEachStep() throws Exception {
        NativeHostActivity host = bootedGame();
        String id = post(host, "disposeAccount", "{}");
        // disposeAccount shows a dialog whose WebView loads dispose.html from GameServer.
        assertEquals(server.baseUrl() + "/dispose.html", loadedUrl(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        click(DialogInterface.BUTTON_POSITIVE);
        // Its positive button leads to a confirmation dialog with cancellation_summary. Confirming
        // answers 1 and shows a success dialog whose positive button is GONE.
        assertEquals(host.getString(R.string.cancellation_summary), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", answer(host, id).get("status").getAsString());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.cancellation_success_summary), shadowOf(done).getMessage());
        assertEquals(View.GONE, done.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        id = post(host, "disposeAccount", "{}");
        click(DialogInterface.BUTTON_NEGATIVE);
        // The negative button on the first dialog answers 0.
        assertEquals("0", answer(host, id).get("status").getAsString());

        id = post(host, "cancellation", "{\"isDispose\":1,\"disposeTime\":\"2027-01-01\"}");
        // The protection summary ends with ": ", and disposeTime is appended after it exactly as
        // given.
        assertTrue(host.getString(R.string.cancellation_protection_summary).endsWith(": "));
        assertEquals(host.getString(R.string.cancellation_protection_summary) + "2027-01-01",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", answer(host, id).get("status").getAsString());
    }

    @Test
    public void gameErrorsAndClientLogsArePostedToTheServer() throws Exception {
        NativeHostActivity host = bootedGame();
        // An @onError message leads to a POST on the error-log path with the message, the game
        // URL, the device id from PluginMgr's callback, and otherMsg as a nested JSON string.
        game(host).fromGame("@onError", "script failed");
        assertTrue(Launcher.runUntil(() -> !server.posts("/log/postErrorLog").isEmpty(), 5000));
        JsonObject log = JsonParser.parseString(server.posts("/log/postErrorLog").get(0)).getAsJsonObject();
        assertEquals("script failed", log.get("errorMsg").getAsString());
        assertEquals(server.baseUrl() + "/game/index.html", log.get("gameUrl").getAsString());
        String deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        assertEquals(deviceId, log.get("deviceId").getAsString());
        JsonObject other = JsonParser.parseString(log.get("otherMsg").getAsString()).getAsJsonObject();
        assertEquals("html", other.get("runMode").getAsString());
        assertEquals(1, other.get("loadModeIs").getAsInt());

        PostLogHttp.getInstance().postClientLog(host, "tapped start", null);
        assertTrue(Launcher.runUntil(() -> !server.posts("/log/postClientLog").isEmpty(), 5000));
        // The client-log body is URL-encoded; decoded, it is the message, a "| deviceId: "
        // separator and the device id.
        assertEquals("log=tapped start| deviceId: " + deviceId,
                URLDecoder.decode(server.posts("/log/postClientLog").get(0), "UTF-8"));
    }
}
