/*
 * Receives strings posted from JavaScript and parses each as JSON. Only a non-empty "event" field
 * is passed to onMessage, and the rest of the object is ignored. Failures are logged with the raw
 * message, but only when SdkLogger is enabled.
 */
package me.didit.sdk.features.face.webview;

import kotlin.jvm.functions.Function1;

import android.util.Log;
import android.webkit.JavascriptInterface;

import me.didit.sdk.core.utils.SdkLogger;

import org.json.JSONObject;

/** Called by the WebView to send messages to Android. */
final class SdkBridgeInterface {

    private final Function1<String, ?> onMessage;

    public SdkBridgeInterface(Function1<String, ?> onMessage) {
        this.onMessage = onMessage;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // The catch also covers onMessage.invoke, so an exception thrown by the callback is logged
        // with the parse-failure text. {"event":""} forwards nothing, and the input "abc" lands
        // here.
        try {
            JSONObject json = new JSONObject(message);
            String event = json.optString("event", "");
            if (event.length() > 0) {
                onMessage.invoke(event);
            }
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.w("DiditSDK", "[SdkBridge] Failed to parse message: " + message);
            }
        }
    }
}
