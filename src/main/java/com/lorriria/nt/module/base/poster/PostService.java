package com.lorriria.nt.module.base.poster;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The game server's log endpoints, relative to FlowGame.SDK_URL.
 */
public interface PostService {
    /**
     * One client log line, as the form field "log".
     */
    @FormUrlEncoded
    @POST("log/postClientLog")
    Call<ModoBaseJson> postClientLog(@Field("log") String data);

    /**
     * A game error report as JSON.
     */
    @POST("log/postErrorLog")
    Call<ModoBaseJson> postErrorLog(@Body RequestBody body);
}
