package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Payload for searching companies.
 */
data class KybSearchPayload(
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("search_type") val searchType: String? = null
)
