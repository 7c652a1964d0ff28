// Stand-in for the Xiaomi game center SDK: the result of a payment; 0 is paid.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
