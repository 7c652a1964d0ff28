// Stand-in for the LINE SDK: the sign-in intent opens the LINE app's login page; its result intent
// carries a LineLoginResult under EXTRA_RESULT, and no result (the page closed) reads as cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String ACTION_LOGIN = "jp.naver.line.android.intent.action.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESULT = "loginResult";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN)
                .setPackage(LINE_PACKAGE)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, params.scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        LineLoginResult result = intent == null ? null : (LineLoginResult) intent.getSerializableExtra(EXTRA_RESULT);
        // A missing intent or result reads as CANCEL here; the LINE SDK reports a null intent as
        // an internal error.
        if (result == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login page closed"));
        }
        return result;
    }
}
