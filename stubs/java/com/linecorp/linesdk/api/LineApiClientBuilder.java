// Stand-in for the LINE SDK: the stand-in keeps no token on the device, so a logout has nothing
// to revoke and succeeds.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        // Logout always succeeds here without revoking anything, unlike LINE's server call.
        return () -> LineApiResponseCode.SUCCESS;
    }
}
