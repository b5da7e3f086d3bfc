/*
 * Adds headers to each request passing through it: device_id from DeviceIdentifier for this
 * context, and Session-Token whenever a token is set. ApiClient creates one on each initialize and
 * forwards setSessionToken to it. The token is read once into a local, so the null check and the
 * header use the same value.
 */
package me.didit.sdk.core.network;

import android.content.Context;

import java.io.IOException;

import me.didit.sdk.core.utils.DeviceIdentifier;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {

    private final Context context;
    private String sessionToken;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder()
                .addHeader("device_id", DeviceIdentifier.INSTANCE.getDeviceId(context));
        String token = sessionToken;
        if (token != null) {
            builder.addHeader("Session-Token", token);
        }
        Request request = builder.build();
        return chain.proceed(request);
    }

    public final void setSessionToken(String token) {
        sessionToken = token;
    }
}
