package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Pagination metadata for search results.
 */
data class KybSearchPagination(
    @SerializedName("total") val total: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("per_page") val perPage: Int
)
