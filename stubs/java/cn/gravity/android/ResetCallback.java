// Stand-in for the Gravity Engine SDK: callback of an SDK call.
package cn.gravity.android;

public interface ResetCallback {
    void onSuccess();
    void onFailed(String reason);
}
