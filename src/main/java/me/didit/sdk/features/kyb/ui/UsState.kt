/*
 * File-private pairing of a state code with its name, unusable outside this file.
 */
package me.didit.sdk.features.kyb.ui

private data class UsState(
    val code: String,
    val name: String,
)
