package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * A beneficial owner from the registry check. Every field has a default, so Gson builds it through
 * the no-argument constructor and a missing key keeps its default.
 */
data class KybBeneficialOwner(
    @SerializedName("name") val name: String = "",
    @SerializedName("first_name") val firstName: String = "",
    @SerializedName("last_name") val lastName: String = "",
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("effective_ownership_percent") val effectiveOwnershipPercent: Double? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("roles") val roles: List<String> = emptyList(),
    @SerializedName("is_active") val isActive: Boolean = true
)
