/*
 * Lazily builds one OkHttpClient for all calls and sends POST requests through it asynchronously.
 * okhttpRequestPost turns every outcome, including a url that can't be built, into exactly one
 * success or fail call posted to the main looper, so callers never run on OkHttp's worker threads.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP for the launch flow: one shared OkHttp client; answers are delivered on the main thread.
 */
public class FlowHttp {

    /**
     * Created on first use by getOkHttpClient and reused after that; the method is synchronized so
     * two threads can't each build a client.
     */
    private static OkHttpClient okHttpClient;

    public interface RequestCallback {
        void success(String response);

        void fail(String response);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * POSTs body to url. A 2xx answer goes to success with the body text; a failed connection,
     * another status or a malformed url goes to fail with the reason.
     */
    public static void okhttpRequestPost(Context context, String url, RequestBody body, RequestCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a url that isn't http or
            // https. That failure is still posted, so it arrives asynchronously like the other
            // answers.
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> callback.fail(e.getMessage()));
            return;
        }
        getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.fail(url + ": " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread, because string() blocks and a body can
                // be read only once. The response is then closed to free its connection before the
                // result crosses to the main thread.
                final String text = response.body() != null ? response.body().string() : "";
                final int code = response.code();
                response.close();
                main.post(() -> {
                    // Only codes 200 to 299 count as success. For example, a 404 reaches fail as
                    // the url followed by ": HTTP 404".
                    if (code >= 200 && code < 300) {
                        callback.success(text);
                    } else {
                        callback.fail(url + ": HTTP " + code);
                    }
                });
            }
        });
    }
}
