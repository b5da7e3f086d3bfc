/*
 * Immutable holder of four values, with data-class equality and destructuring.
 */
package me.didit.sdk.features.kyb.components

internal data class Quad<A, B, C, D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
)
