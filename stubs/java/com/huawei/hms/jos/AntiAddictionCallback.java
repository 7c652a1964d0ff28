// Stand-in for the Huawei game service: asked to end the game for anti-addiction.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
