// Stand-in for Google Play Games Services v2: initialize only logs; no player is ever signed in.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.d("PlayGamesSdk", "initialized for " + context.getPackageName() + ", not signed in");
    }
}
