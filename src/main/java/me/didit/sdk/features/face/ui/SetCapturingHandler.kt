/*
 * Behaves the same as SetCapturingCallback: each value is written into isCapturing through
 * setCapturing.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

internal class SetCapturingHandler(
    private val isCapturing: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setCapturing(isCapturing, value)
    }
}
