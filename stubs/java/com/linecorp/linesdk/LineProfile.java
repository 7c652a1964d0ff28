// Stand-in for the LINE SDK: the profile of a signed-in user.
package com.linecorp.linesdk;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable, unlike the LINE SDK's Parcelable profile, and without its status message.
 */
public class LineProfile implements Serializable {
    private final String userId;
    private final String displayName;
    private final String pictureUrl;

    public LineProfile(String userId, String displayName, String pictureUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        return pictureUrl == null ? null : Uri.parse(pictureUrl);
    }
}
