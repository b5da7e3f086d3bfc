/*
 * Maps the session's white-label block, as Gson reads it into WhiteLabelCustomizationRaw, onto the
 * typed WhiteLabelConfig that the UI takes its branding from. from copies the URLs as they are,
 * turns a blank app name into null, runs each colour through parseColor and reads a missing
 * boolean as false.
 */
package me.didit.sdk.models.session

import androidx.compose.ui.graphics.Color
import com.google.gson.annotations.SerializedName

internal data class WhiteLabelCustomizationRaw(
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("privacy_policy_url") val privacyPolicyUrl: String? = null,
    @SerializedName("primary_color") val primaryColor: String? = null,
    @SerializedName("secondary_color") val secondaryColor: String? = null,
    @SerializedName("background_color") val backgroundColor: String? = null,
    @SerializedName("button_color") val buttonColor: String? = null,
    @SerializedName("button_text_color") val buttonTextColor: String? = null,
    @SerializedName("hide_progress_bar") val hideProgressBar: Boolean? = null,
    @SerializedName("skip_welcome_screen") val skipWelcomeScreen: Boolean? = null
)

/**
 * A session's branding, with colours parsed from "#RRGGBB" or "#AARRGGBB"; a colour that does not
 * parse is left out, so the default stays.
 */
data class WhiteLabelConfig(
    val appName: String?,
    val logoUrl: String?,
    val privacyPolicyUrl: String?,
    val primaryColor: Color?,
    val secondaryColor: Color?,
    val backgroundColor: Color?,
    val buttonColor: Color?,
    val buttonTextColor: Color?,
    val hideProgressBar: Boolean,
    val skipWelcomeScreen: Boolean
) {
    internal companion object {
        /**
         * A null raw gives a null config, not a config filled with defaults.
         */
        fun from(raw: WhiteLabelCustomizationRaw?): WhiteLabelConfig? = raw?.let {
            WhiteLabelConfig(
                appName = it.appName?.takeIf { name -> name.isNotBlank() },
                logoUrl = it.logoUrl,
                privacyPolicyUrl = it.privacyPolicyUrl,
                primaryColor = parseColor(it.primaryColor),
                secondaryColor = parseColor(it.secondaryColor),
                backgroundColor = parseColor(it.backgroundColor),
                buttonColor = parseColor(it.buttonColor),
                buttonTextColor = parseColor(it.buttonTextColor),
                hideProgressBar = it.hideProgressBar ?: false,
                skipWelcomeScreen = it.skipWelcomeScreen ?: false
            )
        }

        private fun parseColor(hex: String?): Color? {
            // Surrounding spaces and one leading # are dropped, so " #1A2B3C" and "1A2B3C" parse
            // alike.
            val digits = hex?.trim()?.removePrefix("#") ?: return null
            val argb = when (digits.length) {
                // Six digits get a fully opaque alpha: 1A2B3C becomes FF1A2B3C. Any digit that is
                // not hex makes toLongOrNull return null, and the colour is left out.
                6 -> digits.toLongOrNull(16)?.or(0xFF000000)
                // Eight digits are read as AARRGGBB, so 801A2B3C is about half transparent.
                8 -> digits.toLongOrNull(16)
                else -> null
            } ?: return null
            // Color(Long) reads the value as 0xAARRGGBB.
            return Color(argb)
        }
    }
}
