/*
 * Holds one KYB contact entry, read by Gson from the snake_case JSON keys type, value, enriched
 * and is_primary_link.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * The two Boolean flags are nullable, so null means the JSON gave no value for them.
 */
data class KybContact(
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: String,
    @SerializedName("enriched") val enriched: Boolean? = null,
    @SerializedName("is_primary_link") val isPrimaryLink: Boolean? = null
)
