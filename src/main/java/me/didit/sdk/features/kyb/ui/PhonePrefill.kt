/*
 * Value holder splitting a phone number into calling code, alpha-2 country code and national part.
 */
package me.didit.sdk.features.kyb.ui

internal data class PhonePrefill(
    val callingCode: String,
    val alpha2Code: String,
    val nationalNumber: String,
)
