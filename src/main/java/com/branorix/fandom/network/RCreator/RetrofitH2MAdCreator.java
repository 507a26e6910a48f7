/*
 * Builds the Retrofit client for the house-ad service: requests get Accept and an ad-specific
 * App-Check header from an interceptor, replies are parsed with Gson, and DEBUG_MODE adds a
 * body-level logger ahead of that interceptor. The base URL is the fandom.server.url system
 * property when it is set, otherwise H2M_SERVER_URL. A new OkHttpClient is created on each call.
 */
package com.branorix.fandom.network.RCreator;

import com.branorix.fandom.manager.Definition;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitH2MAdCreator {

    /**
     * Default base URL, used only when fandom.server.url is unset; it ends with a slash as
     * Retrofit requires.
     */
    public static final String H2M_SERVER_URL = "https://house-ads.example/";

    public static Retrofit createRetrofit(){

        if(Definition.DEBUG_MODE) {

            HttpLoggingInterceptor httpInterceptor = new HttpLoggingInterceptor();
            // BODY level logs request and response lines, headers and full bodies.
            httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            Interceptor HeaderInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_AD_APP_CHECK_VALUE")
                            .build();
                    return chain.proceed(request);
                }
            };

            // The logger is added first, so it records each request before the App-Check and
            // Accept headers are attached by the next interceptor.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(httpInterceptor)
                    .addInterceptor(HeaderInterceptor)
                    .build();

            // If fandom.server.url is set, it replaces H2M_SERVER_URL here, and the H2M_Ad path,
            // which starts with a slash, resolves against that host only.
            return new Retrofit.Builder().baseUrl(System.getProperty("fandom.server.url", H2M_SERVER_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }

        Interceptor HeaderInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("Accept", "Application/JSON")
                        .addHeader("App-Check", "YOUR_AD_APP_CHECK_VALUE")
                        .build();
                return chain.proceed(request);
            }
        };

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor)
                .build();

        return new Retrofit.Builder().baseUrl(System.getProperty("fandom.server.url", H2M_SERVER_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
