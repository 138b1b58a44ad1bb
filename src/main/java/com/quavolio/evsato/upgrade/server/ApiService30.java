package com.quavolio.evsato.upgrade.server;

import com.quavolio.evsato.upgrade.server.message.CallCountRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface. The path is relative to UpgradeApiClient's baseUrl, and the API key goes in
 * the "EvsaTo-Api-Key" header on every call.
 */
public interface ApiService30 {
    @POST("v1/system/callcount")
    Call<ResponseBody> increaseCallCount(@Body CallCountRequest request, @Header("EvsaTo-Api-Key") String apiKey);

}
