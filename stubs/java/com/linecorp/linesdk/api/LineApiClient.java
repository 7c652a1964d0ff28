// Stand-in for the LINE SDK: calls made for a signed-in user.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponseCode;

public interface LineApiClient {
    LineApiResponseCode logout();
}
