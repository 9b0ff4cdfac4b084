/*
 * Builds the Retrofit instance that every service uses and keeps one shared copy, tied to the base
 * URL it was built with. An OkHttp interceptor reads the auth token from SharedPreferencesManager
 * on each request. It adds the token as a bearer Authorization header unless the request carries a
 * No-Authentication header.
 */
package com.mm.dogidentifier.retrofit;

import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.utils.AppConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * The most recently built Retrofit; it is replaced when a different base URL is requested.
     */
    private static Retrofit retrofit = null;
    /**
     * The base URL the current retrofit was built with; it is compared against each call's
     * baseUrl.
     */
    private static String retrofitBaseUrl = null;

    public static Retrofit getRetrofitClient(String baseUrl) {

        // A new client and interceptor are built on every call, but they are only used when the
        // Retrofit below is rebuilt.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request newRequest = null;
                        if (originalRequest.header("No-Authentication") == null) {
                            // Read on every request, so a token saved after the client was built
                            // is still picked up.
                            String auth = getAuthorizationToken();
                            newRequest = originalRequest.newBuilder()
                                    .addHeader("Authorization", "Bearer " + auth)
                                    .build();
                        }
                        if (newRequest != null) {
                            originalRequest = newRequest;
                        }
                        // When No-Authentication is set, the request goes out unchanged, with that
                        // header included.
                        return chain.proceed(originalRequest);
                    }
                }).build();

        // Rebuild when a different base URL is requested so each service talks to its own host
        if (retrofit == null || (baseUrl != null && !baseUrl.equals(retrofitBaseUrl))) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Example: alternating image-search and profile requests switch URLs, so each of those
            // calls rebuilds. Service proxies created earlier stay bound to the Retrofit they came
            // from.
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    private static String getAuthorizationToken() {
        return SharedPreferencesManager.getInstance().getString(AppConstants.AUTH_TOKEN);

    }
}
