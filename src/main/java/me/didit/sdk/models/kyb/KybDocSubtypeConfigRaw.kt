package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * KYB document subtype configuration.
 * Wire format: snake_case (enabled, max_age_days)
 */
data class KybDocSubtypeConfigRaw(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("max_age_days") val maxAgeDays: Int? = null
)
