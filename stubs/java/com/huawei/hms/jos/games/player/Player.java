// Stand-in for the Huawei game service: a signed-in player (never present in the stand-in).
package com.huawei.hms.jos.games.player;

public abstract class Player {
    public abstract String getAccessToken();

    public abstract String getDisplayName();

    public abstract String getPlayerSign();

    public abstract String getPlayerId();

    public abstract int getLevel();

    public abstract String getSignTs();
}
