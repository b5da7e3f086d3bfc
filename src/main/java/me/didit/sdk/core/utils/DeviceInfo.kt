/*
 * Gathers the OS version, model, identifier, screen metrics, default language and an emulator
 * guess into one record. The record can be serialized as JSON through Gson or as a plain map, both
 * with the same snake_case keys. The companion's current(context) builds it from Build, the
 * display metrics and DeviceIdentifier.
 */
package me.didit.sdk.core.utils

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Device and environment information.
 */
internal data class DeviceInfo(
    val platform: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("screen_width") val screenWidth: Int,
    @SerializedName("screen_height") val screenHeight: Int,
    @SerializedName("screen_scale") val screenScale: Float,
    val language: String,
    @SerializedName("is_emulator") val isEmulator: Boolean
) {

    /**
     * Gson reads the SerializedName annotations, so the JSON keys match the ones in toMap.
     */
    fun toJson(): String = Gson().toJson(this)

    companion object {

        fun current(context: Context): DeviceInfo {
            // Width and height are in physical pixels and density is the scale factor, for example
            // 1080 px wide at density 2.625.
            val metrics = context.resources.displayMetrics
            return DeviceInfo(
                platform = "Android",
                osVersion = Build.VERSION.RELEASE,
                deviceModel = Build.MODEL,
                deviceId = DeviceIdentifier.getDeviceId(context),
                screenWidth = metrics.widthPixels,
                screenHeight = metrics.heightPixels,
                screenScale = metrics.density,
                language = Locale.getDefault().language,
                isEmulator = isRunningOnEmulator()
            )
        }

        // Returns true as soon as any one of the fingerprint, model, manufacturer, brand, device
        // or product markers matches.
        private fun isRunningOnEmulator(): Boolean {
            return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
                   Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
                   Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") ||
                   Build.BRAND.startsWith("generic") || Build.DEVICE.startsWith("generic") ||
                   "google_sdk" == Build.PRODUCT
        }
    }

    /**
     * These keys are written by hand and must be kept in step with the SerializedName values
     * above.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "platform" to platform,
        "os_version" to osVersion,
        "device_model" to deviceModel,
        "device_id" to deviceId,
        "screen_width" to screenWidth,
        "screen_height" to screenHeight,
        "screen_scale" to screenScale,
        "language" to language,
        "is_emulator" to isEmulator
    )
}
