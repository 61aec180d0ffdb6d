/*
 * Lazily builds one shared Retrofit implementation of ApiInterface and hands the same instance to
 * every caller.
 */
package com.ixronix.coffee.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Null until the first getClient call, then reused for the life of the process.
     */
    private static ApiInterface apiInterface;

    /**
     * One Retrofit on HttpParams.BASE_URL, built on first use: Gson for the models and RxJava2 for
     * ApiInterface.reaction's Observable.
     */
    public static synchronized ApiInterface getClient() {
        // The method is synchronized, so two threads calling at once cannot both see null and
        // build two clients.
        if (apiInterface == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HttpParams.BASE_URL)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
        }
        return apiInterface;
    }
}
