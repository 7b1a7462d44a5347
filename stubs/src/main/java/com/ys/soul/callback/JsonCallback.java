// Stand-in for the Soul HTTP client's callback: parses the reply with Gson into the given type.
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

public class JsonCallback<T> {

    private final TypeToken<T> token;

    public JsonCallback(TypeToken<T> token) {
        this.token = token;
    }

    public T convert(String json) {
        return new Gson().fromJson(json, token.getType());
    }

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
