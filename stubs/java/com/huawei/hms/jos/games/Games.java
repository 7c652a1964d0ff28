// Stand-in for the Huawei game service: the floating assistant is only logged; players come from
// PlayersClientImpl.
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;

public class Games {
    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient() {
            @Override
            public void showFloatWindow() {
                // Only logs here; the Huawei game service shows the floating assistant.
                Log.d("Games", "float window shown");
            }

            @Override
            public void hideFloatWindow() {
                Log.d("Games", "float window hidden");
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClientImpl();
    }
}
