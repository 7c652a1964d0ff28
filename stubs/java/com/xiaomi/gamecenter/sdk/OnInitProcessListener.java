// Stand-in for the Xiaomi game center SDK: init progress listener (the stand-in has no init step).
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
}
