// Stand-in for the Huawei game service and update SDK: init succeeds (no anti-addiction limit
// applies), and the update check finds no newer version in AppGallery.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class JosApps {
    /**
     * Update SDK status: no upgrade info.
     */
    public static final int NO_UPGRADE_INFO = 3;

    public static JosAppsClient getJosAppsClient(Activity activity) {
        // init ignores its params and succeeds at once here; the HMS game service initializes
        // through HMS Core and can fail.
        return params -> new Task<>(null, null);
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient() {
            @Override
            public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
                callBack.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
            }

            @Override
            public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean mustBtnOne) {
                Log.d("JosApps", "no update to show");
            }
        };
    }
}
