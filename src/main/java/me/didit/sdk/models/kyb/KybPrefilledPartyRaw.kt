/*
 * Mirrors a prefilled party exactly as the JSON sends it, mapping each snake_case key to a
 * property through Gson and leaving roles nullable until KybPrefilledParty.from replaces null with
 * an empty list.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * source, entityType and fullName have no defaults and every other field defaults to null; the
 * ownership share bounds stay strings, so no numeric parsing happens here.
 */
data class KybPrefilledPartyRaw(
    @SerializedName("source") val source: String,
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("roles") val roles: List<String>? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("ownership_min_shares") val ownershipMinShares: String? = null,
    @SerializedName("ownership_max_shares") val ownershipMaxShares: String? = null,
    @SerializedName("nationality") val nationality: String? = null
)
