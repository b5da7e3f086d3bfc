package me.didit.sdk.core.utils

import android.util.Log

/**
 * The SDK's log switch and lazy loggers; nothing is written while it is off.
 */
object SdkLogger {
    private const val TAG = "DiditSDK"

    /** Off by default; set it before the SDK starts, since the HTTP client reads it once. */
    var isEnabled: Boolean = false

    fun w(message: () -> String) {
        if (isEnabled) Log.w(TAG, message())
    }

    fun i(message: () -> String) {
        if (isEnabled) Log.i(TAG, message())
    }

    fun d(message: () -> String) {
        if (isEnabled) Log.d(TAG, message())
    }

    fun e(message: () -> String) {
        if (isEnabled) Log.e(TAG, message())
    }

    fun e(tag: String, msg: String) {
        if (isEnabled) Log.e(tag, msg)
    }
}
