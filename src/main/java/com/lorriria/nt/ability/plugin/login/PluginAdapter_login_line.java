/*
 * Signs a user in with the LINE SDK and logs them out, reporting each outcome through a Callback.
 * login checks that the LINE app is installed, builds a profile-scope login intent on a pool
 * thread, and starts it with request code 20008. onActivityResult reads the result for that code
 * and passes a LineUser or an error to the static mLoginCallback. logout builds an API client from
 * opt.lineId on a pool thread and reports 1 or 0.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.core.Callback;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

public class PluginAdapter_login_line extends PluginAdapter_login_base {

    /**
     * The field is static, so every instance shares it. Each login call replaces it, and
     * onActivityResult reports to whichever callback was stored last.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    public PluginAdapter_login_line() {
        classPath2CheckEnabled = "com.linecorp.linesdk.auth.LineLoginApi";
        name = "line";
        version = "1.0.0";

        apiList.add("login");
        apiList.add("logout");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // 10001 means the app is not installed, 10002 covers SDK errors and exceptions, and 10003
        // means the user cancelled.
        mDefaultMsg.put(10001, "line_not_install");
        mDefaultMsg.put(10002, "line_login_error");
        mDefaultMsg.put(10003, "line_login_cancel");
    }

    /**
     * Line登录处理
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void login(final Activity activity, final Plugin_login.Opt_login opt, final Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;

        // When the package is missing, code 10001 is reported at once on the calling thread,
        // without any pool work.
        if (PhoneUtil.checkApkExist(activity, "jp.naver.line.android")) {
            // The intent is built and launched on AsyncTask.THREAD_POOL_EXECUTOR. Any exception
            // there is reported as code 10002 with its message.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder();
                    LineAuthenticationParams params = builder.scopes(Arrays.asList(Scope.PROFILE)).build();
                    Intent loginIntent = LineLoginApi.getLoginIntent(activity, opt.lineId, params);
                    // Request code 20008 must match the check in onActivityResult.
                    safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, loginIntent, 20008);
                } catch (Exception e) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                    }
                }
            });
        } else {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
        }
    }

    public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
        // Logout always calls success, on a pool thread. It reports 1 when logout() returns
        // normally and 0 when any exception is thrown.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(activity, opt.lineId);
                LineApiClient lineApiClient = apiClientBuilder.build();
                lineApiClient.logout();
                callback.success(new Plugin_login.Result_logout(1));
            } catch (Exception e) {
                callback.success(new Plugin_login.Result_logout(0));
            }
        });
    }

    /**
     * LINE登录回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // SUCCESS builds a LineUser, CANCEL fails with 10003, and every other response code fails
        // with 10002 and the SDK error message. The outer catch turns any exception thrown while
        // reading the result into 10002.
        if (requestCode == 20008) {
            try {
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS: {
                        String token = result.getLineCredential().getAccessToken().getTokenString();
                        // Line用户Id
                        String userId = result.getLineProfile().getUserId();
                        String userName = result.getLineProfile().getDisplayName();
                        String headUrl = null;
                        // With no picture URL, headUrl stays null in the LineUser.
                        if (result.getLineProfile().getPictureUrl() != null) {
                            headUrl = result.getLineProfile().getPictureUrl().toString();
                        }
                        if (mLoginCallback != null) {
                            mLoginCallback.success(new Plugin_login.Result_login(new LineUser(userId, userName, token, headUrl)));
                        }
                        break;
                    }
                    case CANCEL:
                        if (mLoginCallback != null) {
                            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003)));
                        }
                        // Login canceled
                        break;
                    default:
                        if (mLoginCallback != null) {
                            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), result.getErrorData().getMessage()));
                        }
                        break;
                }
            } catch (Exception e) {
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                }
            }
        }
    }

    /**
     * Logs the call through Logger, returns without doing anything when the intent is null, and
     * otherwise starts the activity for a result.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Login payload wrapped in Result_login. headUrl may be null.
     */
    public static class LineUser {
        public String userId;
        public String userName;
        public String accessToken;
        public String headUrl;

        public LineUser(String userId, String userName, String accessToken, String headUrl) {
            this.userId = userId;
            this.userName = userName;
            this.accessToken = accessToken;
            this.headUrl = headUrl;
        }
    }
}
