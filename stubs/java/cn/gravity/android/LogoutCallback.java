// Stand-in for the Gravity Engine SDK: callback of an SDK call.
package cn.gravity.android;

public interface LogoutCallback {
    void onFinish();
}
