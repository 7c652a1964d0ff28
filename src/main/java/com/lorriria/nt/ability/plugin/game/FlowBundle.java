// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;

public class FlowBundle {
    public static String getVersionNum(Context context) { /* SKELETON */ return null; }
}
