/*
 * Drives the basic plugin's navigation apis through the hall and checks what they visibly do:
 * activities started, pages loaded in web views, dialogs shown or closed, and events sent back to
 * JS. Each test gets a launched activity joined to the hall from HallTestBase, calls an api, then
 * inspects the Robolectric shadows or the hall's recorded events. An app only counts as present
 * once addResolveInfoForIntent registers it for the exact intent the plugin builds.
 */
package com.lorriria.nt.ability.plugin.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.activity.WebviewActivity;
import com.lorriria.nt.module.base.fragment.PrivacyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicNavigationTest extends HallTestBase {

    /**
     * Builds a resolve entry whose activity name is the package plus ".Main", so
     * "com.example.game" resolves to "com.example.game.Main" and the test can check which
     * component the launch named.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /**
     * Reads data.data.id from the latest webviewClosed event; it throws if none was sent, so call
     * it only after a close.
     */
    private String closedId() {
        List<JsonObject> closed = hall.events("webviewClosed");
        return closed.get(closed.size() - 1).getAsJsonObject("data").getAsJsonObject("data").get("id").getAsString();
    }

    @Test
    public void appStoreAndAppJumpsNeedAnAppToOpen() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        String store = "{url:'market://details?id=com.jaldetix',packageName:'com.android.vending'}";
        // The store intent is registered with the same action, uri and package the plugin uses; if
        // any of them differ, nothing resolves.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaldetix"))
                .setPackage("com.android.vending"), app("com.android.vending"));
        assertEquals(1, result("jumpToAppStore", store));
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());

        // No launcher intent is registered for the package yet, so the jump answers 0 and starts
        // nothing.
        assertEquals(0, result("jumpToApp", "{packageName:'com.example.game'}"));
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.game"), app("com.example.game"));
        assertEquals(1, result("jumpToApp", "{packageName:'com.example.game'}"));
        assertEquals("com.example.game.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webviewActivityLoadsThePageAndReportsItsClose() {
        // An empty url is refused with an error code rather than a result.
        assertEquals("openWebview_error", error("openWebview", "{url:''}"));

        assertEquals(1, result("openWebview", "{url:'https://example.com/pay',id:'w1'}"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is handed to a real PluginWebView so the test sees what that activity
        // loads from its extras.
        PluginWebView page = Robolectric.buildActivity(PluginWebView.class, intent).setup().get();
        assertEquals("https://example.com/pay", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.llClose).performClick();
        assertTrue(page.isFinishing());
        assertEquals("w1", closedId());
    }

    @Test
    public void webviewDialogClosesByIdAndReportsIt() {
        // The dlg object makes openWebview show a dialog over the current activity instead of
        // starting a new one; width and height are fractions.
        call("openWebview", "{url:'https://example.com/d',id:'d1',dlg:{width:0.8,height:0.5,align:'bottom',cancelable:true}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, result("closeWebview", "{id:'d1'}"));
        assertFalse(dialog.isShowing());
        assertEquals("d1", closedId());

        // the page's own close() closes its dialog, not the activity under it
        call("openWebview", "{url:'https://example.com/d',id:'d2',dlg:{width:0.8,height:0.5}}");
        Dialog second = ShadowDialog.getLatestDialog();
        ((PluginWebView.AndroidJs) shadowOf((WebView) second.findViewById(R.id.webView)).getJavascriptInterface("androidJs")).close();
        // The close is handled on the main looper, so the looper is drained before checking.
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("d2", closedId());
    }

    @Test
    public void conversationOpensTheCustomerPageWithItsData() {
        // Without customerUrl there is nothing to open, so the call answers 0.
        assertEquals(0, result("showConversation", "{}"));
        assertEquals(1, result("showConversation", "{customerUrl:'https://example.com/chat',param:{uid:'u7'}}"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // param is serialized to JSON, URL-encoded and added as the data query: {"uid":"u7"}
        // becomes %7B%22uid%22%3A%22u7%22%7D.
        assertEquals("https://example.com/chat?data=%7B%22uid%22%3A%22u7%22%7D",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void reviewsOpenTheRatePageAndTapTapMustBeInstalled() {
        assertEquals(1, result("storeReview", "{}"));
        assertEquals(0, result("rateNow", "{}"));

        String rate = "{marketPackageName:'com.android.vending',packageName:'com.jaldetix',webUrl:'https://example.com/rate'}";
        assertEquals(1, result("rateNow", rate));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/rate", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("10001", error("openReviewInTaptap", "{appId:'123'}"));
    }

    @Test
    public void privacyFragmentShowsTheTitleThenEachParagraph() {
        PrivacyFragment fragment = (PrivacyFragment) PrivacyFragment.newInstance(new ArrayList<>(
                Arrays.asList("Privacy Policy", "We keep your data safe.", "You may ask us to delete it.")));
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String shown = ((TextView) fragment.requireView().findViewById(R.id.content)).getText().toString();
        assertTrue(shown, shown.startsWith("Privacy Policy"));
        int first = shown.indexOf("We keep your data safe.");
        // The first paragraph must come after the title and before the second, so the order is
        // kept.
        assertTrue(shown, first > 0 && first < shown.indexOf("You may ask us to delete it."));
    }
}
