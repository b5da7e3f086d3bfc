package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Body of the company selection: the id of the chosen search result.
 */
data class KybSelectPayload(
    @SerializedName("kyb_response_id") val kybResponseId: String
)
