// Stand-in for the Gravity Engine SDK: the access token and mode the SDK starts with.
package cn.gravity.android;

import android.content.Context;

public class GEConfig {
    public final Context context;
    public final String accessToken;
    ModeEnum mode = ModeEnum.NORMAL;

    private GEConfig(Context context, String accessToken) {
        this.context = context.getApplicationContext();
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(context, accessToken);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public enum ModeEnum {
        NORMAL, DEBUG
    }
}
