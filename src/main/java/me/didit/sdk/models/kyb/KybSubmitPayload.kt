package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Body of the company submission.
 */
data class KybSubmitPayload(
    @SerializedName("company_data") val kybCompanyData: KybCompanyData,
    @SerializedName("locale") val locale: String? = null
)
