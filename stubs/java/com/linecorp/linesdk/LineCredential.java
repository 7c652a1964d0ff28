// Stand-in for the LINE SDK: the credential of a signed-in user.
package com.linecorp.linesdk;

import com.linecorp.linesdk.auth.LineAccessToken;

import java.io.Serializable;

public class LineCredential implements Serializable {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
