// Stand-in for the Huawei account kit: no HUAWEI ID is signed in on the device, so silent sign-in
// fails with SIGN_IN_REQUIRED and the sign-in intent opens HMS Core's sign-in page.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    public static final int SIGN_IN_REQUIRED = 2002;
    public static final String HMS_PACKAGE = "com.huawei.hwid";
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                // Always fails here; HMS Core signs in silently when the ID has already authorized
                // this app.
                return new Task<>(null, new ApiException(new Status(SIGN_IN_REQUIRED)));
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN).setPackage(HMS_PACKAGE).putExtra("forGame", params.forGame);
            }
        };
    }
}
