// Stand-in for the Huawei game service: no player is signed in, so player lookups fail with
// SIGN_IN_REQUIRED.
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

public class PlayersClientImpl implements PlayersClient {
    public Task<Player> getCurrentPlayer() {
        // Always fails here; HMS returns the signed-in player.
        return new Task<>(null, new ApiException(new Status(AccountAuthManager.SIGN_IN_REQUIRED)));
    }

    @Override
    public Task<Player> getGamePlayer() {
        return getCurrentPlayer();
    }
}
