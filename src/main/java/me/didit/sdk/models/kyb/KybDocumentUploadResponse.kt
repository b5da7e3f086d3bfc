package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Answer to a document upload: the step the session is at and the state of each document group.
 */
data class KybDocumentUploadResponse(
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("document_groups") val documentGroups: Map<String, KybDocumentGroupStatus>? = null
)
