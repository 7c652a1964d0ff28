// Stand-in for JPush: no push service runs, so the device has no registration id ("").
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String getRegistrationID(Context context) {
        return "";
    }
}
