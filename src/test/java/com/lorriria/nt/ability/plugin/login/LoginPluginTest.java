/*
 * Tests the login plugin's line, huawei and vivo adapters through the hall. Calls that answer at
 * once go through hall.call. Logins that open a sign-in page are sent with post instead; the page
 * is taken from the activity's started-for-result queue, a result is fed back with receiveResult,
 * and reply reads the answer the adapter then sends to JS. An installed app is faked through the
 * shadow package manager.
 */
package com.lorriria.nt.ability.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAccessToken;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LoginPluginTest extends HallTestBase {
    /**
     * The sign-in page the adapter opened (the LINE one on a pool thread).
     */
    private Intent signInPage() throws InterruptedException {
        // Polls up to 300 rounds of 10 ms, about three seconds, since the page may be started from
        // another thread. peek leaves the queue untouched until something appears, and then that
        // entry is taken. Returns null on timeout.
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 300; i++) {
            ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
            if (started != null) return shadow.getNextStartedActivityForResult().intent;
            Thread.sleep(10);
        }
        return null;
    }

    private static void installApp(Activity activity, String packageName) {
        // Registers a package that has only its name set.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void lineLoginWithoutLineAppAndLogout() {
        // Without the line package installed, login fails at once with line_not_install.
        JsonObject login = hall.call("login", "line", "login", json("{lineId:'1657'}"));
        assertEquals("line_not_install", login.getAsJsonObject("err").get("code").getAsString());
        JsonObject logout = hall.call("login", "line", "logout", json("{lineId:'1657'}"));
        // logout answers 1 even though no login has happened.
        assertEquals(1, logout.getAsJsonObject("data").get("result").getAsInt());
    }

    @Test
    public void lineLoginResultReadBackThroughActivityResult() throws InterruptedException {
        // With the package installed, login goes on to open the sign-in page instead of failing.
        installApp(activity, LineLoginApi.LINE_PACKAGE);

        String id = post("login", "line", "login", "{lineId:'1657'}");
        Intent page = signInPage();
        assertEquals(LineLoginApi.LINE_PACKAGE, page.getPackage());
        assertEquals("1657", page.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        // A successful result with a profile and an access token; the picture url is null, so the
        // user object carries no headUrl.
        LineLoginResult signedIn = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile("U42", "Ann", null), new LineCredential(new LineAccessToken("tok")), null);
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, signedIn));
        JsonObject user = reply(id).getAsJsonObject("data").getAsJsonObject("user");
        assertEquals("U42", user.get("userId").getAsString());
        assertEquals("Ann", user.get("userName").getAsString());
        assertEquals("tok", user.get("accessToken").getAsString());
        assertNull(user.get("headUrl"));

        // the page closed without a result
        id = post("login", "line", "login", "{lineId:'1657'}");
        // A cancelled result with no data intent becomes line_login_cancel.
        shadowOf(activity).receiveResult(signInPage(), Activity.RESULT_CANCELED, null);
        assertEquals("line_login_cancel", reply(id).getAsJsonObject("err").get("code").getAsString());
    }

    @Test
    public void huaweiLoginPageResultAndCheckUpdate() throws InterruptedException {
        // silent sign-in finds no HUAWEI ID, so the sign-in page opens
        String id = post("login", "huawei", "login", "{}");
        Intent page = signInPage();
        assertEquals("com.huawei.hwid", page.getPackage());
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK,
                new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{\"status\":{\"statusCode\":2005}}"));
        JsonObject err = reply(id).getAsJsonObject("err");
        assertEquals("huawei_login_result_failed", err.get("code").getAsString());
        assertEquals("statusCode=2005", err.get("message").getAsString());

        id = post("login", "huawei", "login", "{}");
        // An empty result string gets its own error code rather than the status failure.
        shadowOf(activity).receiveResult(signInPage(), Activity.RESULT_OK, new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", ""));
        assertEquals("huawei_login_result_is_empty", reply(id).getAsJsonObject("err").get("code").getAsString());

        JsonObject update = hall.call("login", "huawei", "checkUpdate", json("{mustBtnOne:true}"));
        assertEquals(1, update.getAsJsonObject("data").get("result").getAsInt());
    }

    @Test
    public void vivoLoginIsCancelled() {
        // The vivo adapter answers its cancel code directly, without a posted call or a sign-in
        // page.
        JsonObject login = hall.call("login", "vivo", "login", json("{}"));
        assertEquals("on_vivo_account_login_cancel", login.getAsJsonObject("err").get("code").getAsString());
    }
}
