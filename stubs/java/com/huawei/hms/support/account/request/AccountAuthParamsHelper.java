// Stand-in for the Huawei account kit: builds sign-in settings from a default.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams base;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        this.base = base;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(base.forGame);
    }
}
