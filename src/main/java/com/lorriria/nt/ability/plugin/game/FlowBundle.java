/*
 * Turns the app's version name into a single digit string.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;

import com.lorriria.util.DeviceUtil;

public class FlowBundle {

    /**
     * The app version as a number string: "1.2.5" gives "1002005", each of the last two parts
     * padded to three digits.
     */
    public static String getVersionNum(Context context) {
        // Needs at least three numeric dot-separated parts. A fourth part is ignored and the first
        // is not padded, so "10.0.12" gives "10000012".
        String[] parts = DeviceUtil.getAppVersionName(context).split("\\.");
        return parts[0] + String.format("%03d", Integer.parseInt(parts[1])) + String.format("%03d", Integer.parseInt(parts[2]));
    }
}
