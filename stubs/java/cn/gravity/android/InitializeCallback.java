// Stand-in for the Gravity Engine SDK: callback of an SDK call.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject result, JSONObject extra);
    void onFailed(String reason, JSONObject extra);
}
