// Stand-in for the Soul HTTP client's GET request: async with a JsonCallback, or sync.
package com.ys.soul;

import android.os.Handler;
import android.os.Looper;

import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;

    GetRequest(String url) {
        this.url = url;
    }

    public okhttp3.Response execute() throws IOException {
        Soul.log("GET " + url);
        return CLIENT.newCall(new Request.Builder().url(url).build()).execute();
    }

    public <T> void execute(final JsonCallback<T> callback) {
        Soul.log("GET " + url);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<T>(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    String text = response.body().string(); // reads and closes the body
                    Soul.log(response.code() + " " + text);
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T body = callback.convert(text);
                    if (body == null) {
                        throw new IOException("empty body");
                    }
                    result = new Response<T>(body, null);
                } catch (Exception e) {
                    result = new Response<T>(null, e);
                }
                deliver(callback, result);
            }
        });
    }

    private static <T> void deliver(final JsonCallback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
