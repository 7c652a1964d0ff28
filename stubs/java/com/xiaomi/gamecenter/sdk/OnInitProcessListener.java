// Stand-in for the Xiaomi game center SDK: init progress listener (the stand-in reports no init progress).
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
}
