/*
 * Turns Retrofit's raw string replies into two callbacks. An HTTP error, a null body or a network
 * failure becomes onError with the HTTP code or -1. A reply whose code isn't 200 becomes onError
 * with the server's message. Otherwise the data field goes to onSuccess as text.
 */
package com.example.haixing_driver.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the server's reply {"code": 200, "message": "...", "data": ...}: code 200 hands the data
 * on as JSON text (a string as it is), any other code is a refusal with the server's message.
 */
public abstract class HICallback implements Callback<String> {
    public static final int SUCCESS = 200;

    public abstract void onSuccess(Call<String> call, String data);

    public abstract void onError(Call<String> call, int code, String msg);

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // For example, HTTP 500 reports code 500 with the message 服务器异常（500）.
        if (!response.isSuccessful() || response.body() == null) {
            onError(call, response.code(), "服务器异常（" + response.code() + "）");
            return;
        }
        // The body must be a JSON object; getAsJsonObject throws on anything else.
        JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject();
        // A reply without a code counts as -1, so it takes the error path.
        int code = reply.has("code") ? reply.get("code").getAsInt() : -1;
        if (code != SUCCESS) {
            JsonElement message = reply.get("message");
            onError(call, code, message == null || message.isJsonNull() ? null : message.getAsString());
            return;
        }
        JsonElement data = reply.get("data");
        if (data == null || data.isJsonNull()) {
            // Missing data, or JSON null, gives onSuccess an empty string, not null.
            onSuccess(call, "");
        } else if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            // A string is unwrapped, so "abc" arrives as abc; an object such as {"id":1} arrives
            // as its JSON text, for a parser such as JsonUtils.
            onSuccess(call, data.getAsString());
        } else {
            onSuccess(call, data.toString());
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onError(call, -1, "网络连接失败：" + t);
    }
}
