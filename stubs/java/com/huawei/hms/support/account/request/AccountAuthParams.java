// Stand-in for the Huawei account kit: sign-in settings, plain or for games.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(true);

    public final boolean forGame;

    AccountAuthParams(boolean forGame) {
        this.forGame = forGame;
    }
}
