package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Response from searching companies.
 */
data class KybSearchResponse(
    @SerializedName("companies") val companies: List<KybCompanySearchResult>,
    @SerializedName("pagination") val pagination: KybSearchPagination,
    @SerializedName("search_status") val searchStatus: String,
    @SerializedName("search_resolved") val searchResolved: Boolean
)
