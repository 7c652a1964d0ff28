// Stand-in for the Gravity Engine SDK: callback of an SDK call.
package cn.gravity.android;

import org.json.JSONObject;

public interface QueryUserInfoCallback {
    void onSuccess(JSONObject result);
    void onFailed(String reason);
}
