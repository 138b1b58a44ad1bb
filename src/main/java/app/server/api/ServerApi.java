/*
 * Sends two JSON POSTs with OkHttp and turns each reply into one callback on the main thread.
 * requestToken and requestKeys only build the body. post enqueues the call, and the reply is read
 * and checked on OkHttp's own thread. deliver then moves the outcome to the main looper. The one
 * OkHttpClient, Gson and Handler live in a lazily made singleton shared by all callers.
 */
package app.server.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.server.api.results.KeysResults;
import app.server.api.results.TokenResults;

import com.evsato.sdk.server20.ServerAddress;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The lock pairing's server side ("server flow" of DeviceInfo): RequestToken gives a session token,
 * its timestamp and the app random for the lock; RequestKeys turns the lock's reply into the three
 * session keys. POSTs JSON to the server at ServerAddress; results reach the callback on the main
 * thread, a result other than 1 or a transport failure through onError.
 */
public class ServerApi {

    public interface Callback {
        void onSuccess(Object result);

        void onError(String message);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Made on the first getInstance call; the method is synchronized so two threads cannot each
     * make one.
     */
    private static ServerApi instance = null;

    /**
     * One client serves both endpoints, so OkHttp can reuse its connection pool; a reply slower
     * than 30 s fails through onFailure instead of onResponse.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ServerApi getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * version: the lock's protocol version (the send time stamp given at connect).
     */
    public void requestToken(long version, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("version", version);
        post("Lock/RequestToken", body, TokenResults.TokenResult.class, callback);
    }

    /**
     * reply: the lock's answer to the start frame, Base64.
     */
    public void requestKeys(String token, long timestamp, String reply, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("timestamp", timestamp);
        body.addProperty("data", reply);
        post("Lock/RequestKeys", body, KeysResults.KeysResult.class, callback);
    }

    /**
     * The path is appended to getBaseUrl() as is, so the base must end with a slash: a base ending
     * in "/api/" gives ".../api/Lock/RequestToken".
     */
    private void post(final String path, JsonObject body, final Class<?> resultType, final Callback callback) {
        Request request = new Request.Builder()
                .url(ServerAddress.getBaseUrl() + path)
                .post(RequestBody.create(gson.toJson(body), JSON))
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                String error;
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    // A non-2xx reply is never parsed, and an empty 2xx body also makes Gson
                    // return null, so both end as an error such as "Lock/RequestKeys HTTP 200".
                    JsonObject json = response.isSuccessful() ? gson.fromJson(text, JsonObject.class) : null;
                    if (json == null) {
                        error = path + " HTTP " + response.code();
                    } else if (!json.has("result") || json.get("result").getAsInt() != 1) {
                        // Also covers a missing result, shown as "result null". For example
                        // {"result":0} gives "Lock/RequestToken result 0", and a non-numeric
                        // result throws and is caught below.
                        error = path + " result " + json.get("result");
                    } else {
                        // The whole object is mapped, so the result class's data field picks up
                        // the nested data object.
                        result = gson.fromJson(json, resultType);
                        error = null;
                    }
                } catch (Exception e) {
                    error = e.toString();
                } finally {
                    // Closing in finally frees the connection even when reading or parsing threw.
                    response.close();
                }
                deliver(callback, result, error);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions carry no message; toString still names the exception class.
                deliver(callback, null, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        });
    }

    private void deliver(final Callback callback, final Object result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
