/*
 * One static factory that delegates to PickerEngineUtil.createGlideEngine and returns its
 * ImageEngine unchanged.
 */
package com.lorriria.rn.module.mediapicker;

import com.jaldetix.util.PickerEngineUtil;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picker's Glide image loader when the host app hands none to PluginMgr: the app's own engine.
 */
public class PickerGlideEngine {

    public static ImageEngine createGlideEngine() {
        return PickerEngineUtil.createGlideEngine();
    }
}
