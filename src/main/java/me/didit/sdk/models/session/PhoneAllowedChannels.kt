package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName
import java.util.Locale

/** One country's entry of phone_allowed_channels: the channels a code may be sent through. */
internal data class PhoneCountryChannelsRaw(
    @SerializedName("channels") val channels: List<String>? = null
)

/**
 * Code channels allowed per country (alpha-2).
 */
data class PhoneAllowedChannels(val byCountry: Map<String, List<String>>) {
    /** True when the session names the countries a number may belong to. */
    val hasCountryRestrictions: Boolean get() = byCountry.isNotEmpty()

    /** The countries a number may belong to (alpha-2, upper case), in the session's order. */
    fun allowedCountryCodes(): List<String> = byCountry.keys.map { it.uppercase(Locale.ROOT) }

    /** The channels (wire names, e.g. "sms") a code may go through to a number of [alpha2]. */
    fun channelsFor(alpha2: String): List<String> =
        byCountry.entries.firstOrNull { it.key.equals(alpha2, ignoreCase = true) }?.value.orEmpty()

    internal companion object {
        // A null map gives null, so an absent setting stays distinct from an empty one (no country
        // restrictions). A country whose channels are null keeps an empty list.
        fun from(raw: Map<String, PhoneCountryChannelsRaw>?): PhoneAllowedChannels? =
            raw?.let { map -> PhoneAllowedChannels(map.mapValues { it.value.channels.orEmpty() }) }
    }
}
