/*
 * Holds one process-wide Retrofit service for the upgrade server and reports a call name to it.
 * The first factory call builds an OkHttp client with a redirect interceptor and binds
 * ApiService30 to the shared base URL. sendCallCount then posts a CallCountRequest asynchronously,
 * parses a 200 body with Gson into CallCountResponse and hands it to the ResultCallback.
 */
package com.quavolio.evsato.upgrade.server;

import android.content.Context;

import com.evsato.sdk.server20.ServerAddress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavolio.evsato.upgrade.server.message.CallCountRequest;
import com.quavolio.evsato.upgrade.server.message.CallCountResponse;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpgradeApiClient {
    final String tag = UpgradeApiClient.class.getSimpleName();

    private static UpgradeApiClient instance = null;
    private String apiKey = "YOUR_API_KEY";
    // the address setting shared with the server SDK (ServerAddress)
    private String baseUrl = ServerAddress.getBaseUrl();

    private ApiService30 apiService = null;

    /**
     * Connect timeout is fixed at one minute and write timeout at 15 seconds; only the read
     * timeout, in seconds, comes from the caller.
     */
    private UpgradeApiClient(Context context, int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new RedirectInterceptor());

        Retrofit rClient = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = rClient.create(ApiService30.class);
    }

    /**
     * The first factory call wins: later calls of either factory return the existing client, so
     * after getInstance the read timeout stays 40 seconds even if getInstanceWithTimeout(ctx, 5)
     * follows.
     */
    public static UpgradeApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeApiClient(context, 40);
        }

        return instance;
    }

    public static UpgradeApiClient getInstanceWithTimeout(Context context, int timeout) {
        if(instance == null) {
            instance = new UpgradeApiClient(context, timeout);
        }

        return instance;
    }


    public void sendCallCount(String callName, ResultCallback callback){
        CallCountRequest callCountReq = new CallCountRequest();
        callCountReq.setCallName(callName);

        apiService.increaseCallCount(callCountReq, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only status 200 is parsed; any other code, e.g. 404, reaches neither
                    // onSuccess nor onFail.
                    if (response.code() == 200) {
                        String jsonContent = response.body().string();

                        Type type = new TypeToken<CallCountResponse>() {}.getType();
                        Gson gson = new Gson();

                        CallCountResponse res = gson.fromJson(jsonContent, type);
                        callback.onSuccess(res);

                    }
                } catch (Exception e) {
                    // Malformed JSON and exceptions thrown inside onSuccess both land here; the
                    // message is followed by the status code, e.g. a parse error message plus "
                    // 200".
                    callback.onFail(e.getMessage() + " " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as timeouts pass only the throwable's message, which can
                // be null.
                callback.onFail(t.getMessage());
            }
        });
    }

    // Re-sends the request to the "Location" URL when the server answers with 307
    private static class RedirectInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(chain.request());
            // Only 307 is handled and only one hop is followed; the second response is returned as
            // is, even if it redirects again.
            if (response.code()==307) {
                String location = response.header("Location");
                request = request.newBuilder().url(location).build();
                // The first response is closed before the second proceed so its body and
                // connection are released.
                if(response.isRedirect()) response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

}
