package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Body of the key-people submission. [uboCannotIdentify] says that the company cannot name any
 * ultimate beneficial owner.
 */
data class KybKeyPeopleSubmitPayload(
    @SerializedName("key_people") val keyPeople: List<KybKeyPersonInput>,
    @SerializedName("ubo_cannot_identify") val uboCannotIdentify: Boolean = false,
    @SerializedName("locale") val locale: String? = null
)
