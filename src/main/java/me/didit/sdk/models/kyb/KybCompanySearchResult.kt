package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * KYB company search result.
 * Wire format: snake_case (kyb_response_id, name, registration_number, status, type, risk_level)
 */
data class KybCompanySearchResult(
    @SerializedName("kyb_response_id") val kybResponseId: String,
    @SerializedName("name") val name: String = "",
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("risk_level") val riskLevel: String? = null
)
