package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** One country's entry of phone_allowed_channels: the channels a code may be sent through. */
internal data class PhoneCountryChannelsRaw(
    @SerializedName("channels") val channels: List<String>? = null
)

/**
 * Code channels allowed per country (alpha-2).
 */
data class PhoneAllowedChannels(val byCountry: Map<String, List<String>>) {
    internal companion object {
        fun from(raw: Map<String, PhoneCountryChannelsRaw>?): PhoneAllowedChannels? =
            raw?.let { map -> PhoneAllowedChannels(map.mapValues { it.value.channels.orEmpty() }) }
    }
}
