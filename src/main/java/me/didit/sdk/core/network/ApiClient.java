/*
 * Holds one process-wide Retrofit instance and the HeaderInterceptor its requests pass through.
 * initialize must run before createService, which otherwise throws IllegalStateException.
 * initialize builds an OkHttp client with a 30 s connect timeout, 60 s read and write timeouts and
 * the header interceptor. When SdkLogger is enabled at that moment, it also adds a body-level
 * logger. reset drops both, after which isInitialized is false and createService throws again.
 */
package me.didit.sdk.core.network;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import me.didit.sdk.core.utils.SdkLogger;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();
    private static Retrofit retrofit;
    private static HeaderInterceptor headerInterceptor;

    private ApiClient() {
    }

    public static <T> T createService(Class<T> serviceClass) {
        Retrofit currentRetrofit = retrofit;
        if (currentRetrofit == null) {
            throw new IllegalStateException("ApiClient must be initialized before creating services. Call ApiClient.initialize(context) first.");
        }
        return currentRetrofit.create(serviceClass);
    }

    /**
     * Returns null before initialize, after reset, or while no token is set.
     */
    public static String getSessionToken() {
        HeaderInterceptor interceptor = headerInterceptor;
        if (interceptor != null) {
            return interceptor.getSessionToken();
        }
        return null;
    }

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        // Each call makes a fresh interceptor with no token, so a token set before a repeated
        // initialize is lost and must be set again.
        headerInterceptor = new HeaderInterceptor(appContext);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(headerInterceptor);
        if (SdkLogger.INSTANCE.isEnabled()) {
            HttpLoggingInterceptor.Logger logger = message -> {
                // Checked again for each message, so turning SdkLogger off after initialize stops
                // the output even though the interceptor stays installed.
                if (SdkLogger.INSTANCE.isEnabled()) {
                    Log.d("DiditSDK", "HTTP: " + message);
                }
            };
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logger);
            logging.level(HttpLoggingInterceptor.Level.BODY);
            // Keep the session token out of the HTTP log
            logging.redactHeader("Session-Token");
            okHttpBuilder.addInterceptor(logging);
        }
        OkHttpClient okHttpClient = okHttpBuilder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl() + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.i("DiditSDK", "ApiClient initialized with base URL: " + ApiConfig.getBaseUrl());
        }
    }

    public static boolean isInitialized() {
        return retrofit != null;
    }

    public static void reset() {
        retrofit = null;
        headerInterceptor = null;
        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.d("DiditSDK", "ApiClient reset");
        }
    }

    public static void setSessionToken(String token) {
        HeaderInterceptor interceptor = headerInterceptor;
        // The token is held only by the interceptor, so a call made before initialize or after
        // reset keeps nothing.
        if (interceptor != null) {
            interceptor.setSessionToken(token);
        }
        if (token != null) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.d("DiditSDK", "Session token updated");
            }
        } else if (SdkLogger.INSTANCE.isEnabled()) {
            Log.d("DiditSDK", "Session token cleared");
        }
    }
}
