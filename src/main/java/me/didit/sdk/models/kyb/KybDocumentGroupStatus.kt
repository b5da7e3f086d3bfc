package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * State of one document group after an upload; the group is complete once a document is approved.
 */
data class KybDocumentGroupStatus(
    @SerializedName("approved") val approved: Int = 0
)
