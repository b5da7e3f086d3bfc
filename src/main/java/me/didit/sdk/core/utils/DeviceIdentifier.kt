package me.didit.sdk.core.utils

import android.content.Context
import java.util.UUID

/**
 * A random device id, made once and kept in the app's preferences.
 */
object DeviceIdentifier {
    private const val PREFS = "didit_sdk"
    private const val KEY = "device_id"

    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY, id).apply()
        return id
    }
}
