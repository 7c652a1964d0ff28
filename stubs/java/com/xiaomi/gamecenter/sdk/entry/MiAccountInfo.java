// Stand-in for the Xiaomi game center SDK: a signed-in account (never present in the stand-in).
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
