// Stand-in for the Xiaomi game center SDK: the answer of the exit dialog; 10001 is exit.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
